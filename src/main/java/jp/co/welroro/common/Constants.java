/*
 * Holds fixed values shared across the app: login state codes, input length limits, service page
 * and endpoint addresses, intent extra keys, the e-mail and password patterns, query keys read
 * from callback URIs, mail intent keys and request values. Nothing here is computed; every member
 * is a static field read directly by other classes.
 */
package jp.co.welroro.common;

public class Constants {

  /**
   * Boxed Long codes, so comparisons against them should use equals rather than ==.
   */
  public static final Long LOGIN_STATE_SUCCESS = 1L;
  public static final Long LOGIN_STATE_FAILED = 9L;
  /**
   * Length bounds for a password; 8 and 20 characters are both allowed values at the edges if
   * callers check inclusively.
   */
  public static final int PASSWORD_SIZE_MIN = 8;
  public static final int PASSWORD_SIZE_MAX = 20;
  public static final int EMAIL_SIZE_MAX= 250;
  /**
   * Upper bound on how many items one request or list holds.
   */
  public static final int ITEM_LIMIT = 10;
  /**
   *  User login state
   */
  public static final String REGISTERED_USER = "registered_user";
  public static final String GUEST = "guest";

  /**
   *  Web & Store URL
   */
  public static final String VERSION_INFO_URL = "https://api.example/app/mp/app_version/version_info.txt";
  public static final String HP_WEB_URL = "";
  public static final String PONTA_WEB_URL = "";
  public static final String EC_WEB_URL = "";
  public static final String COMPANY_PROFILE_URL = "http://www.company.example/company/";
  public static final String SIGN_UP = "https://api.example/app/mp/user/SignUp.php?terminaltype=3";
  public static final String USER_INFO_UPDATE = "https://api.example/app/mp/user/UserInfo.php?terminaltype=3";
  public static final String RESET_PASS_URL = "https://api.example/app/mp/user/ResetPassword.php";
  public static final String TERMS_OF_SERVICE_URL = "https://api.example/app/mp/user/UserPolicy.php?terminaltype=3";
  public static final String CARD_USE_POLICY_URL = "https://api.example/app/mp/user/CardAgreement.php?terminaltype=3";
  public static final String PRIVACY_POLICY_URL = "https://api.example/app/mp/user/PrivacyPolicy.php?terminaltype=3";
  public static final String QA_URL = "https://api.example/app/mp/user/QA.php?terminaltype=3";
  /**
   * Ends in "id=", so callers append the package name; this form opens in a browser.
   */
  public static final String GOOGLE_STORE_URL = "http://play.google.com/store/apps/details?id=";
  /**
   * Same target as the store address above but through the store app's scheme; the package name is
   * appended the same way.
   */
  public static final String GOOGLE_STORE_SCHEME = "market://details?id=";

  /**
   *  PutExtra Key & Value
   */
  public static String PUT_EXTRA_KEY_REG_2_Home = "put_extra_reg_2_home";
  public static String PUT_EXTRA_VALUE_REG_2_Home = "FromRegistration";
  public static String KEY_PUT_EXTRA_REGISTRATION_COMPLETED ="key_put_extra_registration_completed";

  public static final String EMAIL_FORMAT = "^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+(\\.[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+)*+(.*)@[a-zA-Z0-9][a-zA-Z0-9\\-]*(\\.[a-zA-Z0-9\\-]+)+$";
  //===============================================================
  // PASSWORD FORMATTING
  // ".-_" is the range from '.' to '_', which also takes in the symbols /:;<=>?@[\]^; the
  // escaped hyphen after it adds '-'.
  public static final String PASSWORD_FORMAT =  "[A-Za-z0-9.-_\\-]+";



  public static final String API_BASE_URL = "https://api.example/app/mp/";
        public static final String API_HOST = "https://api.example";

  /**
   * Query parameter names looked up on callback URIs; the two host values below tell apart the
   * registration-done and info-changed callbacks.
   */
  public static final String URL_QUERY_KEY = "UUID";
  public static final String URL_QUERY_ID_KEY = "CustomerID";
  public static final String URL_HOST_REGIST_DONE = "user_regist";
  public static final String URL_HOST_USER_INFO_CHANGE_OK = "user_info_change_ok";

  // E-Mail Intent Key
  public static final String EMAIL_SENT_TO = "to";
  public static final String EMAIL_SUBJECT = "subject";
  public static  final String ACTION_URI_MAIL_TO = "mailto:";
  /**
   * Window brightness runs from 0 to 1, so 1.0F requests the maximum.
   */
  public static final float SCREEN_BRIGHTNESS_FULL = 1.0F;
  /**
   * Standard OAuth grant type for a JWT client assertion; the version string below goes with the
   * same requests.
   */
  public static final String I_RECEIPT_CLIENT_ASSERTION_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
  public static final String I_RECEIPT_X_EX_API_VERSION = "1.0";

    public static final long DURATION_CHARACTER_HIDE = 2000;
  }
