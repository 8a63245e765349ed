/*
 * Supplies the fixed strings used as analytics names: first the screen-view names, then the
 * button-tap names, then one name for the total screen count. Only the string values tell events
 * apart, so two constants with equal values cannot be separated wherever they are used. The
 * walkthrough-next taps and the existing-member taps share values this way. Many tap values carry
 * the same numeric prefix as their constant, which keeps same-named buttons on different screens
 * distinct.
 */
package jp.co.welroro.common;

/**
 *
 * Management of Firebase Log
 *
 * 利用画面、　タップボタンのよりログ
 */
public class FirebaseLogConstants {

    // Screen View Name
    public static String EVG_SHOP_ADDED_SUCCESS_SCREEN =                                    "ShopAddedSuccessModal";
    /**
     * Every screen value in this group is different from every other. Success variants therefore
     * count apart from their base screen, for example "SignIn" versus "SignInSuccessModal".
     */
    public static String EVG_USER_INFO_UPDATE_SUCCESS_SCREEN =                              "UserInfoUpdateSuccessModal";
    public static String EVG_SIGNUP_SUCCESS_SCREEN =                                        "SignUpSuccessModal";
    public static String EVG_LAST_MONTH_LOTTERY_HISTORY_SCREEN =                            "LastMonthLotteryHistory";
    public static String EVG_PRIVACY_POLICY_SCREEN =                                        "PrivacyPolicy";
    public static String EVG_APPLICATION_SETTING_SCREEN =                                   "ApplicationSetting";
    /**
     * The value's spelling differs from the constant name, so anything matching this event must
     * use the value exactly as it stands.
     */
    public static String EVG_USER_IN_FOR_BROWSER_SCREEN =                                   "UserInforBowser";
    public static String EVG_LOTTERY_WINNING_SCREEN =                                       "LotteryWinningModal";
    public static String EVG_TERMS_OF_SERVICE_SCREEN =                                      "TermsOfService";
    public static String EVG_CARD_USE_POLICY_SCREEN =                                       "CardUsePolicy";
    public static String EVG_COMPANY_PROFILE_SCREEN =                                       "CompanyProfile";
    public static String EVG_THIS_MONTHS_COIN_HISTORY_SCREEN =                              "ThisMonthsCoinHistory";
    public static String EVG_PAST_ONE_YEARS_COIN_HISTORY_SCREEN =                           "PastOneYearsCoinHistory";
    public static String EVG_SIGNUP_BROWSER_SCREEN =                                        "SignUpBrowser";
    /**
     * Two separate names: the in-app browser view of a shop site and the plain shop site view.
     */
    public static String EVG_SHOPS_WEBSITE_BROWSER_SCREEN =                                 "ShopsWebsiteBrowser";
    public static String EVG_SHOPS_WEBSITE_SCREEN =                                         "ShopsWebsite";
    public static String EVG_MY_SHOP_LIST_SCREEN =                                          "MyShopList";
    public static String EVG_SHOP_LIST_SCREEN =                                             "ShopList";
    public static String EVG_SHOP_DETAIL_SCREEN =                                           "ShopDetail";
    public static String EVG_THIS_MONTH_LOTTERY_HISTORY_SCREEN =                            "ThisMonthLotteryHistory";
    /**
     * Placed among the screen names although the constant ends in BUTTON; its value follows the
     * same "...Tab" style as the coupon, flyer, home and news tabs further down.
     */
    public static String EVG_LOTTERY_TAB_BUTTON =                                           "LotteryTab";
    public static String EVG_LOTTERY_ENTRY_SCREEN =                                         "LotteryEntry";
    /**
     * Coupon tutorial pages map number to letter: ONE to A, TWO to B, THREE to C and FOUR to D.
     */
    public static String EVG_COUPON_TUTORIAL_SCREEN_FOUR =                                  "CouponTutorialD";
    public static String EVG_HOME_SCREEN =                                                  "Home";
    /**
     * The general tutorial uses the same mapping over five pages, so FIVE gives "TutorialE".
     */
    public static String EVG_TUTORIAL_SCREEN_FIVE =                                         "TutorialE";
    public static String EVG_COUPON_LIST_SCREEN =                                           "CouponList";
    public static String EVG_NEWS_WEB_SCREEN =                                              "NewsWeb";
    public static String EVG_NEWS_DETAIL_SCREEN =                                           "NewsDetail";
    public static String EVG_NEWS_LIST_SCREEN =                                             "NewsList";
    public static String EVG_SIGNIN_CONFIRMATION_SCREEN =                                   "SignInConfirmation";
    public static String EVG_INQUIRY_SCREEN =                                               "Inquiry";
    /**
     * Unlike the other screen values, this one keeps the word "Screen" in the string.
     */
    public static String EVG_LAUNCH_SCREEN =                                                "LaunchScreen";
    public static String EVG_FORGET_PASSCODE_SENT_MAIL_SCREEN =                             "ForgetPasscodeSentMailModal";
    public static String EVG_FORGET_EMAIL_SCREEN =                                          "ForgetEmail";
    public static String EVG_COUPON_DETAIL_SCREEN =                                         "CouponDetail";
    public static String EVG_REGISTER_INHERIT_DATA_SCREEN =                                 "RegisterInheritData";
    public static String EVG_SIGNIN_SCREEN =                                                "SignIn";
    public static String EVG_SIGNIN_SUCCESS_SCREEN =                                        "SignInSuccessModal";
    public static String EVG_TUTORIAL_SCREEN_FOUR =                                         "TutorialD";
    public static String EVG_COUPON_TUTORIAL_SCREEN_THREE =                                 "CouponTutorialC";
    public static String EVG_LICENSE_SCREEN =                                               "License";
    public static String EVG_FLYER_DETAIL_SCREEN =                                          "FlyerDetail";
    public static String EVG_FLYER_LIST_SCREEN =                                            "FlyerList";
    public static String EVG_FAQ_SCREEN =                                                   "FAQ";
    /**
     * Its value starts with "Evg", unlike every neighbouring value, although the constant sits in
     * the screen group.
     */
    public static String EVG_COUPON_SHOW_TUTORIAL_BUTTON =                                  "EvgCouponShowTutorial";
    public static String EVG_COUPON_TAB_BUTTON =                                            "CouponTab";
    public static String EVG_FLYER_TAB_BUTTON =                                             "FlyerTab";
    public static String EVG_HOME_TAB_BUTTON =                                              "HomeTab";
    public static String EVG_TERMS_AND_CONDITION_SCREEN =                                   "TermsAndCondition";
    public static String EVG_TUTORIAL_SCREEN_THREE =                                        "TutorialC";
    public static String EVG_FORGET_PASSCODE_SCREEN =                                       "ForgetPasscode";
    public static String EVG_COUPON_TUTORIAL_SCREEN_ONE =                                   "CouponTutorialA";
    public static String EVG_COUPON_TUTORIAL_SCREEN_TWO =                                   "CouponTutorialB";
    public static String EVG_TUTORIAL_SCREEN_TWO =                                          "TutorialB";
    public static String EVG_TUTORIAL_SCREEN_ONE =                                          "TutorialA";
    /**
     * The register-inherit-data flow has three distinct names: the entry screen, this success
     * modal and the confirmation below.
     */
    public static String EVG_REGISTER_INHERIT_DATA_SUCCESS_MODAL_SCREEN =                   "RegisterInheritDataSuccessModal";
    public static String EVG_REGISTER_INHERIT_DATA_CONFIRMATION_SCREEN =                    "RegisterInheritDataConfirmation";
    public static String EVG_NEWS_TAB_BUTTON =                                              "NewsTab";

