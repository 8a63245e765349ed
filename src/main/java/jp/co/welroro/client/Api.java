/*
 * Declares the app's backend calls as a Retrofit interface. Each abstract method pairs an HTTP
 * verb annotation with one of the path constants at the bottom, and Retrofit turns it into a
 * request against the base URL that ApiClient built the instance with. Request objects become the
 * body, and the converter chosen in ApiClient decodes the reply into the declared DTO type.
 * Methods returning Observable go through the RxJava 2 call adapter and send their request on
 * subscription, while methods returning Call send nothing until the caller executes or enqueues
 * them.
 */
package jp.co.welroro.client;

import io.reactivex.Observable;

import java.util.HashMap;

import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.AreaDto;
import jp.co.welroro.data.dto.CategoryDto;
import jp.co.welroro.data.dto.CheckLotteryEntryDto;
import jp.co.welroro.data.dto.CoinBalanceDto;
import jp.co.welroro.data.dto.CoinHistoryDto;
import jp.co.welroro.data.dto.CouponDto;
import jp.co.welroro.data.dto.CouponInfoDto;
import jp.co.welroro.data.dto.FavoriteDto;
import jp.co.welroro.data.dto.FlyerDto;
import jp.co.welroro.data.dto.LotteryCheckDto;
import jp.co.welroro.data.dto.LotteryEntryDto;
import jp.co.welroro.data.dto.MemberDto;
import jp.co.welroro.data.dto.NoticeDto;
import jp.co.welroro.data.dto.NoticeInfoDto;
import jp.co.welroro.data.dto.NotificationSettingsDto;
import jp.co.welroro.data.dto.ReadFlyerDto;
import jp.co.welroro.data.dto.RegistrationInheritDto;
import jp.co.welroro.data.dto.SignUpDto;
import jp.co.welroro.data.dto.StoreDto;
import jp.co.welroro.data.dto.StoreInfoDto;
import jp.co.welroro.data.dto.UserDto;
import jp.co.welroro.data.dto.UserInfoDto;
import jp.co.welroro.data.dto.ZipAddressDto;
import jp.co.welroro.data.model.entity.CheckLotteryEntry;
import jp.co.welroro.data.model.entity.CoinBalance;
import jp.co.welroro.data.model.entity.CoinHistoryInfo;
import jp.co.welroro.data.model.entity.CouponBody;
import jp.co.welroro.data.model.entity.FlyerBody;
import jp.co.welroro.data.model.entity.ForgotPassword;
import jp.co.welroro.data.model.entity.IReceiptTokenResponse;
import jp.co.welroro.data.model.entity.Login;
import jp.co.welroro.data.model.entity.LotteryCheck;
import jp.co.welroro.data.model.entity.LotteryEntry;
import jp.co.welroro.data.model.entity.NoticeBody;
import jp.co.welroro.data.model.entity.NotificationSettings;
import jp.co.welroro.data.model.entity.PushInfo;
import jp.co.welroro.data.model.entity.ReadFlyer;
import jp.co.welroro.data.model.entity.RegistInfo;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.TakeOver;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.model.entity.ZipCode;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Annotation values must be compile-time constants, so the paths are String fields of this same
 * interface (implicitly public static final). A new endpoint needs both a constant and a method
 * that names it.
 */
public interface Api {
    /* -------------------------------- Common -------------------------------- */
    @POST(USER_INFO)
    Call<UserInfoDto> userInfo(@Body User body);

    @POST(MEMBER_INFO)
    Observable<MemberDto> memberInfo(@Body User body);

    @POST(STORE_LIST)
    Observable<StoreDto> storeList(@Body StoreBody body);

    @POST(STORE_INFO)
    Call<StoreInfoDto> storeInfo(@Body StoreBody body);

    @POST(FAVORITE_LIST)
    Observable<FavoriteDto> favoriteList(@Body User body);

    /**
     * Adding and removing a favorite post the same StoreBody shape to different paths, and both
     * reply with the generic ApiDto instead of a typed payload.
     */
    @POST(ADD_FAVORITE)
    Call<ApiDto> addToFavorite(@Body StoreBody body);

    @POST(DELETE_FAVORITE)
    Call<ApiDto> deleteFromFavorite(@Body StoreBody body);

    @POST(NOTICE_LIST)
    Observable<NoticeDto> noticeList(@Body NoticeBody body);

    @POST(NOTICE_INFO)
    Call<NoticeInfoDto> noticeInfo(@Body NoticeBody body);

    @POST(FLYER_LIST)
    Observable<FlyerDto> flyerList(@Body FlyerBody body);

