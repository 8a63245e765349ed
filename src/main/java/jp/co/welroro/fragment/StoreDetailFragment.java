/*
 * Shows one store's details from a Store passed in the arguments: it fetches the full StoreInfo
 * from the API, binds it to the layout, pins it on an embedded map and lets the user call the
 * store, open its web page, or add or remove it as a favorite. Store and user are loaded in
 * onCreateView, and onResume starts the fetch while storeInfo is still null. The fetch callback
 * and onMapReady can finish in either order, so both read the shared latitude, longitude and
 * storeName fields to place the camera and marker. Favorite changes go through the API first and
 * then update the favorite list held by MyApplication, which setFavoriteButtonState reads to
 * decide which buttons to show.
 */
package jp.co.welroro.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.StoreInfoDto;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.StoreInfo;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.databinding.FragmentStoreDetailBinding;
import jp.co.welroro.fragment.dialog.RegistStoreDialogFragment;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreDetailFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
    View.OnClickListener {
  private static final String TAG = "StoreDetailFragment";
  /**
   * Bundle key under which newInstance(Store) stores the Parceler-wrapped store that onCreateView
   * unwraps.
   */
  private static final String EXTRA_STORE = "store";
  private static final String DIALOG_TAG = "dialog";
  private Api api = ApiClient.getInstance();
  private User user;
  /**
   * Stay at 0.0 until a store info response is parsed, so a map that becomes ready before then is
   * centred on 0,0 with no marker.
   */
  private double latitude = 0.0, longitude = 0.0;
  private String storeName;
  private MapView mapView;
  private GoogleMap googleMap;
  /**
   * Request code given to the register dialog as its target; it equals REQUEST_CODE, so that
   * dialog's result is handled by the REQUEST_CODE branch of onActivityResult.
   */
  public static final int DIALOG_FRAGMENT = 1;
  private FragmentStoreDetailBinding binding;
  /**
   * Null until getStoreDetails succeeds; the map marker, store-name link and phone link check it
   * before using it.
   */
  private StoreInfo storeInfo;
  private Store store;
  private NestedScrollView scrollView;
  static final int REQUEST_CODE = 1;

  /**
   * Instantiates a new instance.
   *
   * @return the result
   */
  public static StoreDetailFragment newInstance() {
    return new StoreDetailFragment();
  }

  /**
   * Instantiates a new instance.
   *
   * @return the result
   */
  public static StoreDetailFragment newInstance(final Store store) {
    StoreDetailFragment fragment = new StoreDetailFragment();
    final Bundle bundle = new Bundle();
    bundle.putParcelable(EXTRA_STORE, Parcels.wrap(store));
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.title_fragment_store));
    binding = FragmentStoreDetailBinding.inflate(inflater);
    // The store and the user must be loaded before setFavoriteButtonState below, which reads the
    // store's favorite flag and the user's type, and before onResume calls getStoreDetails, which
    // sends both ids.
    store = Parcels.unwrap(getArguments().getParcelable(EXTRA_STORE));
    UserDao userDao = UserDao.getInstance();
    user = userDao.load(getActivity());

    // Binds an empty StoreInfo so the layout has an item to render before the API response
    // arrives.
    binding.setItem(new StoreInfo());
    setFavoriteButtonState();

    binding.btnRegisterMyStore.setOnClickListener(this);
    binding.tvStoreName.setOnClickListener(this);
    binding.btnDeleteMyStore.setOnClickListener(this);
    binding.tvPhoneNo.setOnClickListener(this);

    mapView = binding.mapView;
    // MapView needs each lifecycle event forwarded by hand; this and the onResume, onPause,
    // onDestroy, onLowMemory and onSaveInstanceState overrides do that.
    mapView.onCreate(savedInstanceState);
    scrollView = binding.mainScroll;
    binding.btnGoUp.setOnClickListener(
        (view)-> binding.mainScroll.post(() -> {
            AppUtil.scrollToTop(binding.mainScroll);
        }));

    // Added as a child of the map view so touches on the map reach this wrapper, which stops the
    // scroll view from intercepting them.
    final FrameLayout touchableWrapper = new TouchableWrapper(getActivity());
    mapView.addView(touchableWrapper);
    // A failure to request the map is logged only, and the rest of the screen still appears.
    try {
      initializeMap();
    } catch (Exception ex) {
      Log.d(TAG, ex.getLocalizedMessage());
    }

    return binding.getRoot();
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    MapsInitializer.initialize(getActivity());
    this.googleMap = googleMap;
    this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

    this.googleMap.getUiSettings().setZoomControlsEnabled(true);
    // Uses whatever coordinates are known now; if the API response has not arrived yet this is
    // 0,0, and onResponse moves the camera once googleMap is set.
    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
            new LatLng(latitude, longitude), 15));

        // The marker is added here only when the response came before the map was ready, because
        // in that case onResponse returned before adding it.
        if (storeInfo != null) {
          this.googleMap.addMarker(new MarkerOptions().title(storeName).position(
                  new LatLng(latitude, longitude)).draggable(false));
        }

    this.googleMap.setOnMapClickListener(this);
    // Location permission is requested only when not already granted; the result is handled in
    // onRequestPermissionsResult with the same request code 1.
    if (!checkPermission()) {
      askPermission();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof MainActivity) {
      ((MainActivity)getActivity()).isNestedChildFragmentShowing(true);
    }
    mapView.onResume();
    // The first resume fetches the details; later resumes rebind the stored info without calling
    // the API again.
    if (storeInfo == null) {
        /** Get store details from API server */
        getStoreDetails();
    } else {
        binding.setItem(storeInfo);
    }
    sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_SHOP_DETAIL_SCREEN);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mapView != null) {
      mapView.onDestroy();
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Resets the static flag in NewsListFragment each time this screen pauses.
    NewsListFragment.isStoreClicked = false;
    mapView.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  /**
   * Initialize map.
   */
  private void initializeMap() {
    if (mapView != null) {
      mapView.getMapAsync(this);
    }
  }

  /**
   * Check permission.
   *
   * @return the result
   */
  private boolean checkPermission() {
      return ContextCompat.checkSelfPermission(getActivity(),
      Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Ask permission.
   */
  private void askPermission() {
    ActivityCompat.requestPermissions(getActivity(),
        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
        1);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Request code 1 matches the one passed in askPermission.
    if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks the permission again before enabling the my-location layer, since that
                // call needs the permission to be granted.
                if (!checkPermission()) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
            }
    }
  }

  @Override public void onMapClick(LatLng latlng) {}

  /**
   * Show error dialog.
   */
  private void showErrorDialog() {
    // Cannot be cancelled; OK pops the back stack, so the user leaves the screen whenever the
    // store info or a favorite call fails at the HTTP level.
    new android.app.AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.dialog_title_confirm))
        .setMessage(getString(R.string.store_info_error))
        .setPositiveButton(getString(R.string.dialog_button_ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // goback screen
                getFragmentManager().popBackStack();
              }
            }
        )
        .setCancelable(false)
        .show();
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.btnRegisterMyStore:
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2102_REGISTER_MYSTORE_BUTTON);
        this.onClickRegisterMyStore();
        break;
      // The tap is logged before the null check, so it is recorded even while the details are
      // still loading, but nothing opens until storeInfo is set.
      case R.id.tv_store_name:
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2102_EVERGREEN_STORE_NAME_LINK_BUTTON);
        if (storeInfo == null) {
          break;
        }
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
            R.anim.slide_in_right, R.anim.slide_out_right);
        // Adds the web page on top of this fragment instead of replacing it, so going back returns
        // here with its state.
        transaction.add(R.id.container, StoreWebFragment.newInstance(storeInfo.getUrl()));
        transaction.addToBackStack(getString(R.string.title_fragment_store));
        transaction.commit();
        break;
      case R.id.btnDeleteMyStore:
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2201_DELETE_STORE_BUTTON);
        this.onClickDeleteMyStore();
        break;
      case R.id.tv_phone_no:
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2102_PHONE_LINK_BUTTON);
        this.onClickPhoneNo();
        break;
      default:
        break;
    }
  }

  private void showAddToMyStoreDialog() {
    DialogFragment dialogFragment = RegistStoreDialogFragment.newInstance();
    // The target request code routes the dialog's result back to onActivityResult in this
    // fragment.
    dialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
    dialogFragment.show(getFragmentManager(), DIALOG_TAG);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Reached when the register dialog finishes, since DIALOG_FRAGMENT and REQUEST_CODE are both
      // 1; the result code and data are ignored and the my-shop list is always opened on top.
      case REQUEST_CODE:
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.add(R.id.container, MyShopFragment.newInstance());
        transaction.addToBackStack(getResources().getString(R.string.menu_list_my_stores));
        transaction.commit();
        break;
      default:
        break;
    }
  }

  /**
   * When clicked phone number, show confirm dialog.
   */
  public void onClickPhoneNo() {
    // Without loaded store info there is no number to dial, so the tap does nothing.
    if (storeInfo == null) {
      return;
    }
    final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
    confirmDialog.setMessage(getString(R.string.call_confirm_message));
    confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
    confirmDialog.setPositiveButton(getString(R.string.call_confirm_ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"
                + storeInfo.getTel()));
            startActivity(intent);
          }
        });
    confirmDialog.setNegativeButton(getString(R.string.dialog_button_cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    confirmDialog.show();
  }

  /**
   * When clicked delete button, show confirm dialog.
   */
  public void onClickDeleteMyStore() {
    // The store is removed only from the positive button; cancel just closes the dialog.
    final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
    confirmDialog.setMessage(getString(R.string.delete_my_store_confirm_message));
    confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
    confirmDialog.setPositiveButton(getString(R.string.delete_my_store_confirm_ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            removeStoreFromFavorite();
          }
        });
    confirmDialog.setNegativeButton(getString(R.string.dialog_button_cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    confirmDialog.show();
  }


  /**
   * When clicked register button, show confirm dialog.
   */
  public void onClickRegisterMyStore() {
    // The store is registered only from the positive button; cancel just closes the dialog.
    final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
    confirmDialog.setMessage(getString(R.string.register_my_store_confirm_message));
    confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
    confirmDialog.setPositiveButton(getString(R.string.register_my_store_confirm_ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            registerStoreInFavoriteList();
          }
        });
    confirmDialog.setNegativeButton(getString(R.string.dialog_button_cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    confirmDialog.show();
  }


  /**
   * Get store information from API server.
   */
  private void getStoreDetails() {
    AppUtil.showInternetStatus();
    showProgress();
    StoreBody storeBody = new StoreBody();
    // The request identifies the user by uuid and the store by the id of the Store given in the
    // arguments.
    storeBody.setUuid(user.getUuid());
    storeBody.setStoreId(store.getId());

    api.storeInfo(storeBody).enqueue(new Callback<StoreInfoDto>() {
      @Override
      public void onResponse(Call<StoreInfoDto> call, Response<StoreInfoDto> response) {
        dismissProgress();
        // The fragment may have been detached while the call was running; without an activity, no
        // string, dialog or binding work is done.
        if (getActivity() == null) {
          return;
        }
        if (response.isSuccessful()) {
          StoreInfoDto storeInfoDto = response.body();
          // Only REQUEST_ERR and AUTH_ERR are treated as errors; every other status falls to
          // default and is parsed as a result.
          switch (ApiDto.Status.toStatus(storeInfoDto.getStatus())) {
            case REQUEST_ERR:
              showToast(getString(R.string.error_message));
              AppUtil.showInternetStatus();
              return;
            case AUTH_ERR:
              // An auth error logs the user out instead of showing the store.
              showToast(getString(R.string.msgi02000002_e));
              ((MainActivity) getActivity()).logOut();
              return;
            default:
              // parse API response to object
              storeInfo = storeInfoDto.getResult();
              setFavoriteButtonState();
              binding.setItem(storeInfo);
              latitude = storeInfo.getLatitude();
              longitude = storeInfo.getLongitude();
              storeName = storeInfo.getName();
              // When the map is not ready yet the coordinates are kept in fields, and onMapReady
              // uses them to place the camera and marker.
              if (googleMap == null) {
                return;
              }
              googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
              // The store name is run through fromHtml, so the marker title shows its text without
              // markup.
              googleMap.addMarker(new MarkerOptions().title(AppUtil.fromHtml(storeName).toString()).position(new LatLng(latitude, longitude)).draggable(false));
              break;
          }
        } else {
          Log.d(TAG, "error_code:" + response.code());
          showErrorDialog();
        }
      }

      @Override
      public void onFailure(Call<StoreInfoDto> call, Throwable t) {
        dismissProgress();
        if (t.getMessage() != null) {
          Log.d(TAG, t.getMessage());
        }
        if (getActivity() == null) {
          return;
        }
        // Connection errors, timeouts and every other failure all show the same error dialog,
        // which closes the screen.
        if (t instanceof ConnectException || t instanceof TimeoutException || t instanceof SocketTimeoutException) {
          showErrorDialog();
        } else {
          showErrorDialog();
        }
      }
    });
  }

  /**
   * Remove store from favorite list.
   */
  private void removeStoreFromFavorite() {
    AppUtil.showInternetStatus();
    showProgress();
    StoreBody storeBody = new StoreBody();
    storeBody.setUuid(user.getUuid());
    storeBody.setStoreId(store.getId());

    // Same uuid and store id body as the detail request, sent to the delete-favorite endpoint.
    api.deleteFromFavorite(storeBody).enqueue(new Callback<ApiDto>() {
      @Override
      public void onResponse(final Call<ApiDto> call, Response<ApiDto> response) {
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
              return;
            case AUTH_ERR:
              showToast(getString(R.string.msgi02000002_e));
              ((MainActivity) getActivity()).logOut();
              return;
            default:
              MyApplication myApplication = (MyApplication) getActivity().getApplication();
              List<Favorite> favoriteList = myApplication.getFavoriteList();
              // A null or empty local list is left as it is; the store's flag is still set to
              // false below.
              if (!AppUtil.isEmpty(favoriteList)) {
                for (Favorite favorite : favoriteList) {
                  // Entries are matched by store id; only the first match is removed.
                  if (favorite.getId().equals(store.getId())) {
                    // remove deleted store from favorite list in application
                    favoriteList.remove(favorite);
                    // Stops the loop right after removing, because continuing a for-each over a
                    // list after removing from it can throw ConcurrentModificationException.
                    break;
                  }
                }
                // save favorite list in application
                myApplication.setFavoriteList(favoriteList);
              }
              // change state of store is not favorite
              store.setFavorite(false);
              // update button state
              setFavoriteButtonState();
              break;
          }
        } else {
          Log.d(TAG, "error_code:" + response.code());
          showErrorDialog();
        }
      }

      @Override
      public void onFailure(Call<ApiDto> call, Throwable t) {
        dismissProgress();
        if (t.getMessage() != null) {
          Log.d(TAG, t.getMessage());
        }
        if (getActivity() != null) {
          // Network failures on delete show a toast and keep the user on this screen.
          showToast(getString(R.string.error_message));
        }
      }
    });
  }

  /**
   * Register store to favorite list.
   */
  private void registerStoreInFavoriteList() {
    AppUtil.showInternetStatus();
    showProgress();
    StoreBody storeBody = new StoreBody();
    storeBody.setUuid(user.getUuid());
    storeBody.setStoreId(store.getId());

    api.addToFavorite(storeBody).enqueue(new Callback<ApiDto>() {
      @Override
      public void onResponse(final Call<ApiDto> call, Response<ApiDto> response) {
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
              return;
            case AUTH_ERR:
              showToast(getString(R.string.msgi02000002_e));
              ((MainActivity) getActivity()).logOut();
              return;
            default:
              // add registered store to favorite list in application
              MyApplication myApplication = (MyApplication) getActivity().getApplication();
              List<Favorite> favoriteList = myApplication.getFavoriteList();
              // A missing list is replaced by a new one so the first registered store can be
              // added; for example, a null list becomes one entry, and with the store now a
              // favorite the delete button stays hidden because the size is not above 1.
              if (favoriteList == null) {
                favoriteList = new ArrayList<>();
              }
              Favorite favorite = new Favorite();
              // Builds the local entry from the Store in the arguments, not from the fetched
              // StoreInfo.
              favorite.setId(store.getId());
              favorite.setStoreType(store.getStoreType());
              favorite.setName(store.getName());
              favoriteList.add(favorite);
              // save favorite list in application
              myApplication.setFavoriteList(favoriteList);

              // change state of store is favorite
              store.setFavorite(true);
              // update button state
              setFavoriteButtonState();
              // Opens the register dialog only after the server accepted the registration and the
              // local list was updated.
              showAddToMyStoreDialog();
              break;
          }
        } else {
          Log.d(TAG, "error_code:" + response.code());
          showErrorDialog();
        }
      }

      @Override
      public void onFailure(Call<ApiDto> call, Throwable t) {
        dismissProgress();
        // A failed registration is only logged; the progress indicator is dismissed and no message
        // is shown.
        if (t.getMessage() != null) {
          Log.d(TAG, t.getMessage());
        }
      }
    });
  }

  /**
   * Set registered button state.
   */
  private void setFavoriteButtonState() {
    /** get favorite list from application memory */
    MyApplication myApplication = (MyApplication) getActivity().getApplication();
    // Reads the list held by MyApplication, which the register and delete callbacks update, so the
    // buttons follow the latest local changes.
    List<Favorite> favoriteList = myApplication.getFavoriteList();

    /** hide both buttons first */
    binding.deleteContainer.setVisibility(View.INVISIBLE);
    // Both containers start hidden; a null favorite list leaves both hidden.
    binding.registerContainer.setVisibility(View.INVISIBLE);

    /** Store is favorite or not */
    if (store.getFavorite()) {

      /** store is favorite, show my store button */
      binding.myStoreButton.setVisibility(View.VISIBLE);

      /** Show delete button with following conditions are true */
      if (favoriteList != null
              && favoriteList.size() > 1 // keep at least 1

              && isUserGuestType()) { // not guest type
        // Delete appears only when more than one favorite exists and the user type is not "guest":
        // with 2 favorites it shows, with 1 it stays hidden so the last favorite cannot be
        // removed.
        binding.deleteContainer.setVisibility(View.VISIBLE);
      }
    } else {

      /** store is not favorite, hide my store button */
      binding.myStoreButton.setVisibility(View.INVISIBLE);

      /** Display register button with following conditions are true */
      if (favoriteList != null
              && favoriteList.size() < 3  // max register up to 3 items

              && isUserGuestType()) { // not guest type
        // Register appears only when fewer than 3 favorites exist and the user type is not
        // "guest": with 2 it shows, with 3 it stays hidden.
        binding.registerContainer.setVisibility(View.VISIBLE);
      }
    }

  }

  /**
   * Check User not guest type
   *
   * true: User not guest type
   * false : User is guest type
   *
   * @return the result
   *
   */
  private boolean isUserGuestType() {
    // TextUtils.equals treats two nulls as equal and a null and "guest" as different, so a null
    // user type returns true.
    return !TextUtils.equals(user.getUserType(), "guest");
  }

  /** Keeps the scroll view from stealing touches meant for the map. */
  private class TouchableWrapper extends FrameLayout {
      public TouchableWrapper(Context context) {
          super(context);
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent event) {
          // Only press and release are handled; other actions such as moves pass through
          // unchanged.
          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
              case MotionEvent.ACTION_UP:
                  if (scrollView != null) {
                    // Asks the scroll view and its parents not to intercept the rest of this
                    // gesture, so a drag that starts on the map is not taken over by the scroll
                    // view.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                  }
                  break;
          }
          return super.dispatchTouchEvent(event);
      }
  }
}
