/*
 * Shows one coupon's details and lets the user reserve it. newInstance wraps the coupon into the
 * fragment arguments, and onCreateView unwraps it, binds it and starts getCouponInfo. That
 * request's response fills the title and content web views and stores couponInfo. The reserve
 * button calls useCoupon, which does nothing until couponInfo has loaded, because the request
 * needs the coupon token from that response. A successful reservation marks both coupon and
 * couponInfo as reserved, disables the button and tells the optional reserved listener; the other
 * listener is told through updateCouponItemStatus.
 */
package jp.co.welroro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CouponInfoDto;
import jp.co.welroro.data.model.entity.Coupon;
import jp.co.welroro.data.model.entity.CouponBody;
import jp.co.welroro.data.model.entity.CouponInfo;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.databinding.FragmentCouponDetailBinding;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CouponDetailFragment extends BaseFragment {
  private static final String TAG = "CouponDetailFragment";
  private static final String EXTRA_COUPON = "coupon";
  private static final String DIALOG_TAG = "dialog";
  private FragmentCouponDetailBinding binding;
  private Api api;
  /**
   * Coupon passed in through the arguments; its reserved and new flags are changed in place on
   * this same object, and that object is what the listeners receive.
   */
  private Coupon coupon;
  /**
   * Stays null until getCouponInfo gets a response it treats as success; useCoupon returns early
   * while it is null.
   */
  private CouponInfo couponInfo;
  private CouponReservedListener couponReservedListener = null;
  private CouponItemStatusListener couponItemStatusListener = null;

  public CouponDetailFragment() {
    this.api = ApiClient.getInstance();
  }

  /**
   * The coupon goes into the arguments Bundle rather than a field, so the framework restores it
   * when it recreates the fragment.
   */
  public static CouponDetailFragment newInstance(Coupon coupon) {
    CouponDetailFragment instance = new CouponDetailFragment();
    Bundle arguments = new Bundle();
    arguments.putParcelable(EXTRA_COUPON, Parcels.wrap(coupon));
    instance.setArguments(arguments);
    return instance;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.title_fragment_coupon_details));

    binding = FragmentCouponDetailBinding.inflate(inflater);
    coupon = Parcels.unwrap(getArguments().getParcelable(EXTRA_COUPON));
    binding.setItem(coupon);

    getCouponInfo();

    // The button state is first set from the coupon passed in, before the detail request returns,
    // so an already reserved coupon can't be tapped while loading.
    if (coupon.getIsReserved() == 1) {
      binding.btnCouponReserve.setAlpha(0.5f);
      binding.btnCouponReserve.setEnabled(false);
      binding.btnCouponReserve.setText(getResources().getString(R.string.reserved));
    }
    binding.btnCouponReserve.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1302_RESERVEBUTTON_CLICKED_BUTTON);
        useCoupon();
      }
    });

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).isNestedChildFragmentShowing(true);
    }
    sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_COUPON_DETAIL_SCREEN);
  }

  /**
   * Posts the user's uuid and the coupon id with showTag set to true; the response arrives
   * asynchronously on the callback.
   */
  private void getCouponInfo() {
    AppUtil.showInternetStatus();

    showProgress();

    User user = UserDao.getInstance().load(getActivity());
    CouponBody body = new CouponBody();
    body.setUuid(user.getUuid());
    body.setCouponId(coupon.getId());
    body.setShowTag(true);
    api.couponInfo(body).enqueue(new Callback<CouponInfoDto>() {
      @Override
      public void onResponse(Call<CouponInfoDto> call, Response<CouponInfoDto> response) {
        dismissProgress();
        // The fragment may have been detached by the time the response arrives, and getString or
        // getResources would then throw, so the callback stops here.
        if (getActivity() == null) {
          return;
        }
        if (response.isSuccessful()) {
          CouponInfoDto dto = response.body();
          // SUCCESS and any unrecognised status both reach the default branch, so an unknown
          // status is handled like success here.
          switch (ApiDto.Status.toStatus(dto.getStatus())) {
            case REQUEST_ERR:
              showToast(getString(R.string.error_message));
              AppUtil.showInternetStatus();
              break;
            case AUTH_ERR:
              showToast(getString(R.string.msgi02000002_e));
              ((MainActivity) getActivity()).logOut();
              break;
            case SUCCESS:
            default:
              couponInfo = dto.getResult();
              binding.setCoupon(couponInfo);

              // Wrapping the text in a div with word-break lets long unbroken strings wrap inside
              // the web view. Base64 encoding, declared by the last argument, keeps characters
              // such as '#' and '%' from being read as URL syntax by loadData.
              String title = "<div style= 'word-break:break-all'>"+ couponInfo.getTitle() +"</div>";
              binding.tvTitle.loadData(Base64.encodeToString(title.getBytes(), Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
              // The font size and a text zoom of 100 percent are set after loading, so the title
              // keeps a fixed size.
              binding.tvTitle.getSettings().setDefaultFontSize(12);
              binding.tvTitle.getSettings().setTextZoom(100);

              String contents = "<div style= 'word-break:break-all'>"+ couponInfo.getContents() +"</div>";
              binding.tvContent.loadData(Base64.encodeToString(contents.getBytes(), Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
              binding.tvContent.getSettings().setTextZoom(100);

              // The server's reserved flag is copied onto the coupon so the coupon object matches
              // what the screen shows.
              if (couponInfo.getIsReserved() == 1) {
                coupon.setIsReserved(1);
                binding.btnCouponReserve.setAlpha(0.5f);
                binding.btnCouponReserve.setEnabled(false);
                binding.btnCouponReserve.setText(getResources().getString(R.string.reserved));
              }
              break;
          }
        } else {
          Log.d(TAG, "error_code:" + response.code());
          showToast(getString(R.string.error_message));
          AppUtil.showInternetStatus();
        }
      }

      @Override
      public void onFailure(Call<CouponInfoDto> call, Throwable t) {
        dismissProgress();
        if (t.getMessage() != null) Log.d(TAG, t.getMessage());

        if (getActivity() == null) {
          return;
        }

        // Connection failures and timeouts only show a toast. Any other failure shows a dialog
        // whose button leaves this screen.
        if (t instanceof ConnectException) {
          showToast(getString(R.string.msgi00000008_w));
        } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
          showToast(getString(R.string.timeout_error_message));
        } else {
          if (t instanceof HttpException) {
            ((HttpException) t).response();
          }
          showErrorDialog();
        }
      }
    });
  }

  /**
   * Unlike getCouponInfo, this request identifies the coupon by the token from couponInfo, not by
   * its id.
   */
  private void useCoupon() {
    if (couponInfo == null) {
      return;
    }
    AppUtil.showInternetStatus();

    showProgress();

    User user = UserDao.getInstance().load(getActivity());
    CouponBody body = new CouponBody();
    body.setUuid(user.getUuid());
    body.setCouponToken(couponInfo.getCouponToken());
    api.useCoupon(body).enqueue(new Callback<ApiDto>() {
      @Override
      public void onResponse(Call<ApiDto> call, Response<ApiDto> response) {
        dismissProgress();

        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ApiDto dto = response.body();
          switch (ApiDto.Status.toStatus(dto.getStatus())) {
            case REQUEST_ERR:
              showToast(getString(R.string.error_message));
              AppUtil.showInternetStatus();
              break;
            case AUTH_ERR:
              showToast(getString(R.string.msgi02000002_e));
              ((MainActivity) getActivity()).logOut();
              break;
            case SUCCESS:
            default:
              // Unknown statuses share this branch with SUCCESS, so the status is checked again.
              // Only an exact SUCCESS reserves the coupon; any other status shows the coupon error
              // dialog.
              if (ApiDto.Status.toStatus(dto.getStatus()) != ApiDto.Status.SUCCESS) {
                String title = getString(R.string.dialog_title_error);
                String message = getString(R.string.coupon_error_message);
                String ok = getString(R.string.dialog_button_ok);
                CustomDialogFragment.newInstance(title, message, ok).show(getFragmentManager(), DIALOG_TAG);
              } else {
                // The flags are set before the listener runs, so the listener receives a coupon
                // that is already marked reserved; the button is then disabled so the user can't
                // reserve it again.
                onCouponReserveSuccess();

                coupon.setIsReserved(1);
                couponInfo.setIsReserved(1);

                if (couponReservedListener != null) {
                  couponReservedListener.onCouponReserved(coupon);
                }

                binding.btnCouponReserve.setAlpha(0.5f);
                binding.btnCouponReserve.setEnabled(false);
                binding.btnCouponReserve.setText(getResources().getString(R.string.reserved));
              }
              break;
          }
        } else {
          Log.d(TAG, "error_code:" + response.code());
          showToast(getString(R.string.error_message));
          AppUtil.showInternetStatus();
        }
      }
      @Override
      public void onFailure(Call<ApiDto> call, Throwable t) {
        dismissProgress();
        if (t.getMessage() != null)Log.d(TAG, t.getMessage());

        if (getActivity() == null) {
          return;
        }

        if (t instanceof ConnectException) {
          showToast(getString(R.string.msgi00000008_w));
        }   else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
          showToast(getString(R.string.timeout_error_message));
        }   else {
          showToast(getString(R.string.error_message));
          AppUtil.showInternetStatus();
        }
      }
    });
  }

  /**
   * Called only from getCouponInfo's onFailure; the back button pops the back stack, leaving a
   * screen that has no details to show.
   */
  private void showErrorDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        getFragmentManager().popBackStack();
      }
    };
    alertDialogBuilder.setTitle(getString(R.string.coupon_use_error))
        .setNegativeButton(getString(R.string.dialog_button_back), listener)
        .show();
  }

  /**
   * Plain confirmation dialog; OK only dismisses it.
   */
  public void onCouponReserveSuccess() {
    AlertDialog.Builder builder = new AlertDialog.Builder (getActivity(), R.style.AlertDialogTheme);
    builder.setMessage(getString(R.string.coupon_reserved));
    builder.setIcon(android.R.drawable.ic_dialog_info);
    builder.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
    builder.show();
  }

  /**
   * Clears the new flag on the shared coupon object, then passes it to the listener if one is set.
   */
  public void updateCouponItemStatus() {
    coupon.setIsNew(0);
      if (couponItemStatusListener != null) {
	      couponItemStatusListener.onUpdateCouponItemStatus(coupon);
	  }
  }

  /**
   * Listeners are plain fields, not arguments, so they are null on a recreated instance until set
   * again.
   */
  public void setCouponReservedListener(CouponReservedListener onCouponReservedListener) {
    this.couponReservedListener = onCouponReservedListener;
  }

  public void setCouponItemStatusListener(CouponItemStatusListener onCouponItemStatusListener) {
    this.couponItemStatusListener = onCouponItemStatusListener;
  }

  interface CouponReservedListener {
    void onCouponReserved(Coupon coupon);
  }

  interface CouponItemStatusListener {
    void onUpdateCouponItemStatus(Coupon coupon);
  }
}