    @POST(FLYER_READ)
    Call<ReadFlyerDto> readFlyer(@Body ReadFlyer body);


    /* -------------------------------- Entry --------------------------------- */

    @POST(LOGIN)
    Call<UserDto> loginUser(@Body Login body);

    /**
     * The method has no parameter, so Retrofit sends the POST with an empty body. The guest path
     * already carries its own query string, which Retrofit keeps when it resolves the relative
     * URL.
     */
    @POST(GUEST_USER_INFO)
    Call<UserDto> getGuestUserInfo();

    @POST(SIGN_UP)
    Call<SignUpDto> signUp(@Body RegistInfo body);

    /**
     * Uses the same RegistInfo body as signUp but only gets the generic ApiDto back.
     */
    @POST(UPDATE_USER_INFO)
    Call<ApiDto> updateUserInfo(@Body RegistInfo body);

    @POST(ZIP_ADDRESS)
    Call<ZipAddressDto> zipAddress(@Body ZipCode body);

    @POST(FORGET_EMAIL)
    Call<ApiDto> forgotEmail(@Body ForgotPassword body);

    /**
     * Uses the same ForgotPassword body as forgotEmail and differs from it only in the path it
     * posts to.
     */
    @POST(FORGET_PASSWORD)
    Call<ApiDto> forgotPassword(@Body ForgotPassword body);


    /* -------------------------------- Shops -------------------------------- */
    @POST(CATEGORIES)
    Observable<CategoryDto> categories(@Body User body);

    @POST(STORE_AREA)
    Call<AreaDto> storeAreaList(@Body User body);


    /* ------------------------------ Settings ------------------------------- */
    @POST(ACQUIRE_NOTIFICATION_SETTINGS)
    Call<NotificationSettingsDto> acquireNotificationSettings(@Body NotificationSettings body);

    /**
     * Acquiring and updating settings share one body type and one reply type. Which operation runs
     * is decided only by the path constant.
     */
    @POST(UPDATE_NOTIFICATION_SETTINGS)
    Call<NotificationSettingsDto> updateNotificationSettings(@Body NotificationSettings body);


    /* ------------------------------ Coupons -------------------------------- */

    @POST(COUPON_LIST)
    Observable<CouponDto> couponList(@Body CouponBody body);

    @POST(COUPON_INFO)
    Call<CouponInfoDto> couponInfo(@Body CouponBody body);

    /**
     * Posts to the reserveCoupon path held by USE_COUPON. The constant name and the file name
     * differ, so search by the constant.
     */
    @POST(USE_COUPON)
    Call<ApiDto> useCoupon(@Body CouponBody body);


    /* ------------------------------ Coins -------------------------------- */

    @POST(COIN_BALANCE)
    Call<CoinBalanceDto> coinBalance(@Body CoinBalance body);

    @POST(COIN_CURRENT_MONTH_HISTORY)
    Call<CoinHistoryDto> coinCurrentMonthHistoryList(@Body CoinHistoryInfo body);

    /**
     * Same body and reply types as the current-month call; the two calls differ only in the path.
     */
    @POST(COIN_PAST_MONTH_HISTORY)
    Call<CoinHistoryDto> coinPastMonthHistoryList(@Body CoinHistoryInfo body);


    /* --------------------------------- Takeover --------------------------------- */
    @POST(REGIST_INHERIT_INFO)
    Call<RegistrationInheritDto> getRegistrationInheritStatus(@Body User body);

    /**
     * Replies with the same UserDto type as loginUser, not with a takeover-specific DTO.
     */
    @POST(REGIST_TAKEOVER)
    Call<UserDto> registTakeOver(@Body TakeOver body);


    /* --------------------------------- Push --------------------------------- */

    @POST(SET_DEVICE_TOKEN)
    Call<HashMap> pushRegister(@Body PushInfo body);

    /**
     * The raw HashMap reply makes Gson decode the JSON object into an untyped map. Gson reads
     * numbers in such a map as Double, so callers must cast its values.
     */
    @POST(DELETE_DEVICE_TOKEN)
    Call<HashMap> pushUnregister(@Body PushInfo body);


    /* --------------------------------- Lottery --------------------------------- */
    @POST(LOTTERY_ENTRIES)
    Call<LotteryEntryDto> getLotteryEntries(@Body LotteryEntry body);

    @POST(CHECK_LOTTERY_ENTRIES)
    Call<CheckLotteryEntryDto> checkLotteryEntries(@Body CheckLotteryEntry body);