    // Button Tap Action
    public static String EVG_TERMS_SERVICE_MENU_ITEM_BUTTON =                               "TermsServiceMenuItem";
    /**
     * The card-use-policy value drops "Menu" ("CardUsePolicyItem"), while the other menu taps end
     * in "MenuItem".
     */
    public static String EVG_CARD_USE_POLICY_MENU_ITEM_BUTTON =                             "CardUsePolicyItem";
    public static String EVG_PRIVACY_POLICY_MENU_ITEM_BUTTON =                              "PrivacyPolicyMenuItem";
    /**
     * The 2301 prefix groups notification toggles. Each kind (news, coupon, flyer, location,
     * lottery) has an On and an Off value differing only in that suffix.
     */
    public static String EVG_2301_NEWS_NOTIFICATION_ON_BUTTON =                             "2301_NewsNotificationOn";
    public static String EVG_2301_NEWS_NOTIFICATION_OFF_BUTTON =                            "2301_NewsNotificationOff";
    public static String EVG_APP_SETTINGS_MENU_ITEM_BUTTON =                                "AppSettingsMenuItem";
    public static String EVG_CONTACT_US_MENU_ITEM_BUTTON =                                  "ContactUsMenuItem";
    public static String EVG_INFORMATION_CHANGE_MENU_ITEM_BUTTON =                          "InformationChangeMenuItem";
    public static String EVG_COMPANY_PROFILE_MENU_ITEM_BUTTON =                             "CompanyProfileMenuItem";
    public static String EVG_FAQ_MENU_ITEM_BUTTON =                                         "FaqMenuItem";
    public static String EVG_LICENSE_MENU_ITEM_BUTTON =                                     "LicenseMenuItem";
    public static String EVG_PRESCRIPTION_MENU_ITEM_BUTTON =                                "PrescriptionMenuItem";
    /**
     * The same "CorrectInputButton" suffix also appears under 2502; only the prefix keeps the two
     * taps apart.
     */
    public static String EVG_1109_CORRECT_INPUT_BUTTON =                                    "1109_CorrectInputButton";
    public static String EVG_1109_SIGN_IN_BUTTON =                                          "1109_SignInButton";
    public static String EVG_1108_TAKE_OVER_BUTTON =                                        "1108_TakeOverButton";
    /**
     * The 1108 prefix covers the take-over tap and two links, this password one and the e-mail one
     * further down.
     */
    public static String EVG_1108_FORGOT_PASSWORD_LINK_BUTTON =                             "1108_ForgotPasswordLink";
    /**
     * The coin-history tap exists under 1201, 1308 and 1309, each with its own prefix in the
     * value, so the three stay distinct.
     */
    public static String EVG_1201_COIN_HISTORY_BUTTON =                                     "1201_CoinHistoryButton";
    public static String EVG_PASS_OVER_MENU_ITEM_BUTTON =                                   "PassOverMenuItem";
    /**
     * Seven constants here and below (this one, 1102A–E and 1105) all hold
     * "WalkthroughNextButton". Their prefixes are not in the value, so these taps share one name.
     */
    public static String EVG_WALKTHROUGH_NEXT_BUTTON =                                      "WalkthroughNextButton";
    /**
     * "2101_MyStoreButton" and the plain "MyStoreButton" further down are different names, as is
     * "MyStoreMenuItem".
     */
    public static String EVG_2101_MY_STORE_BUTTON =                                         "2101_MyStoreButton";
    public static String EVG_2301_COUPON_NOTIFICATION_OFF_BUTTON =                         "2301_CouponNotificationOff";
    /**
     * Register and delete store taps share the 2201 prefix and differ only in the verb.
     */
    public static String EVG_2201_REGISTER_STORE_BUTTON =                                   "2201_RegisterStoreButton";
    /**
     * The 2102 prefix covers five taps: open browser, phone link, register my store, view flyer
     * and store name link.
     */
    public static String EVG_2102_OPEN_BROWSER_BUTTON =                                     "2102_OpenBrowserButton";
    /**
     * The value ends in "PhoneLink" without "Button", though the constant name ends in BUTTON; the
     * store-name link below does the same.
     */
    public static String EVG_2102_PHONE_LINK_BUTTON =                                       "2102_PhoneLink";
    public static String EVG_2102_REGISTER_MYSTORE_BUTTON =                                 "2102_RegisterMyStoreButton";
    public static String EVG_1111_SEND_BUTTON =                                             "1111_SendButton";
    public static String EVG_2301_COUPON_NOTIFICATION_ON_BUTTON =                           "2301_CouponNotificationOn";
    public static String EVG_2201_DELETE_STORE_BUTTON =                                     "2201_DeleteStoreButton";
    public static String EVG_2101_REGION_BUTTON =                                           "2101_RegionButton";
    public static String EVG_2301_FLYER_NOTIFICATION_ON_BUTTON =                            "2301_FlyerNotificationOn";
    public static String EVG_2104_CHECK_STORE_BUTTON =                                      "2104_CheckStoreButton";
    public static String EVG_2102_VIEW_FLYER_BUTTON =                                       "2102_ViewFlyerButton";
    public static String EVG_MY_STORE_BUTTON =                                              "MyStoreButton";
    public static String EVG_2301_FLYER_NOTIFICATION_OFF_BUTTON =                           "2301_FlyerNotificationOff";
    public static String EVG_2301_LOCATION_NOTIFICATION_OFF_BUTTON =                        "2301_LocationNotificationOff";
    public static String EVG_2301_LOTTERY_NOTIFICATION_OFF_BUTTON =                         "2301_LotteryNotificationOff";
    public static String EVG_MY_STORE_MENU_ITEM_BUTTON =                                    "MyStoreMenuItem";
    public static String EVG_2301_LOTTERY_NOTIFICATION_ON_BUTTON =                          "2301_LotteryNotificationOn";
    /**
     * The sign-up tap uses 2501 while the decision and correct-input taps use 2502.
     */
    public static String EVG_2501_SIGN_UP_BUTTON =                                          "2501_SignUpButton";
    /**
     * Same value as the other walkthrough-next constants; a tap logged through this one cannot be
     * told from page A's or 1105's.
     */
    public static String EVG_1102E_WALKTHROUGH_NEXT_BUTTON =                                "WalkthroughNextButton";
    public static String EVG_2301_LOCATION_NOTIFICATION_ON_BUTTON =                         "2301_LocationNotificationOn";
    public static String EVG_STORE_MENU_ITEM_BUTTON =                                       "StoreMenuItem";
    public static String EVG_1102A_WALKTHROUGH_NEXT_BUTTON =                                "WalkthroughNextButton";
    public static String EVG_2502_DECISION_BUTTON =                                         "2502_DecisionButton";
    /**
     * The value holds only "2102_StoreNameLink"; the extra word in the constant name does not
     * appear in it.
     */
    public static String EVG_2102_EVERGREEN_STORE_NAME_LINK_BUTTON =                        "2102_StoreNameLink";
    public static String EVG_1102B_WALKTHROUGH_NEXT_BUTTON =                                "WalkthroughNextButton";
    public static String EVG_1102C_WALKTHROUGH_NEXT_BUTTON =                                "WalkthroughNextButton";
    public static String EVG_1105_WALKTHROUGH_NEXT_BUTTON =                                 "WalkthroughNextButton";
    public static String EVG_1102D_WALKTHROUGH_NEXT_BUTTON =                                "WalkthroughNextButton";
    /**
     * Current-month and past-year history taps both use 1204; the 1309 tabs further down are
     * separate names for last and current month.
     */
    public static String EVG_1204_CURRENT_MONTH_HISTORY_BUTTON =                            "1204_CurrentMonthHistory";
    public static String EVG_1204_PAST1_YEAR_HISTORY_BUTTON =                               "1204_Past1YearHistory";
    /**
     * Six constants (1102A–E and the unprefixed one) all hold "ExistingMemberButton", so these
     * taps share one name whichever page they come from.
     */
    public static String EVG_1102C_EXISTING_MEMBER_BUTTON =                                 "ExistingMemberButton";
    public static String EVG_1102D_EXISTING_MEMBER_BUTTON =                                 "ExistingMemberButton";
    public static String EVG_1102E_EXISTING_MEMBER_BUTTON =                                 "ExistingMemberButton";
    public static String EVG_1102A_EXISTING_MEMBER_BUTTON =                                 "ExistingMemberButton";
    public static String EVG_1102B_EXISTING_MEMBER_BUTTON =                                 "ExistingMemberButton";
    public static String EVG_2502_CORRECT_INPUT_BUTTON =                                    "2502_CorrectInputButton";
    public static String EVG_1108_FORGOT_EMAIL_LINK_BUTTON =                                "1108_ForgotEmailLink";
    public static String EVG_EXISTING_MEMBER_BUTTON =                                       "ExistingMemberButton";
    public static String EVG_MENU_ICON_BUTTON =                                             "MenuIcon";
    /**
     * Tap on the terms-accepted check, kept under the 1105 prefix, the same prefix as one of the
     * walkthrough-next constants.
     */
    public static String EVG_1105_TERMS_ACCEPTED_CHECK_BUTTON =                             "1105_TermsAcceptedCheckButton";
    /**
     * "ViewDetailsLink" appears under 1303, 1304 and 1305; the prefix alone separates them.
     */
    public static String EVG_1303_VIEWDETAILSLINK_BUTTON =                                  "1303_ViewDetailsLink";
    public static String EVG_1305_VIEW_DETAILS_LINK_BUTTON =                                "1305_ViewDetailsLink";
    /**
     * The reserve tap exists under 1301 and 1302, distinct by prefix.
     */
    public static String EVG_1302_RESERVEBUTTON_CLICKED_BUTTON =                            "1302_ReserveButtonClicked";
    /**
     * The go-to-top tap exists under 1303 and 1304, distinct by prefix.
     */
    public static String EVG_1303_GOTO_TOP_BUTTON =                                         "1303_GoToTopButton";
    public static String EVG_1304_VIEW_DETAILS_LINK_BUTTON =                                "1304_ViewDetailsLink";
    public static String EVG_1309_COIN_HISTORY_BUTTON =                                     "1309_CoinHistoryButton";
    public static String EVG_1309_LAST_MONTH_HISTORY_TAB_BUTTON =                           "1309_LastMonthHistoryTab";
    public static String EVG_1301_RESERVEBUTTON_CLICKED_BUTTON =                            "1301_ReserveButtonClicked";
    public static String EVG_1309_CURRENT_MONTH_HISTORY_TAB_BUTTON =                        "1309_CurrentMonthHistoryTab";
    public static String EVG_1308_COIN_HISTORY_BUTTON =                                     "1308_CoinHistoryButton";
    public static String EVG_1304_GOTO_TOP_BUTTON =                                         "1304_GoToTopButton";

    // Total number of screen
    public static String EVG_TOTAL_SCREENS_VIEWED =                                      "NumberOfScreens";

}
