/*
 * Shows a member's home screen: a coin balance drawn from digit images, a last-use label, the
 * member ID with an EAN-13 barcode, and a guest panel whose terms checkbox gates a sign-up button.
 * On each resume it reloads the stored user and, when the network is up, asks the API for the coin
 * balance (non-guests only) and for new lotteries. Any HTTP response to the coin-balance call
 * shows the member ID, and that starts a signed JWT exchange for a receipt-view token. The token
 * lands in an observable field whose callback enables the history button, and clicking that button
 * opens a web view that sends the token as its Authorization header. Creation also checks four
 * runtime permissions and starts the PPSDK service once all are granted, while the text links hand
 * navigation to MainActivity.
 */
package jp.co.welroro.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.Constants;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.common.PPSDKSettings;
import jp.co.welroro.data.dao.LotteryDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CoinBalanceDto;
import jp.co.welroro.data.dto.LotteryCheckDto;
import jp.co.welroro.data.model.entity.CoinBalance;
import jp.co.welroro.data.model.entity.IReceiptTokenRequest;
import jp.co.welroro.data.model.entity.IReceiptTokenResponse;
import jp.co.welroro.data.model.entity.LotteryCheck;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.RegistSuccessDialogFragment;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its buttons and links; the fields below live as long as the
 * fragment, while the views they point to are replaced each time onCreateView runs.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HomeFragment.class.getName();

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored here.
     */
    static final int REQUEST_CODE = 1;
    /**
     * Request code given to the registration dialog through setTargetFragment, naming this
     * fragment as its target.
     */
    public static final int DIALOG_FRAGMENT = 1;
    private static final String DIALOG_TAG = "dialog";

    /**
     * Sent as checkNew in every lottery check; this class never sends another value.
     */
    private static final int HAVE_NEW_LOTTERY = 1;

    private LinearLayout mCoinContainer = null;
    private TextView mLastDateTv = null;
    private TextView mMemberIdTv = null;
    private ImageView mBarCodeImageView = null;
    private RelativeLayout mGuestUserPopupContainerRl;
    /**
     * Shared client for the coin-balance and lottery calls; the token exchange builds a separate
     * client in generateJWTToken.
     */
    private Api api = ApiClient.getInstance();
    /**
     * Customer ID of the user, set by showMemberInfo and null until the first coin-balance
     * response; the barcode, checksum, JWT subject and history URL all read it.
     */
    private StringBuilder memberId;
    private Button mButtonGuestReg;

    /**
     * Loaded in onCreate and reloaded in onResume; getCoinBalace and showMemberInfo use this copy,
     * while checkLottery and generateBarCode load their own from UserDao.
     */
    private User user;
    /**
     * Holds the latest token response and outlives the view, so a new view starts with its history
     * button disabled until another token is set.
     */
    ObservableField<IReceiptTokenResponse> iReceiptTokenResponse = new ObservableField();
    ObservableField<String> iReceiptView = new ObservableField<>("");
    /**
     * Kept so onDestroyView can detach the callback, which captures the history button of the view
     * that created it.
     */
    private Observable.OnPropertyChangedCallback mTokenCallback;

    /**
     * Returns true when at least one of the four permissions is not yet granted, so true means a
     * request is needed; with no activity it returns false.
     */
    private boolean checkPermission() {
        if (getActivity() == null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(HomeFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomeFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomeFragment.this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(HomeFragment.this.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Requests all four permissions together under REQUEST_CODE; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void askPermission() {
        if (getActivity() == null) {
            return;
        }
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
        }, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read here, so the fresh checkPermission call below decides. For
        // example, granting location but denying camera passes this test, but the recheck returns
        // true and only the denial is logged.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!checkPermission()) {
                    if (getActivity() instanceof MainActivity) {
                        // The service starts only when all four are granted and the host is
                        // MainActivity.
                        PPSDKSettings.startPpsdkService(getActivity());
                    }
                } else {
                    // One or more PPSDK related permissions were denied
                    Log.e(TAG, "One or more PPSDK related permissions were denied");
                }
            } else {
                // One or more PPSDK related permissions were denied
                Log.e(TAG, "One or more PPSDK related permissions were denied");
            }
        }
    }

    /**
     * Sets no arguments, so onCreateView shows the registration dialog only if a caller adds the
     * register key to the arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either asks for missing permissions or, when all are already granted, starts the PPSDK
        // service at once.
        if (checkPermission()) {
            askPermission();
        } else {
            if (getActivity() != null) {
                PPSDKSettings.startPpsdkService(getActivity());
            }
        }
        // This user is later used by onResume's coin-balance call and by showMemberInfo.
        user = UserDao.getInstance().load(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setSupportActionBar("");

        // The host is assumed to be MainActivity: the cast above throws ClassCastException for any
        // other activity.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mCoinContainer = view.findViewById(R.id.coinContainer);
        mLastDateTv = view.findViewById(R.id.tv_get_coins);
        mMemberIdTv = view.findViewById(R.id.tv_id);
        mBarCodeImageView = view.findViewById(R.id.iv_bar_code);
        Button historyBtn = view.findViewById(R.id.btn_coin_history);
        historyBtn.setOnClickListener(this);
        // History stays disabled until a token with a non-empty access token arrives, because the
        // click handler builds the Authorization header from that token.
        historyBtn.setEnabled(false);

        // Runs on each set of the token field and never disables the button again; it captures the
        // local historyBtn, which is why onDestroyView removes it.
        iReceiptTokenResponse.addOnPropertyChangedCallback(mTokenCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (Objects.requireNonNull(iReceiptTokenResponse.get()).access_token.length() > 0) {
                    historyBtn.setEnabled(true);
                }
            }
        });

        ImageView imgbtnHistory = view.findViewById(R.id.iv_btn_coin_history);
        imgbtnHistory.setOnClickListener(this);

        if (getArguments() != null) {
            String register = getArguments().getString(Constants.PUT_EXTRA_KEY_REG_2_Home);
            if (register != null && register.equalsIgnoreCase(Constants.PUT_EXTRA_VALUE_REG_2_Home)) {
                DialogFragment dialogFragment = RegistSuccessDialogFragment.newInstance();
                dialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
                dialogFragment.show(getFragmentManager(), DIALOG_TAG);
                // Shown once: a view made again (turned, or back from another screen) doesn't.
                getArguments().remove(Constants.PUT_EXTRA_KEY_REG_2_Home);
            }
        }

        // Setting a listener makes this view clickable, so it takes touches that would otherwise
        // reach views behind it; onClick has no case for its id.
        View clickSpaceView = view.findViewById(R.id.viewContainer);
        clickSpaceView.setOnClickListener(this);

        mGuestUserPopupContainerRl = view.findViewById(R.id.guest_user_popup_container_rl);

        // Starts disabled, half transparent and with no listener; only the terms checkbox below
        // turns it on.
        mButtonGuestReg = view.findViewById(R.id.btn_guest_reg);
        mButtonGuestReg.setEnabled(false);
        mButtonGuestReg.setClickable(false);
        mButtonGuestReg.setAlpha(0.5f);
        mButtonGuestReg.setOnClickListener(null);

        TextView evaCardMembershipTv = view.findViewById(R.id.eva_card_membership_tv);
        TextView termsServiceTv = view.findViewById(R.id.terms_service_tv);
        TextView privacyPolicyTv = view.findViewById(R.id.privacy_policy_tv);
        CheckBox termsCheckBoxCb = view.findViewById(R.id.cb_terms);

        evaCardMembershipTv.setOnClickListener(HomeFragment.this);
        termsServiceTv.setOnClickListener(HomeFragment.this);
        privacyPolicyTv.setOnClickListener(HomeFragment.this);

        // Checking enables the sign-up button and attaches this fragment as its listener;
        // unchecking reverts all four settings, so a click while unchecked never reaches onClick.
        // Each state logs a different analytics event.
        termsCheckBoxCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1105_TERMS_ACCEPTED_CHECK_BUTTON);
                    mButtonGuestReg.setEnabled(true);
                    mButtonGuestReg.setClickable(true);
                    mButtonGuestReg.setAlpha(1f);
                    mButtonGuestReg.setOnClickListener(HomeFragment.this);
                } else {
                    sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1105_WALKTHROUGH_NEXT_BUTTON);
                    mButtonGuestReg.setEnabled(false);
                    mButtonGuestReg.setClickable(false);
                    mButtonGuestReg.setOnClickListener(null);
                    mButtonGuestReg.setAlpha(0.5f);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the balance and the lottery check are fetched
        // again each time.
        super.onResume();

        // Passes 1 to AppUtil.setBrightness; onPause and the coin-history image pass 0.
        AppUtil.setBrightness(getActivity(), 1);
        user = UserDao.getInstance().load(getActivity().getApplicationContext());
        if (mGuestUserPopupContainerRl != null) {
            // The guest panel is visible only when the user type is exactly "guest".
            if (TextUtils.equals(user.getUserType(), "guest")) {
                mGuestUserPopupContainerRl.setVisibility(View.VISIBLE);
            } else {
                mGuestUserPopupContainerRl.setVisibility(View.GONE);
            }
        }
        if (AppUtil.isNetworkConnected(Objects.requireNonNull(getActivity()))) {
            if (mBarCodeImageView != null) {
                mBarCodeImageView.setVisibility(View.VISIBLE);
            }
            // Guests skip the coin balance, and with it the member ID, token and barcode, but
            // still get the lottery check.
            if (!TextUtils.equals(user.getUserType(), "guest")) {
                getCoinBalace();
            }
            checkLottery();
        } else {
            // INVISIBLE keeps the barcode's space in the layout while offline.
            mBarCodeImageView.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.no_internet),
                    Toast.LENGTH_LONG).show();
        }
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_HOME_SCREEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtil.setBrightness(getActivity(), 0);
    }

    @Override
    public void onDestroyView() {
        // The field lives as long as the fragment, so removing the callback here stops it from
        // holding and updating a button of a destroyed view.
        if (mTokenCallback != null) {
            iReceiptTokenResponse.removeOnPropertyChangedCallback(mTokenCallback);
            mTokenCallback = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Posts the user's UUID for the coin balance; CoinBalance comes from getInstance, so its UUID
     * is overwritten on each call.
     */
    public void getCoinBalace() {
        AppUtil.showInternetStatus();
        CoinBalance coinBalance = CoinBalance.getInstance();
        coinBalance.setUuid(this.user.getUuid());
        showProgress();
        api.coinBalance(coinBalance).enqueue(new Callback<CoinBalanceDto>() {
            @Override
            public void onResponse(Call<CoinBalanceDto> call, Response<CoinBalanceDto> response) {
                dismissProgress();
                // Member info and barcode run for any HTTP response, error statuses included, and
                // before the activity check below; showMemberInfo also starts the token request.
                showMemberInfo();

                try {
                    generateBarCode();
                } catch (WriterException e) {
                    showToast(getString(R.string.barcode_acquisition_error));
                    e.printStackTrace();
                }


                // The fragment may have been detached while the call was in flight; without an
                // activity, getString and the MainActivity cast below would throw.
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    // Get the data from body
                    CoinBalanceDto dto = response.body();
                    MainActivity activity = (MainActivity) getActivity();
                    // Statuses other than these three take no action.
                    switch (ApiDto.Status.toStatus(dto.getStatus())) {
                        case SUCCESS:
                            if (dto.getResult() != null) {
                                showCoinBalance(dto.getResult().getCoinBalance());
                                showLastUsedDate(dto);
                            }
                            break;
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + dto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        // An auth error shows a message and then logs the user out through
                        // MainActivity.
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            activity.logOut();

                            break;
                    }
                } else {
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<CoinBalanceDto> call, Throwable t) {
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }

                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    if (t instanceof HttpException) {
                        ((HttpException) t).response();
                    }
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * Asks the server whether a new lottery exists for the user, loading the user again from
     * UserDao rather than using the field.
     */
    public void checkLottery() {
        AppUtil.showInternetStatus();
        showProgress();
        User user = UserDao.getInstance().load(getContext());
        LotteryCheck lotteryCheck = new LotteryCheck();
        lotteryCheck.setUuid(user.getUuid());
        lotteryCheck.setCheckNew(HAVE_NEW_LOTTERY);

        api.checkLottery(lotteryCheck).enqueue(new Callback<LotteryCheckDto>() {
            @Override
            public void onResponse(Call<LotteryCheckDto> call, Response<LotteryCheckDto> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // Get the data from body
                    LotteryCheckDto dto = response.body();
                    // A result with a non-null title counts as a new lottery, so it is saved and
                    // MainActivity switches its lottery icon on; a null title leaves the icon
                    // unchanged.
                    if (dto != null && dto.getResult().getTitle() != null && getActivity() != null) {
                        LotteryDao.getInstance().save(getActivity(), dto.getResult());
                        MainActivity activity = (MainActivity) Objects.requireNonNull(getActivity());
                        activity.changeLotteryIcon(true);
                    }
                } else {
                    Log.d(TAG, "error_code:" + response.code());
                    if (getActivity() != null) {
                        showToast(getString(R.string.error_message));
                    }
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<LotteryCheckDto> call, Throwable t) {
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }

                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * Without a customer ID nothing happens, so there is then no token and generateBarCode later
     * shows its error; otherwise memberId is set before generateJWTToken, which uses it as the JWT
     * subject.
     */
    private void showMemberInfo() {
        if (this.user.getCustomerId() != null) {
            this.memberId = new StringBuilder(this.user.getCustomerId());
            this.mMemberIdTv.setText("ID: " + memberId);
            generateJWTToken();
            Log.d(TAG, "Member ID :" + memberId);
        }
    }

    /**
     * Draws only for non-guests with a 13-character member ID whose last digit matches the EAN-13
     * check digit; a failed length or checksum shows the barcode error toast, while guests and a
     * missing context return silently.
     */
    private void generateBarCode() throws WriterException {
        if (getContext() == null) {
            return;
        }
        User user = UserDao.getInstance().load(getContext());
        if (TextUtils.equals(user.getUserType(), "guest")) {
            return;
        }
        if (getActivity() == null || memberId == null || memberId.length() != 13) {
            showToast(getString(R.string.barcode_acquisition_error));
            return;
        }

        boolean isValidChecksumDigit = isValidChecksumDigit();
        if (!isValidChecksumDigit) {
            showToast(getString(R.string.barcode_acquisition_error));
            return;
        }

        // The bitmap's height comes from the image view's current height, and the requested width
        // is passed on to the encoder.
        Bitmap bitmap = createBarcodeBitmap(memberId.toString(), this.mBarCodeImageView.getWidth(), this.mBarCodeImageView.getHeight());
        if (bitmap != null) {
            this.mBarCodeImageView.setImageBitmap(bitmap);
        } else {
            showToast(getString(R.string.barcode_acquisition_error));
        }
    }

    /**
     * Compares the 13th character with the digit computed from the first twelve; a non-digit there
     * makes Integer.parseInt throw NumberFormatException.
     */
    private boolean isValidChecksumDigit() {
        String checksumDigitStr = this.memberId.substring(12);
        int checksumDigit = Integer.parseInt(checksumDigitStr);

        return checksumDigit == calculateChecksumDigit();
    }

    /**
     * Weights the first twelve digits 1,3,1,3… by index, then takes the difference to the next
     * multiple of ten. For 490123456789 the weight-1 digits sum to 24, the weight-3 digits to
     * 34×3=102, giving 126; 126 % 10 = 6 and 10 − 6 = 4, so 4901234567894 is valid.
     */
    private int calculateChecksumDigit() {
        int checksumDigit = 0;
        String firstTwelveDigitStr = this.memberId.substring(0, 12);

        for (int i = 0; i < firstTwelveDigitStr.length(); i++) {
            if (i % 2 != 0) {
                checksumDigit += Integer.parseInt("" + firstTwelveDigitStr.charAt(i)) * 3;
            } else {
                checksumDigit += Integer.parseInt("" + firstTwelveDigitStr.charAt(i));
            }
        }

        checksumDigit = checksumDigit % 10;
        checksumDigit = 10 - checksumDigit;

        // This final % 10 turns a sum ending in 0 into check digit 0 instead of 10.
        return checksumDigit % 10;
    }

    /**
     * Encodes with a height of 1 and stretches each column to the full height, so the bitmap takes
     * the matrix's width and the given height.
     */
    private Bitmap createBarcodeBitmap(String barcode, int width, int height)
            throws WriterException {
        if (getActivity() == null) {
            return null;
        }

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Uri.encode leaves digits unchanged, so the EAN-13 writer receives the 13 member-ID
        // digits as they are.
        BitMatrix bitMatrix = multiFormatWriter.encode(Uri.encode(barcode, "utf-8"), BarcodeFormat.EAN_13, width, 1);
        int bitMatrixWidth = bitMatrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < bitMatrixWidth; x++) {
            int[] pixels = new int[height];

            // Row 0 of the one-row matrix decides whether the whole column is black or white.
            if (bitMatrix.get(x, 0)) {
                Arrays.fill(pixels, getActivity().getResources().getColor(R.color.colorBlack));
            } else {
                Arrays.fill(pixels, getActivity().getResources().getColor(R.color.colorWhite));
            }

            bitmap.setPixels(pixels, 0, 1, x, 0, 1, height);
        }

        return bitmap;
    }

    /**
     * Reformats the server's "yyyy-MM-dd HH:mm:ss" value as "yyyy.MM.dd"; if anything in the try
     * throws, the label shows whatever getLastUseDate returned.
     */
    private void showLastUsedDate(CoinBalanceDto resp) {
        String lastUsededDate = "";
        try {
            lastUsededDate = resp.getResult().getLastUseDate();
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastUsededDate);
            lastUsededDate = new SimpleDateFormat("yyyy.MM.dd").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Update in the view
        mLastDateTv.setText("最終利用日：" + lastUsededDate);
    }

    /**
     * Clamps the balance to the range −99999…999999 before drawing, so 1234567 shows as 999,999
     * and −123456 shows as −99,999.
     */
    private void showCoinBalance(int coinBalance) {
        if (coinBalance > 999999) {
            coinBalance = 999999;
        } else if (coinBalance < -99999) {
            coinBalance = -99999;
        }

        int coin = coinBalance;

        // Removing the old images first makes each call rebuild the whole row.
        mCoinContainer.removeAllViews();
        // Locale.US fixes the grouping separator as a comma, which is the only separator the loop
        // below matches.
        NumberFormat coinFormat = NumberFormat.getNumberInstance(Locale.US);
        String formattedNumber = coinFormat.format(coin);
        char[] coins = formattedNumber.toCharArray();
        for (Character coinDigit : coins) {
            ImageView imCoin = new ImageView(getContext());
            imCoin.setAdjustViewBounds(true);
            int coinInt = Character.getNumericValue(coinDigit);

            if (coinDigit.toString().equalsIgnoreCase(",")) {
                // Gravity is set by the last comma or minus seen and is never reset, so "−99,999"
                // ends with BOTTOM because its comma comes after the minus, while "−5" ends with
                // CENTER_VERTICAL.
                mCoinContainer.setGravity(Gravity.BOTTOM);
                imCoin.setImageResource(R.drawable.img_count_comma);
            } else if (coinDigit.toString().equalsIgnoreCase("-")) {
                mCoinContainer.setGravity(Gravity.CENTER_VERTICAL);
                imCoin.setImageResource(R.drawable.img_count_minus);
            } else {
                // Only digits reach this branch, since commas and the minus are handled above.
                imCoin.setImageResource(getImagebycoinDigit(coinInt));
            }

            mCoinContainer.addView(imCoin);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // activity is non-null only when the host is MainActivity, so the branches that cast it
        // return early otherwise; the two coin-history branches run with any host.
        FragmentActivity activity = null;
        if (isParentMainActivity()) {
            activity = getActivity();
        }
        // The transaction is begun for every click, including clicks that commit nothing.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.btn_coin_history:
                HashMap<String, String> headers = new HashMap<>();
                // Both parts of the header come from the token response; the button is enabled
                // only after a token with an access token has arrived, so get() is non-null when
                // this runs.
                headers.put("Authorization", Objects.requireNonNull(iReceiptTokenResponse.get()).token_type + " " + Objects.requireNonNull(iReceiptTokenResponse.get()).access_token);
                // A system property can override the base URL; the member ID is appended after
                // "egid/".
                String uri = System.getProperty("jp.co.welroro.ireceipt.url", "https://view.ireceipt.center/") + "egid/" + memberId;

                WebViewFragment webViewFragment = WebViewFragment.newInstance(uri, headers, "iReceipt");
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);

                // add rather than replace keeps this fragment underneath, and the back-stack entry
                // lets back remove the web view.
                fragmentTransaction.add(R.id.container, webViewFragment);
                fragmentTransaction.addToBackStack(getResources().getString(R.string.title_fragment_home));
                fragmentTransaction.commit();
                break;
            case R.id.btn_guest_reg:
                if (activity == null) {
                    return;
                }
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.navigateToGuestSignUpActivity(getActivity());
                break;
            case R.id.iv_btn_coin_history:
                sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1201_COIN_HISTORY_BUTTON);
                // Brightness is passed 0 before leaving for the coin-history screen, as onPause
                // does.
                AppUtil.setBrightness(getActivity(), 0);

                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
                // The added fragment covers the container and back removes it; the back-stack name
                // here is empty.
                fragmentTransaction.add(R.id.container, CoinHistoryFragment.newInstance());
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commit();
                break;

            case R.id.eva_card_membership_tv:
                if (activity == null) {
                    return;
                }
                MainActivity mainEvaCardMembershipActivity = (MainActivity) activity;
                // Each of the three text links lets MainActivity fill in the transaction and then
                // navigate with it.
                mainEvaCardMembershipActivity.selectEvaCardMembershipFragment(fragmentTransaction);
                mainEvaCardMembershipActivity.navigateToAnotherFragment(fragmentTransaction);
                break;

            case R.id.terms_service_tv:
                if (activity == null) {
                    return;
                }
                MainActivity mainTermsOfServiceActivity = (MainActivity) activity;
                mainTermsOfServiceActivity.selectTermsServiceFragment(fragmentTransaction);
                mainTermsOfServiceActivity.navigateToAnotherFragment(fragmentTransaction);
                break;

            case R.id.privacy_policy_tv:
                if (activity == null) {
                    return;
                }
                MainActivity mainPrivacyPolicyActivity = (MainActivity) activity;
                mainPrivacyPolicyActivity.selectPrivacyPolicyFragment(fragmentTransaction);
                mainPrivacyPolicyActivity.navigateToAnotherFragment(fragmentTransaction);
                break;

        }
    }

    private boolean isParentMainActivity() {
        if (getActivity() == null) {
            return false;
        }
        if (getActivity() instanceof MainActivity) {
            return true;
        }
        return false;
    }

    /**
     * Builds an HS256-signed JWT with a fixed issuer and audience, the member ID as subject,
     * issued now and expiring at AppUtil.addDays(now, 1). It then sends it as a jwt-bearer client
     * assertion in exchange for an access token.
     */
    private void generateJWTToken() {
        showProgress();
        // Keys.hmacShaKeyFor throws WeakKeyException for HS256 unless the UTF-8 bytes of this
        // string give at least 256 bits, which is 32 bytes.
        SecretKey key = Keys.hmacShaKeyFor("YOUR_IRECEIPT_HMAC_SECRET_KEY_PLACEHOLDER_VALUE".getBytes(StandardCharsets.UTF_8));

        String jwt = Jwts.builder().signWith(key, SignatureAlgorithm.HS256)
                .setIssuer("YOUR_IRECEIPT_CLIENT_ID").setSubject(this.memberId.toString())
                .setAudience("https://view.ireceipt.center/").setExpiration(AppUtil.addDays(new Date(), 1))
                .setIssuedAt(new Date()).compact();

        IReceiptTokenRequest tokenRequest = new IReceiptTokenRequest();
        tokenRequest.ClientAssertionType = "urn:ietf:params:oauth:grant-type:jwt-bearer";
        tokenRequest.ClientAssertion = jwt;

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("X-EX-API-Version", "1.0");

        // Uses its own client built from the base URL with form-encoding and API-version headers,
        // not the shared api field.
        ApiClient.getInstance(System.getProperty("jp.co.welroro.ireceipt.url", "https://view.ireceipt.center/"), headers, false)
                .getRECEIPT_TOKEN(tokenRequest.ClientAssertionType, tokenRequest.ClientAssertion)
                .enqueue(new Callback<IReceiptTokenResponse>() {
                    @Override
                    public void onResponse(Call<IReceiptTokenResponse> call, retrofit2.Response<IReceiptTokenResponse> response) {
                        dismissProgress();
                        if (response.isSuccessful()) {
                            // Setting the field fires the callback that enables the history
                            // button; an error response or a failure leaves the button disabled.
                            iReceiptTokenResponse.set(response.body());
                        } else {
                            Log.d(TAG, "error_code:" + response.code());
                            AppUtil.showInternetStatus();
                        }
                    }

                    @Override
                    public void onFailure(Call<IReceiptTokenResponse> call, Throwable t) {
                        dismissProgress();
                        AppUtil.showInternetStatus();
                    }
                });
    }

    /**
     * Maps 0–9 to the matching digit drawables; any other value falls through to the 0 image.
     */
    private int getImagebycoinDigit(int coinDigit) {
        switch (coinDigit) {
            case 1:
                return R.drawable.img_count_1;
            case 2:
                return R.drawable.img_count_2;
            case 3:
                return R.drawable.img_count_3;
            case 4:
                return R.drawable.img_count_4;
            case 5:
                return R.drawable.img_count_5;
            case 6:
                return R.drawable.img_count_6;
            case 7:
                return R.drawable.img_count_7;
            case 8:
                return R.drawable.img_count_8;
            case 9:
                return R.drawable.img_count_9;
            case 0:
            default:
                return R.drawable.img_count_0;
        }
    }


}