    /**
     * Each of the three lottery calls has its own request and reply type, so none of their bodies
     * can be swapped.
     */
    @POST(LOTTERY_CHECK)
    Call<LotteryCheckDto> checkLottery(@Body LotteryCheck body);

    /* --------------------------------- IReceipt --------------------------------- */
    @GET(I_RECEIPT_VIEW)
    Call<String> getIReceiptView(@Path("memberId") String memberId);

    @FormUrlEncoded
    @POST(I_RECEIPT_TOKEN)
    Call<IReceiptTokenResponse> getRECEIPT_TOKEN(@Field("client_assertion_type") String
                                                         client_assertion_type, @Field("client_assertion") String client_assertion);


    /* ******************************** VAR NAMES ******************************** */

    /* ------------------------------- API Common ------------------------------- */

    String USER_INFO = "api/userInfo.php";

    /**
     * App endpoints are relative paths under api/ with no leading slash. A leading slash would
     * make Retrofit drop the path segments of the base URL (the default base ends in service/mp/),
     * so new constants must keep this form.
     */
    String MEMBER_INFO = "api/memberInfo.php";

    String STORE_LIST = "api/stores.php";

    String STORE_INFO = "api/storeInfo.php";

    String FAVORITE_LIST = "api/favoriteStores.php";

    String ADD_FAVORITE = "api/addFavoriteStore.php";

    String DELETE_FAVORITE = "api/deleteFavoriteStore.php";

    String NOTICE_LIST = "api/notices.php";

    String NOTICE_INFO = "api/noticeInfo.php";

    String FLYER_LIST = "api/flyers.php";

    String FLYER_READ = "api/readFlyer.php";

    /* ------------------------------- API Entry -------------------------------- */

    String LOGIN = "api/login.php";

    String GUEST_USER_INFO = "api/guestUser.php?terminaltype=3";

    String SIGN_UP = "api/signUp.php";

    String UPDATE_USER_INFO = "api/updateUserInfo.php";

    String ZIP_ADDRESS = "api/zipAddress.php";

    String FORGET_EMAIL = "api/forgetEmail.php";

    String FORGET_PASSWORD = "api/forgetPassword.php";


    /* ------------------------------- API Shops -------------------------------- */

    String CATEGORIES = "api/categories.php";

    String STORE_AREA = "api/storeAreas.php";

    /* ------------------------------ API Settings ------------------------------ */

    String ACQUIRE_NOTIFICATION_SETTINGS = "api/notificationSettings.php";

    String UPDATE_NOTIFICATION_SETTINGS = "api/updateNotificationSettings.php";


    /* ------------------------------ API Coupons ------------------------------ */

    String COUPON_LIST = "api/coupons.php";

    String COUPON_INFO = "api/couponInfo.php";

    /**
     * Named USE_COUPON but points at the reserveCoupon script.
     */
    String USE_COUPON = "api/reserveCoupon.php";


    /* ------------------------------ API Coins ------------------------------ */

    String COIN_BALANCE = "api/coinBalance.php";

    String COIN_CURRENT_MONTH_HISTORY = "api/coinHistories.php";

    /**
     * Past and current histories are separate scripts, not one script with a month parameter.
     */
    String COIN_PAST_MONTH_HISTORY = "api/pastCoinHistories.php";


    /* ------------------------------ API Take Over ------------------------------ */

    String REGIST_INHERIT_INFO = "api/checkUserEmail.php";

    /**
     * Paired with REGIST_INHERIT_INFO, which is the checkUserEmail script despite its name.
     */
    String REGIST_TAKEOVER = "api/registTakeoverInfo.php";


    /* ------------------------------ API Push ------------------------------ */

    String SET_DEVICE_TOKEN = "api/setDeviceToken.php";

    String DELETE_DEVICE_TOKEN = "api/deleteDeviceToken.php";


    /* ------------------------------ API Lottery ------------------------------ */

    String LOTTERY_ENTRIES = "api/lotteryEntries.php";

    String CHECK_LOTTERY_ENTRIES = "api/checkLotteryEntries.php";

    String LOTTERY_CHECK = "api/checkLottery.php";

    //Receipt IReceiptToken api
    String I_RECEIPT_HOST = "https://view.ireceipt.center/";
    String I_RECEIPT_HOST_WITH_CUSTOMER_TYPE = I_RECEIPT_HOST + "egid";
    String I_RECEIPT_VIEW = "egid/{memberId}";
    /**
     * Relative like I_RECEIPT_VIEW. With I_RECEIPT_HOST as the base, it resolves to that host's
     * egid/token path.
     */
    String I_RECEIPT_TOKEN = "egid/token";

}
