/*
 * Hosts the app's main screen, where a bottom tab bar and a side drawer each swap a fragment into
 * R.id.container. The shared `fragment` field holds the screen being shown. Menu handlers set it
 * before committing, and shouldDisplayHomeUp resets it from the container whenever the back stack
 * changes, then picks the toolbar buttons and title to match. Each onResume reloads the stored
 * user and its store and favorite lists, asks the server whether a lottery entry is open, checks
 * for a newer app version and re-registers the push key. New intents can flag a finished
 * registration, which selects the card tab, or carry a VIEW link whose query parameters start a
 * member-info fetch.
 */
package jp.co.welroro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.adapter.NavigationAdapter;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.Constants;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.CheckLotteryEntryDao;
import jp.co.welroro.data.dao.CouponTutorialDao;
import jp.co.welroro.data.dao.LoginDao;
import jp.co.welroro.data.dao.LotteryDao;
import jp.co.welroro.data.dao.PushDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CheckLotteryEntryDto;
import jp.co.welroro.data.dto.FavoriteDto;
import jp.co.welroro.data.dto.MemberDto;
import jp.co.welroro.data.dto.RegistrationInheritDto;
import jp.co.welroro.data.dto.StoreDto;
import jp.co.welroro.data.model.entity.CheckLotteryEntry;
import jp.co.welroro.data.model.entity.Login;
import jp.co.welroro.data.model.entity.Member;
import jp.co.welroro.data.model.entity.PushInfo;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.fragment.CoinHistoryFragment;
import jp.co.welroro.fragment.CouponDetailFragment;
import jp.co.welroro.fragment.CouponHomeFragment;
import jp.co.welroro.fragment.FlyerHomeFragment;
import jp.co.welroro.fragment.HomeFragment;
import jp.co.welroro.fragment.InheritInputFragment;
import jp.co.welroro.fragment.InqueryFragment;
import jp.co.welroro.fragment.LicenseFragment;
import jp.co.welroro.fragment.LoginConfirmationFragment;
import jp.co.welroro.fragment.LoginInputFragment;
import jp.co.welroro.fragment.LotteryFragment;
import jp.co.welroro.fragment.LotteryResultFragment;
import jp.co.welroro.fragment.MyShopFragment;
import jp.co.welroro.fragment.NewsHomeFragment;
import jp.co.welroro.fragment.NotificationSettingsFragment;
import jp.co.welroro.fragment.ProgressDialogFragment;
import jp.co.welroro.fragment.StoreDetailFragment;
import jp.co.welroro.fragment.StoreListFragment;
import jp.co.welroro.fragment.WebViewFragment;
import jp.co.welroro.fragment.dialog.CouponWalkthroughDialogFragment;
import jp.co.welroro.notification.CategoryInfo;
import jp.co.welroro.notification.NiftyPreference;
import jp.co.welroro.notification.nifty.INiftyCloud;
import jp.co.welroro.notification.nifty.NiftyCloud;
import jp.co.welroro.util.AppUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * メインクラス
 *
 */
public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Pairs each card kind with a fixed integer id: POINT is 0 and N_MONEY is 1.
     */
    public enum CardType {
        // カード種別
        POINT(0),
        N_MONEY(1);

        private final int id;

        CardType(final int id) {
            this.id = id;
        }
    }

    /**
     * Log tag for the Log.d calls in the API callbacks.
     */
    private static final String TAG = MainActivity.class.getName();

    /**
     * Shared tag for both the coupon walkthrough dialog and the progress dialog fragment.
     */
    private static final String DIALOG_TAG = "dialog";
    /**
     * Bundle key for the selected bottom tab. onSaveInstanceState writes it and onCreate reads it
     * back to restore the tab's tint, underline and bar background.
     */
    private static final String KEY_LAST_BOTTOM_MENU_ID = "bottomMenuId";

    private BottomNavigationView mBottomNavigation;
    private NavigationAdapter mNavigationAdapter;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private ImageButton mBackButton, mMenuButton, mMenuCloseButton;
    /**
     * Support fragment manager, assigned in onCreate before any listener that uses it can fire.
     */
    private FragmentManager fragmentManager;
    /**
     * Non-null exactly while a progress dialog added by showProgress is up. The null check there
     * keeps repeated calls from stacking dialogs.
     */
    private DialogFragment mProgressDialog;
    /**
     * Current screen fragment, shared by many methods. Menu handlers assign it before committing,
     * shouldDisplayHomeUp overwrites it with whatever R.id.container now holds, and
     * showMyStoreBtn, refreshData and getMemberInfo branch on its type.
     */
    private Fragment fragment;
    /**
     * Push client, created and initialized in onCreate so it is ready when sendPushCommonKey runs
     * from onResume.
     */
    private INiftyCloud mNCMB;
    private MyApplication application;
    /**
     * Bumped by setHomeImageCountUp and completeHomeImageLoad, and reset to zero with
     * loadImageCount in onPause.
     */
    private int homeImageCount = 0;
    private int loadImageCount = 0;

    /**
     * Stored user, loaded in onCreate and reloaded by refreshData and logOut. isUserGuestType
     * dereferences it, so it must be loaded before any toolbar or coupon-state update.
     */
    private User user;
    private UserDao userDao = UserDao.getInstance();

    /**
     * Non-null exactly while the badge view is attached to the lottery tab item. changeLotteryIcon
     * uses it so the badge is added at most once and removed only if present.
     */
    private View mNotificationBadgeView = null;
    /**
     * Id of the last item chosen from either the drawer or the bottom bar. dispatchKeyEvent
     * compares it with the selected tab id to decide where Back goes.
     */
    private int activeItemId = 0;
    /**
     * Set from the registration-completed intent extra. The card tab consumes it once, passing the
     * flag to HomeFragment as an argument, then resets it to false.
     */
    private boolean bRegiCompleted = false;
    /**
     * Compared with the message in the lottery-entry response. These two values set the stored
     * flag to true or false, and any other message leaves the flag unchanged.
     */
    private String LOTTERY_AVAILABLE_MESSAGE = "exist";
    private String NO_LOTTERY_AVAILABLE_MESSAGE = "No Data";
    /**
     *  端末で利用可能な幅を返します。
     *  （dpではなくpx表記です）
     */
    public static int getScreenWidth() {
        // Uses the system resources, so this is the full display width in pixels rather than the
        // window width. customizeBottomNavBar scales every bar measurement from it.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

//-------------------------------------------------
// アイテム ID


    private int[] navigationItemIdList = {
        R.id.menu_list_stores,
        R.id.menu_list_my_stores,
        R.id.menu_notification_setting,
        R.id.menu_setting_customer_info,
        R.id.menu_passing_over_info_input,
        R.id.menu_faq,
        R.id.menu_eva_card_membership_agreement,
        R.id.menu_terms_service,
        R.id.menu_privacy_policy,
        R.id.menu_prescription_app,
        R.id.menu_contact_us,
        R.id.menu_operating_company,
        R.id.menu_license
    };

    /**
     * Starts the installed app whose package name is `id`. When no launch intent exists, it opens
     * the market details page for that package instead. FLAG_ACTIVITY_NEW_TASK starts it in its
     * own task, because the passed context need not be an activity.
     */
    public void launchAnotherApp( Context context, String id ) {

        Intent myAppInfo = context.getPackageManager().getLaunchIntentForPackage( id );

        if ( myAppInfo == null ){
            myAppInfo = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + id ) );
        }

        myAppInfo.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( myAppInfo  );
    }

//-------------------------------------------------
// イベントリスナ

    private int getNavigationItemId(int position) {
        // Maps a drawer row position to its menu id. The rows come from
        // R.array.navigation_menu_items, so that array and this list must keep the same order, and
        // a position past the last of the 13 entries throws ArrayIndexOutOfBoundsException.
        return navigationItemIdList[position];
    }

    /**
     * Drawer row handler: closes the drawer, clears the back stack, then has each case set the
     * title and animation and pick the fragment, which navigateToAnotherFragment adds to the
     * container.
     */
    NavigationAdapter.ItemClickListener itemClickListener = new NavigationAdapter.ItemClickListener() {
        // ナビゲーションのイベントリスナ
        @Override
        public void onItemClick(int position) {
            int itemId  = getNavigationItemId(position);

            mDrawerLayout.closeDrawer(GravityCompat.START);

            // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole stack, so
            // the new screen sits on the tab root and not on earlier drawer screens. The immediate
            // variant makes the count zero before shouldDisplayHomeUp reads it.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                shouldDisplayHomeUp();
            }

            activeItemId = itemId;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each case sets `fragment` and the toolbar title on the same transaction. The
            // prescription-app case returns before navigateToAnotherFragment, so nothing is
            // committed for it.
            switch (activeItemId) {
                case R.id.menu_faq:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_FAQ_MENU_ITEM_BUTTON);

                    // The base comes from a system property with a built-in default, and the page
                    // path with its terminaltype query is appended to it.
                    String url = System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/QA.php?terminaltype=3";
                    setSupportActionBar(getResources().getString(R.string.title_faq));
                    // The four-argument form also sets the pop animations, so leaving this page
                    // slides the same way. Cases that pass only two arguments get no custom pop
                    // animation.
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = WebViewFragment.newInstance(url, FirebaseLogConstants.EVG_FAQ_SCREEN, true);
                    break;
                case R.id.menu_eva_card_membership_agreement:
                    selectEvaCardMembershipFragment(transaction);
                    break;
                case R.id.menu_terms_service:
                    selectTermsServiceFragment(transaction);
                    break;
                case R.id.menu_privacy_policy:
                    selectPrivacyPolicyFragment(transaction);
                    break;
                case R.id.menu_operating_company:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_COMPANY_PROFILE_MENU_ITEM_BUTTON);

                    url = System.getProperty("jp.co.welroro.company.url", "http://company.example/") + "company/";
                    String menuCompanyProfile = getResources().getString(R.string.menu_company_profile);
                    setSupportActionBar(menuCompanyProfile);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = WebViewFragment.newInstance(url, FirebaseLogConstants.EVG_COMPANY_PROFILE_SCREEN, true);
                    break;
                case R.id.menu_license:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_LICENSE_MENU_ITEM_BUTTON);

                    menuCompanyProfile = getResources().getString(R.string.menu_license);
                    setSupportActionBar(menuCompanyProfile);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = LicenseFragment.newInstance();
                    break;
                case R.id.menu_list_stores:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_STORE_MENU_ITEM_BUTTON);

                    String menuStoreList = getResources().getString(R.string.menu_list_stores);
                    setSupportActionBar(menuStoreList);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = StoreListFragment.newInstance();
                    break;
                case R.id.menu_prescription_app:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_PRESCRIPTION_MENU_ITEM_BUTTON);

                    launchAnotherApp( MainActivity.this, "jp.co.welroro.soushin" );
                    return;
                case R.id.menu_contact_us:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_CONTACT_US_MENU_ITEM_BUTTON);

                    String menuContactus = getResources().getString(R.string.menu_contact_us);
                    setSupportActionBar(menuContactus);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = InqueryFragment.newInstance();
                    break;
                case R.id.menu_list_my_stores:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_MY_STORE_MENU_ITEM_BUTTON);

                    // This is the only drawer case that puts its transaction on the back stack,
                    // named by the screen title, so Back or the close button pops it.
                    setSupportActionBar(getResources().getString(R.string.menu_list_my_stores));
                    String menuListMyStores = getResources().getString(R.string.menu_list_my_stores);
                    boolean backStack = true;
                    if (backStack) {
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                        transaction.addToBackStack(menuListMyStores);
                    }
                    fragment = MyShopFragment.newInstance();
                    break;
                case R.id.menu_setting_customer_info:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_INFORMATION_CHANGE_MENU_ITEM_BUTTON);

                    String menuInfoChange = getResources().getString(R.string.title_customer_info_change);
                    setSupportActionBar(menuInfoChange);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);

                    // The JSON body carries only the stored user's uuid and goes to the web view
                    // together with the page URL. This case therefore needs `user` to be loaded.
                    JsonObject jsonObj = new JsonObject();
                    jsonObj.addProperty("uuid", user.getUuid());

                    url = System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/UserInfo.php?terminaltype=3";
                    fragment = WebViewFragment.newInstance(url, jsonObj.toString(), FirebaseLogConstants.EVG_USER_IN_FOR_BROWSER_SCREEN);
                    break;
                case R.id.menu_notification_setting:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_APP_SETTINGS_MENU_ITEM_BUTTON);

                    String menuNotificationSetting = getResources().getString(R.string.menu_notification_setting);
                    setSupportActionBar(menuNotificationSetting);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = NotificationSettingsFragment.newInstance();
                    break;
                case R.id.menu_passing_over_info_input:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_PASS_OVER_MENU_ITEM_BUTTON);

                    String inheritUserDataTitle = getResources().getString(R.string.inherit_user_data_title);
                    setSupportActionBar(inheritUserDataTitle);
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                    fragment = InheritInputFragment.newInstance();
                    break;
            }
            // Commits only when `fragment` is non-null. The screen is added over the current tab
            // fragment rather than replacing it.
            navigateToAnotherFragment(transaction);
        }
    };

    /**
     * Underline views in bottom-menu order: index 0 is campaign and index 2 is card.
     * initializeAllMenuItemTintColor indexes this array with menu positions, so it needs at least
     * as many entries as the menu has items, in the same order.
     */
    private int[] bottomLineIds = {
            R.id.line_campaingn,
            R.id.line_coupon,
            R.id.line_card,
            R.id.line_flyer,
            R.id.line_lottery
    };


    /**
     * Bottom tab handler: clears the back stack, records the choice, restyles the bar and replaces
     * the container with the tab's root fragment. Returning true lets the view mark the item as
     * selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnBottomNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                shouldDisplayHomeUp();
            }

            // Saved in onSaveInstanceState so a recreated activity can restore the tab styling.
            selectedBottomMenuId = item.getItemId();
            activeItemId = item.getItemId();
            initializeAllMenuItemTintColor(item);
            // Every tab starts from the plain bar background, and only the card case switches it
            // to menubar_on.
            mBottomNavigation.setBackgroundResource(R.drawable.menubar);

            switch (item.getItemId()) {
                case R.id.navigation_campaign:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_NEWS_TAB_BUTTON);

                    fragment = NewsHomeFragment.newInstance();
                    break;
                case R.id.navigation_coupon:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_COUPON_TAB_BUTTON);

                    fragment = CouponHomeFragment.newInstance();

                    // When the DAO's isShown check returns true, the non-display flag is saved as
                    // true and the walkthrough dialog is shown over the coupon tab.
                    if (CouponTutorialDao.getInstance().isShown(getApplicationContext())) {
                        CouponTutorialDao.getInstance().saveNonDisplay(MainActivity.this,true);

                        DialogFragment dialogFragment = CouponWalkthroughDialogFragment.newInstance();
                        dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
                    }
                    break;
                case R.id.navigation_card:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_HOME_TAB_BUTTON);
                    mBottomNavigation.setBackgroundResource(R.drawable.menubar_on);

                    fragment = HomeFragment.newInstance();
                    // With the flag set, the new HomeFragment gets the registration marker
                    // argument, and the flag is cleared so later visits to the card tab don't
                    // repeat it.
                    if (bRegiCompleted) {
                        Bundle args = new Bundle();
                        args.putString(Constants.PUT_EXTRA_KEY_REG_2_Home, Constants.PUT_EXTRA_VALUE_REG_2_Home);
                        fragment.setArguments(args);
                        bRegiCompleted = false;
                    }
                    break;
                case R.id.navigation_flyer:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_FLYER_TAB_BUTTON);
                    fragment = FlyerHomeFragment.newInstance();
                    break;
                case R.id.navigation_lottery:
                    sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_LOTTERY_TAB_BUTTON);
                    // Reads the cached flag that checkLotteryEntry last saved. A true flag opens
                    // the entry screen and a false one opens the result screen.
                    if (CheckLotteryEntryDao.getInstance().load(MainActivity.this).isLotteryEntryAvailable()) {
                        fragment = LotteryFragment.newInstance();
                    } else {
                        fragment = LotteryResultFragment.newInstance();
                    }
                    break;
            }

            // Replace, not add, with no back stack entry, so the previous tab's fragment is
            // removed and Back can't return to it.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            return true;
        }

    };

    private int selectedBottomMenuId;

//-------------------------------------------------
// 通常

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to every view inflated for this
        // activity.
        setTheme( R.style.AppThemeDebug );
        super.onCreate(savedInstanceState);

        // Initialized here, before onResume calls sendPushCommonKey.
        mNCMB = new NiftyCloud();
        mNCMB.initialize( getApplicationContext() );

        setContentView(R.layout.activity_main);
        // Read only on a fresh start. After recreation, the same intent extra would otherwise
        // attach the registration marker to the card tab again.
        if(savedInstanceState == null && getIntent() != null) {
            bRegiCompleted = getIntent().getBooleanExtra(Constants.KEY_PUT_EXTRA_REGISTRATION_COMPLETED, false);
        }
        application = (MyApplication) getApplication();
        user = userDao.load(getApplicationContext());

        fragmentManager = getSupportFragmentManager();
        // Every back stack change now runs onBackStackChanged, which keeps the toolbar in step
        // with the visible fragment.
        fragmentManager.addOnBackStackChangedListener(this);

        mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);

        // The toolbar's first child is the custom action bar layout holding the back button, logo
        // image and title text.
        View actionBar = mToolbar.getChildAt(0);

        mBackButton = actionBar.findViewById(R.id.back_button);
        mMenuButton = findViewById(R.id.menu_button);
        mMenuCloseButton = findViewById(R.id.menu_close);
        mStoreButton = findViewById(R.id.my_store_button);

        // Runs after all four toolbar buttons and `user` are assigned, because it reaches
        // showMyStoreBtn and isUserGuestType.
        shouldDisplayHomeUp();
        // The back arrow reselects the card tab on HomeFragment. In a web view it goes back
        // through page history first and pops the fragment only when there is no page left.
        // Anywhere else it pops the back stack.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeviceBrightness();

                Fragment host = fragmentManager.findFragmentById(R.id.container);
                if (host instanceof HomeFragment) {
                    tabSelectedItemId(R.id.navigation_card);
                } else if (host instanceof WebViewFragment) {
                    WebViewFragment wvf = (WebViewFragment) host;
                    if (!wvf.goToPrevious()) {
                        fragmentManager.popBackStack();
                    }
                } else {
                    fragmentManager.popBackStack();
                }
                shouldDisplayHomeUp();
            }
        });

        // By default, Action bar title is application name at foreground.
        // So setDisplayShowTitleEnabled(false) is used to hide title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mBottomNavigation = findViewById(R.id.bottom_navigation);
        mBottomNavigation.setOnNavigationItemSelectedListener(mOnBottomNavigationItemSelectedListener);
        customizeBottomNavBar(mBottomNavigation);

        // On a fresh start, selecting the card tab fires the listener, which creates HomeFragment.
        // On restore, the fragment manager brings back the container fragment itself, so only the
        // tint, underline and background are redone from the saved id.
        if (savedInstanceState == null) {
            tabSelectedItemId(R.id.navigation_card);
        } else {
            selectedBottomMenuId = savedInstanceState.getInt(KEY_LAST_BOTTOM_MENU_ID);
            MenuItem item = mBottomNavigation.getMenu().findItem(selectedBottomMenuId);
            initializeAllMenuItemTintColor(item);
            mBottomNavigation.setBackgroundResource(R.drawable.menubar);
            if (item.getItemId() == R.id.navigation_card) {
                mBottomNavigation.setBackgroundResource(R.drawable.menubar_on);

            }
        }

        application.initAppInfo();

        //app version
        String appVersion = getResources().getString(R.string.app_version) + MyApplication.getVersionName(this);
        TextView tvAppVersion = findViewById(R.id.tv_version_info);
        tvAppVersion.setText(appVersion);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Swiping can't open the drawer while it is locked closed. openDrawer calls from the menu
        // button still work.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_MENU_ICON_BUTTON);

                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    // Each drawer opening asks the server for the inheritance status, which may
                    // store a mail address and refresh the drawer rows.
                    getRegistrationInheritStatus();
                }
            }
        });

        mMenuCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back stack entry, such as the my-stores screen shown with the close
                // icon.
                fragmentManager.popBackStack();
                shouldDisplayHomeUp();
            }
        });

        mStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_MY_STORE_BUTTON);

                fragment = MyShopFragment.newInstance();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Slides up on entry and on pop, and is added with an empty back stack name so
                // Back or the close button removes it and reveals the tab underneath.
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                        .addToBackStack("")
                        .add(R.id.container, fragment)
                        .commit();
            }
        });

        // set up drawer contents
        RecyclerView recyclerView = findViewById(R.id.rv_navigation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNavigationAdapter = new NavigationAdapter(this, itemClickListener);
        // Row labels come from the string array, and clicks map back to ids through
        // navigationItemIdList by position.
        mNavigationAdapter.setNavigationItems(Arrays.asList(getResources().getStringArray(R.array.navigation_menu_items)));
        recyclerView.setAdapter(mNavigationAdapter);

        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    public boolean isUserGuestType() {
        // A guest is a user whose type equals "guest". TextUtils.equals returns false for a null
        // type, so such a user counts as a member.
        return TextUtils.equals(user.getUserType(), "guest");
    }

    /**
     * Acts only when the caller passes this same activity instance. A different context does
     * nothing.
     */
    public void hideBottomNavigationBar(final Context context) {
        // MainActivity（呼び出し元）を特定する
        if (context == this) {
            if (mBottomNavigation != null) {
                mBottomNavigation.setVisibility(View.GONE);
            }
        }
    }

    public void showBottomNavigationBar(final Context context) {
        // MainActivity（呼び出し元）を特定する
        if (context == this) {
            if (mBottomNavigation != null) {
                mBottomNavigation.setVisibility(View.VISIBLE);
            }
        }
    }

    public void navigateToGuestSignUpActivity(final Context context) {
        if (context == this) {
            Intent intent = new Intent(this, GuestUserSignUpActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        }
    }

    /**
     * Drawer helper: logs the tap, sets the title and the four-way animation on the caller's
     * transaction and stores the web fragment in `fragment`. The caller commits.
     */
    public void selectEvaCardMembershipFragment(FragmentTransaction transaction) {
        sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_CARD_USE_POLICY_MENU_ITEM_BUTTON);

        String url = System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/CardAgreement.php?terminaltype=3";
        String title = getResources().getString(R.string.title_eva_card_membership_agreement);
        setSupportActionBar(title);
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        fragment = WebViewFragment.newInstance(url, FirebaseLogConstants.EVG_CARD_USE_POLICY_SCREEN, true);
    }

    public void selectTermsServiceFragment(FragmentTransaction transaction) {
        sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_TERMS_SERVICE_MENU_ITEM_BUTTON);

        String url = System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/UserPolicy.php?terminaltype=3";
        String title = getResources().getString(R.string.menu_terms_of_service);
        setSupportActionBar(title);
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        fragment = WebViewFragment.newInstance(url, FirebaseLogConstants.EVG_TERMS_OF_SERVICE_SCREEN, true);
    }

    public void selectPrivacyPolicyFragment(FragmentTransaction transaction) {
        sendFirebaseLogEventForButtons(MainActivity.this, FirebaseLogConstants.EVG_PRIVACY_POLICY_MENU_ITEM_BUTTON);

        String url = System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/PrivacyPolicy.php?terminaltype=3";
        String title = getResources().getString(R.string.menu_privacy_policy);
        setSupportActionBar(title);
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        fragment = WebViewFragment.newInstance(url, FirebaseLogConstants.EVG_PRIVACY_POLICY_SCREEN, true);
    }

    /**
     * With a null `fragment`, the transaction is left uncommitted.
     */
    public void navigateToAnotherFragment(FragmentTransaction transaction) {
        if (fragment != null) {
            AppUtil.setBrightness(MainActivity.this, 0.0F);
            transaction.add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Posts the stored user's uuid and saves the returned availability flag through
     * CheckLotteryEntryDao, where the lottery tab reads it. The progress dialog stays up until the
     * response or failure arrives.
     */
    public void checkLotteryEntry() {
            AppUtil.showInternetStatus();
            showProgress();

            // A local copy freshly read from the DAO; it hides the `user` field.
            User user = UserDao.getInstance().load(this);
            CheckLotteryEntry checkLotteryEntry = new CheckLotteryEntry();
            checkLotteryEntry.setUuid(user.getUuid());
            ApiClient.getInstance().checkLotteryEntries(checkLotteryEntry).enqueue(new Callback<CheckLotteryEntryDto>() {
                @Override
                public void onResponse(Call<CheckLotteryEntryDto> call, Response<CheckLotteryEntryDto> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        CheckLotteryEntryDto checkLotteryEntryDto = response.body();
                        // A null body or message leaves the stored flag as it was.
                        if (checkLotteryEntryDto != null && checkLotteryEntryDto.getMessage() != null) {
                            CheckLotteryEntryDao checkLotteryEntryDao= CheckLotteryEntryDao.getInstance();
                            if(TextUtils.equals(checkLotteryEntryDto.getMessage(), LOTTERY_AVAILABLE_MESSAGE)) {
                                checkLotteryEntryDao.save(MainActivity.this, true);
                            } else if(TextUtils.equals(checkLotteryEntryDto.getMessage(), NO_LOTTERY_AVAILABLE_MESSAGE)) {
                                checkLotteryEntryDao.save(MainActivity.this, false);
                            }
                        }
                    } else {
                        Log.d(TAG, "error_code:" + response.code());
                        Toast.makeText(MainActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        AppUtil.showInternetStatus();
                    }
                }

                @Override
                public void onFailure(Call<CheckLotteryEntryDto> call, Throwable t) {
                    dismissProgress();
                    if (t.getMessage() != null) {
                        Log.d(TAG, t.getMessage());
                    }
                    // Connection failures, timeouts and any other errors each get their own toast.
                    // Only the last case also shows the internet status.
                    if (t instanceof ConnectException) {
                        Toast.makeText(MainActivity.this, getString(R.string.msgi00000008_w), Toast.LENGTH_SHORT).show();
                    } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                        Toast.makeText(MainActivity.this, getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        AppUtil.showInternetStatus();
                    }
                }
            });
    }
    /**
     * The menu button is disabled until the response or failure comes back, so drawer toggles
     * can't start overlapping requests.
     */
    private void getRegistrationInheritStatus() {
        mMenuButton.setEnabled(false);

        ApiClient.getInstance().getRegistrationInheritStatus(user).enqueue(new Callback<RegistrationInheritDto>() {
            @Override
            public void onResponse(Call<RegistrationInheritDto> call, Response<RegistrationInheritDto> response) {
                mMenuButton.setEnabled(true);
                if (response.isSuccessful()) {
                    RegistrationInheritDto dto = response.body();
                    // Only a SUCCESS status with a non-empty mail address has an effect. The
                    // address and the success login state are saved to the stored user, then the
                    // data is reloaded without a dialog and the drawer rows are redrawn.
                    switch (ApiDto.Status.toStatus(dto.getStatus())) {
                        case SUCCESS:
                            if (!TextUtils.isEmpty(dto.getResult().getMailaddress())) {
                                User user = UserDao.getInstance().load(MainActivity.this);
                                user.setEmailAddress(dto.getResult().getMailaddress());
                                user.setLoginState(Constants.LOGIN_STATE_SUCCESS);
                                UserDao.getInstance().save(MainActivity.this, user);
                                refreshData(false);
                                mNavigationAdapter.notifyDataSetChanged();
                            }
                    }
                } else {
                    Log.d(TAG, "error_code:" + response.code());

                }
            }

            @Override
            public void onFailure(Call<RegistrationInheritDto> call, Throwable t) {
                if (t.getMessage() != null) Log.d(TAG, t.getMessage());

                mMenuButton.setEnabled(true);
            }
        });
    }
    /**
     * dispatchKeyEvent runs first and may consume Back. When it reaches here with an empty back
     * stack, it is handed to onBackPressed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the held intent lets readUrlScheme and the FROM_PUSH check in refreshData see
        // the new extras and data.
        setIntent(intent);
        if (intent.getBooleanExtra(Constants.KEY_PUT_EXTRA_REGISTRATION_COMPLETED, false)) {
            bRegiCompleted = true;
            tabSelectedItemId(R.id.navigation_card);
        }
        // A link handed on while this screen is started gets no onStart, so it is read here.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            readUrlScheme();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        readUrlScheme();
    }

    /**
     * Acts only on VIEW intents whose data has both CustomerID and UUID query parameters. It
     * builds a throwaway User from them for getMemberInfo and leaves the stored user untouched.
     */
    private void readUrlScheme() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri urlScheme = intent.getData();
            if (urlScheme != null) {
                String customerId = urlScheme.getQueryParameter("CustomerID");
                String uuid = urlScheme.getQueryParameter("UUID");
                if (!AppUtil.isEmpty(customerId) && !AppUtil.isEmpty(uuid)) {
                    User user = new User();
                    user.setCustomerId(customerId);
                    user.setUuid(uuid);
                    getMemberInfo(user);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the progress dialog while the user's store and favorite lists reload,
        // then redraws the drawer rows.
        refreshData(true);
        mNavigationAdapter.notifyDataSetChanged();
        checkLotteryEntry();
        versionCheck();

        // Falls back to an empty uuid when there is no user or it has no uuid, so
        // sendPushCommonKey always gets a non-null string.
        String uuid = "";
        if (user!=null && user.getUuid() != null) {
            uuid = user.getUuid();
        }
        this.uuid = uuid;
        sendPushCommonKey(uuid);
        setCouponStateForUserType();
    }

    private String uuid;

    /**
     * Hands the saved push key to the push client. In the callback, if the stored pair differs
     * from the current uuid or key, the old pair is unregistered. The new pair is then always
     * registered. The key goes to preferences at once, while PushDao saves the pair only once the
     * register call gets a response.
     */
    public void sendPushCommonKey(final String uuid) {
        final NiftyPreference niftyPreference = new NiftyPreference(getApplicationContext());
        // プッシュ共通キーを送信する。
        mNCMB.sendPushCommonKey(new INiftyCloud.CallBack() {
            @Override
            public void didFailed() {
            }

            @Override
            public void didSendPushCommonKey(String pushCommonKey) {
                PushInfo pushInfo = PushDao.getInstance().load(getApplicationContext());
                // With no stored push info, or a stored pair missing either field, there is
                // nothing to unregister.
                if (pushInfo != null && pushInfo.getUuid() != null && pushInfo.getPushCommonKey() != null) {
                    if (!pushInfo.getUuid().equals(uuid) || !pushInfo.getPushCommonKey().equals(pushCommonKey)) {
                        PushInfo unregister = new PushInfo();
                        unregister.setUuid(pushInfo.getUuid());
                        unregister.setPushCommonKey(pushInfo.getPushCommonKey());
                        // call API to delete old uuid and pushcommon key
                        ApiClient.getInstance().pushUnregister(unregister).enqueue(new Callback<HashMap>() {
                            @Override
                            public void onResponse(Call<HashMap> call, Response<HashMap> response) { }

                            @Override
                            public void onFailure(Call<HashMap> call, Throwable t) { }
                        });
                    }
                }

                // call API to save new uuid and pushcommon key
                final PushInfo info = new PushInfo();
                info.setUuid(uuid);
                info.setPushCommonKey(pushCommonKey);
                niftyPreference.setPushCommonKey(pushCommonKey);
                ApiClient.getInstance().pushRegister(info).enqueue(new Callback<HashMap>() {
                    @Override
                    public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                        // onResponse fires for any HTTP status, so the pair is saved locally
                        // whenever the server answers at all.
                        PushDao.getInstance().save(MainActivity.this.getApplicationContext(), info);
                    }

                    @Override
                    public void onFailure(Call<HashMap> call, Throwable t) { }
                });
            }
        }, niftyPreference.getPushCommonKey());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by pending requests and restarts both image
        // counters from zero.
        dismissProgress();
        homeImageCount = 0;
        loadImageCount = 0;
    }

    /**
     * Scales the bar from the screen width. For a 1080 px screen: bar height 1080*85/375 = 244,
     * icon top padding 244*10/73 = 33, and container bottom margin -244*65/219 = -72 (integer
     * division truncates toward zero).
     */
    private void customizeBottomNavBar(BottomNavigationView bottomNav) {
        // フッターサイズを画面幅に合わせて可変させる。

        // 画面サイズ取得
        final int screenWidth = getScreenWidth();


        // バナー大きさ
        final int bannerHeight = screenWidth*85/375;

        // アイコン上部マージンを設定
        final  int svgTopMargin = bannerHeight*10/73;


        // コンテナ下部マージンを設定
        final  int margin = -1*(bannerHeight)*65/219;

        // The cast assumes the menu view is the BottomNavigationView's first child.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        bottomNav.setPadding(0, svgTopMargin, 0, 0);

        final FrameLayout frame = findViewById(R.id.container);
        RelativeLayout.LayoutParams paramFrame = (RelativeLayout.LayoutParams) frame.getLayoutParams();

        // The negative bottom margin lets the container run under the top part of the bar.
        paramFrame.setMargins(0, 0, 0, margin);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomNav.getLayoutParams();
        params.height = bannerHeight;
        bottomNav.setLayoutParams(params);

        // Index order follows the menu: 0 campaign, 1 coupon, 2 card, 3 flyer, 4 lottery. On a
        // 1080 px phone, a regular icon is 1080*37/320 = 124 wide and 124*78/88 = 109 tall.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final ImageView iconView = (ImageView) menuView.getChildAt(i).findViewById(R.id.icon);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
            int right = 0;
            int left = 0;
            int bottom = 0;

            bottom = (int) getResources().getDimension(R.dimen.bottom_bar_margin);
            // 画像のバッファ幅
            int buffer = (int) getResources().getDimension(R.dimen.bottom_bar_margin_buffer);
            // タブレットではない端末
            if (!AppUtil.isTablet(MainActivity.this)) {
                // 画像の幅の設定（幅320基準）
                layoutParams.width =  screenWidth*37/320;
                layoutParams.height = layoutParams.width*78 /88;
            }

            // 0: キャンペーン
            // 1: クーポン
            // 2: マイカード
            // 3: フライヤー
            // 4: ロッテリー

            if(i == 1) {
                // Coupon icon gains right margin: 1080*8/320 = 27 px on a 1080 px screen.
                right = screenWidth*8/320 + right;
            }else if(i == 2) {
                if (!AppUtil.isTablet(MainActivity.this)) {
                    // On phones the card icon is smaller and taller: 1080*30/320 = 101 wide and
                    // 101*72/68 = 106 tall.
                    layoutParams.width =  screenWidth*30/320;
                    layoutParams.height = layoutParams.width*72 /68;
                }

                // マイカード表示の調整
                bottom = svgTopMargin - buffer;
            }else if(i == 3) {
                // Flyer icon gains left margin: 1080*7/320 = 23 px on a 1080 px screen.
                left = screenWidth*7/320 + left;
            }
            // アイコンのマージンを設定
            layoutParams.setMargins(left,0,right, bottom);

            //アイコンのpadding 0
            iconView.setPadding(0, 0, 0, 0);

            // タブレット以外はアイコン自体のサイズを変える
            if (!AppUtil.isTablet(MainActivity.this)) {
                iconView.setLayoutParams(layoutParams);
            }

        }
    }

    private Button mStoreButton;

    /**
     * Applies the card-specific tint list when the card tab is chosen and the default list
     * otherwise. It then hides every underline, gives the card icon a fixed color filter when
     * another tab is chosen, and finally shows only the chosen tab's underline.
     */
    private void initializeAllMenuItemTintColor(MenuItem ibtn) {
        // カードタブ選択時は専用の色調を使用する。
        ColorStateList stateList = null;
        Menu menu = mBottomNavigation.getMenu();
        if (ibtn.getItemId() == R.id.navigation_card) {
            stateList = AppCompatResources.getColorStateList(this, R.color.navigation_item_selector_card);
            mBottomNavigation.setItemIconTintList(stateList);
        } else {
            // カードタブ以外の時、色はデフォルトの色を参照する。
            stateList = AppCompatResources.getColorStateList(this, R.color.navigation_item_selector);
            mBottomNavigation.setItemIconTintList(stateList);
        }

        for (int i = 0; i < menu.size(); i++) {
            // 下線を一旦非表示
            findViewById(bottomLineIds[i]).setVisibility(View.INVISIBLE);
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNavigation.getChildAt(0);

            // Index 2 is the card tab. The color filter is applied on top of the tint list set
            // above.
            if (ibtn.getItemId() != R.id.navigation_card && i == 2) {
                // 他のタブが選択されたとき、カードタブのアイコンに色を設定する。
                final ImageView iconView = (ImageView) menuView.getChildAt(i).findViewById(R.id.icon);
                iconView.setColorFilter(ContextCompat.getColor(this, R.color.splash_screen_color));

            }
        }

        // 選択されたボタンに下線を付ける。
        switch (ibtn.getItemId()) {
            case R.id.navigation_card:
                findViewById(R.id.line_card).setVisibility(View.VISIBLE);
                break;
            case R.id.navigation_campaign:
                findViewById(R.id.line_campaingn).setVisibility(View.VISIBLE);
                break;
            case R.id.navigation_coupon:
                findViewById(R.id.line_coupon).setVisibility(View.VISIBLE);
                break;
            case R.id.navigation_flyer:
                findViewById(R.id.line_flyer).setVisibility(View.VISIBLE);
                break;
            case R.id.navigation_lottery:
                findViewById(R.id.line_lottery).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Dims the coupon tab to 40% and disables it for guests; other users get it fully opaque and
     * enabled. Both follow the stored user's type on every resume.
     */
    private void setCouponStateForUserType() {
        setCouponAlphaForUserType();
        setCouponClickStateForUserType();
    }

    private void setCouponAlphaForUserType() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNavigation.getChildAt(0);
        // Child index 1 is the coupon tab in the menu order.
        final ImageView iconView = (ImageView) menuView.getChildAt(1).findViewById(R.id.icon);
        if (isUserGuestType()) {
            iconView.setAlpha(0.4f);
        } else {
            iconView.setAlpha(1.0f);
        }
    }

    private void setCouponClickStateForUserType() {
        MenuItem menuItem = mBottomNavigation.getMenu().findItem(R.id.navigation_coupon);
        if (isUserGuestType()) {
            // A disabled item can't be selected, so guests can't open the coupon tab.
            menuItem.setEnabled(false);
        } else {
            menuItem.setEnabled(true);
        }
    }

    /**
     * Index 4 is the lottery tab. Show adds the inflated badge only when none is attached, hide
     * removes it only when one is, so repeated calls with the same value do nothing.
     */
    public void changeLotteryIcon(boolean show) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNavigation.getChildAt(0);
        BottomNavigationItemView lotteryItem = (BottomNavigationItemView) menuView.getChildAt(4);
        if (mNotificationBadgeView == null && show) {
            mNotificationBadgeView = LayoutInflater.from(this)
                    .inflate(R.layout.view_notification_badge, menuView, false);
            lotteryItem.addView(mNotificationBadgeView);
        } else if (mNotificationBadgeView != null && !show) {
            lotteryItem.removeView(mNotificationBadgeView);
            mNotificationBadgeView = null;
        }
    }

    /**
     * With a null or empty title, the logo is shown instead of text. It always hides the my-store
     * button, so callers that want the button call showMyStoreBtn(true) afterwards, as
     * shouldDisplayHomeUp does.
     */
    public void setSupportActionBar(String title) {
        View actionBar = mToolbar.getChildAt(0);
        ImageView imageView = actionBar.findViewById(R.id.logo_image);
        TextView textView = actionBar.findViewById(R.id.title_text);
        if (title == null || title.isEmpty()) {
            imageView.setImageResource(R.drawable.logo_evergreen);
            textView.setText("");
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(title);
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }

        showMyStoreBtn(false);
    }

    /**
     * Set by fragments through isNestedChildFragmentShowing. shouldDisplayHomeUp resets it to
     * false whenever the back stack is empty.
     */
    private boolean mIsNestedChildFragmentShowing;

    public void isNestedChildFragmentShowing(boolean isShowing) {
        mIsNestedChildFragmentShowing = isShowing;
    }

    /**
     * Hides the button when asked to or for guests. Otherwise it shows it only on the campaign,
     * flyer and coupon tab roots with no nested child showing, and in every other case leaves the
     * visibility as it was.
     */
    public void showMyStoreBtn(boolean visible) {
        if (!visible || isUserGuestType()) {
            mStoreButton.setVisibility(View.GONE);
        } else {
            if (fragment instanceof NewsHomeFragment
             || fragment instanceof FlyerHomeFragment
             || fragment instanceof CouponHomeFragment) {
                if (!mIsNestedChildFragmentShowing) {
                    mStoreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks the flags in order of precedence: menu, then back, then cancel. If all three are
     * false, no visibility changes.
     */
    public void setToolbarMenuIcons(boolean isMenuIconEnabled, boolean isBackIconEnabled, boolean isCancelIconEnabled) {
        if (isMenuIconEnabled) {
            mMenuButton.setVisibility(View.VISIBLE);
            mMenuCloseButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
        } else if (isBackIconEnabled) {
            mMenuButton.setVisibility(View.GONE);
            mMenuCloseButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.VISIBLE);
        } else if (isCancelIconEnabled) {
            mMenuButton.setVisibility(View.GONE);
            mMenuCloseButton.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackStackChanged() {
        // Refreshes a coupon detail screen that becomes visible again after a pop before the
        // toolbar is updated.
        Fragment host = fragmentManager.findFragmentById(R.id.container);
        if (host instanceof CouponDetailFragment) {
            ((CouponDetailFragment) host).updateCouponItemStatus();
        }
        shouldDisplayHomeUp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_BOTTOM_MENU_ID, selectedBottomMenuId);
    }

    /**
     * Re-reads the container fragment into `fragment`. The menu icon shows with an empty stack and
     * the back arrow with a non-empty one, then the title follows the fragment type. The my-shop
     * and coin-history branches override the buttons with the close icon.
     */
    public void shouldDisplayHomeUp() {
        boolean canBack = fragmentManager.getBackStackEntryCount() > 0;
        fragment = fragmentManager.findFragmentById(R.id.container);

        if (canBack) {
                mMenuButton.setVisibility(View.GONE);
                mBackButton.setVisibility(View.VISIBLE);
                mMenuCloseButton.setVisibility(View.GONE);
        } else {
                mIsNestedChildFragmentShowing = false;
                mMenuButton.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.GONE);
                mMenuCloseButton.setVisibility(View.GONE);
        }

        if (fragment instanceof HomeFragment) {
            // Calls the fragment's onResume directly so it reruns when it becomes visible again,
            // then shows the logo instead of a title.
            fragment.onResume();
            setSupportActionBar("");
        } else if (fragment instanceof FlyerHomeFragment) {
            String menuCampaign = getResources().getString(R.string.title_fragment_flyer);
            setSupportActionBar(menuCampaign);
            showMyStoreBtn(true);
        } else if (fragment instanceof NewsHomeFragment) {
            String menuCampaign = getResources().getString(R.string.title_campaign);
            setSupportActionBar(menuCampaign);
            showMyStoreBtn(true);
        } else if (fragment instanceof CouponHomeFragment) {
            String menuCampaign = getResources().getString(R.string.title_fragment_coupon);
            setSupportActionBar(menuCampaign);
            showMyStoreBtn(true);
        } else if (fragment instanceof LotteryFragment) {
            String menuLottery = getResources().getString(R.string.title_fragment_lottery);
            setSupportActionBar(menuLottery);
        } else if (fragment instanceof StoreListFragment) {
            fragment.onResume();
            String menuStoreList = getResources().getString(R.string.title_fragment_store_list);
            setSupportActionBar(menuStoreList);
        } else if (fragment instanceof StoreDetailFragment) {
            String menuStoreDetail = getResources().getString(R.string.title_fragment_store);
            setSupportActionBar(menuStoreDetail);
        } else if (fragment instanceof LotteryResultFragment) {
            String menuCampaign = getResources().getString(R.string.title_lottery_entry);
            setSupportActionBar(menuCampaign);
        } else if (fragment instanceof MyShopFragment) {
            mMenuButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
            mMenuCloseButton.setVisibility(View.VISIBLE);
            fragment.onResume();
            String menuListMyStores = getResources().getString(R.string.menu_list_my_stores);
            setSupportActionBar(menuListMyStores);
        } else if (fragment instanceof CoinHistoryFragment) {
            mMenuButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
            mMenuCloseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        fragmentManager.popBackStack();
        return true;
    }

    public void sendTabView() {
        // With no reselection listener set, reselecting the current item reruns the selection
        // listener, which rebuilds that tab's fragment and clears the back stack.
        mBottomNavigation.setSelectedItemId(mBottomNavigation.getSelectedItemId());
    }
    public void sendHomeView() {
        tabSelectedItemId(R.id.navigation_card);
        mNavigationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnect() {
        // Records connectivity in the application object for other screens to read.
        application.setConnected(true);
    }

    @Override
    public void onDisconnect() {
        application.setConnected(false);
        Toast.makeText(this, getString(R.string.msgi00000008_w), Toast.LENGTH_SHORT).show();
    }

    // 戻るボタン押下時はドロワーを閉じるか、タブ表示へ戻す
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // On Back release: an open drawer is closed first. With an empty back stack and a screen
        // other than HomeFragment or LoginInputFragment, Back stays inside the tabs instead of
        // leaving the activity.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                } else {

                    Fragment f = fragmentManager.findFragmentById(R.id.container);
                    if(  fragmentManager.getBackStackEntryCount() == 0
                            && !(f instanceof HomeFragment)
                            && !(f instanceof LoginInputFragment) ) {

                        // After a drawer choice, activeItemId is a drawer id that differs from the
                        // selected tab, so only the current tab is rebuilt. A second Back then
                        // finds them equal and goes to the card tab.
                        if( activeItemId != mBottomNavigation.getSelectedItemId()){
                            // カレントのアイテム表示へ戻すだけ
                            sendTabView();
                        }else{
                            // ホームまで戻す
                            tabSelectedItemId(R.id.navigation_card);
                        }
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the stored user and lottery data and removes the badge. It then reloads `user` so
     * later reads see the cleared state, clears the application data and replaces the container
     * with the login confirmation screen.
     */
    public void logOut(){
        userDao.clear(getApplicationContext());
        LotteryDao.getInstance().clear(getApplicationContext());
        changeLotteryIcon(false);
        user = userDao.load(getApplicationContext());
        application.allCrear();
        fragment = LoginConfirmationFragment.newInstance(1);
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    public void showProgress() {
        // commitAllowingStateLoss lets this run from network callbacks even after the activity
        // state has been saved.
        if(mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(mProgressDialog, DIALOG_TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    public void dismissProgress() {
        // If dismiss throws, for instance once state is saved, the dialog is closed with
        // dismissAllowingStateLoss instead and the field is still cleared.
        try {
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows the dialog for a fixed time: 3 seconds becomes 3000 ms of sleep on a new thread, after
     * which the dismiss runs on the UI thread.
     */
    public void showProgress(final long seconds) {
        showProgress();
        final long milliSecond = seconds * 1000L;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(milliSecond);
                } catch(InterruptedException e){
                    Log.e("Runnable","InterruptedException");
                }
                //The dismiss is handed to the UI thread.
                runOnUiThread(MainActivity.this::dismissProgress);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Maps a push category status to a tab: 1 campaign, 2 coupon, 3 flyer. Any other status leaves
     * the screen as it is.
     */
    private void notificationChangeFragment(CategoryInfo info){
        switch (info.getStatus()){
            case 1:
                tabSelectedItemId(R.id.navigation_campaign);
                break;
            case 2:
                tabSelectedItemId(R.id.navigation_coupon);
                break;
            case 3:
                tabSelectedItemId(R.id.navigation_flyer);
                break;
        }
    }

    /**
     * Reloads the stored user and shares it with the application, and returns early, with no
     * dialog, when it has no uuid. Otherwise it loads the store and favorite lists in one call and
     * stores each in the application object.
     */
    public void refreshData(Boolean showDialog) {
        user = userDao.load(getApplicationContext());
        application.setUser(user);
        if (AppUtil.isEmpty(user.getUuid())) {
            return;
        }

        if (showDialog) {
            showProgress();
        }

        Observer<List<ApiDto>> googleArrayObserver = new Observer<List<ApiDto>>() {
            @Override
            public void onSubscribe(Disposable d) {
                System.out.println("onSubscribe(): " + d);
            }

            @Override
            public void onNext(List<ApiDto> list) {
                for (ApiDto dto : list) {
                        switch (dto.getType()) {
                            case FAVORITE:
                                FavoriteDto favoriteDto = (FavoriteDto)dto;
                                application.setFavoriteList(favoriteDto.getResult().getFavoriteList());
                                break;
                            case STORE:
                                StoreDto storeDto = (StoreDto)dto;
                                application.setStoreList(storeDto.getResult().getStoreList());
                                break;
                        }
                }
                // A login input screen is left for the card tab once the data has loaded.
                if (fragment != null && fragment instanceof LoginInputFragment) {
                    tabSelectedItemId(R.id.navigation_card);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof ConnectException) {
                    Toast.makeText(MainActivity.this, getString(R.string.msgi00000008_w), Toast.LENGTH_SHORT).show();
                }
                if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                    Toast.makeText(MainActivity.this, getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
                }
                if (e instanceof HttpException) {
                    Response response = ((HttpException) e).response();
                }
                dismissProgress();

            }

            @Override
            public void onComplete() {
                dismissProgress();
                try {
                    // Only intents opened from a push carry FROM_PUSH. A saved category then moves
                    // the user to the matching tab after loading.
                    if (getIntent().getBooleanExtra("FROM_PUSH", false)) {
                        NiftyPreference niftyPreference = new NiftyPreference(getApplicationContext());
                        if (niftyPreference.hasCategoryInfo()) {
                            notificationChangeFragment(niftyPreference.getCategoryInfo());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        AppRepository repository = new AppRepository(user);
        StoreBody storeBody = new StoreBody();
        storeBody.setUuid(user.getUuid());
        repository.setStoreBody(storeBody);
        repository.loadDataCompleted().subscribe(googleArrayObserver);
    }

    /**
     * Fetches member data for the user built from a VIEW link. A request error shows a toast, and
     * an auth error shows a toast and logs out. Otherwise the member's mail address goes into the
     * Login singleton and LoginDao, and a visible login screen is told to reload its login id.
     */
    private void getMemberInfo(User user) {
        AppUtil.showInternetStatus();
        showProgress();
        Observer<MemberDto> observer = new Observer<MemberDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                System.out.println("onSubscribe(): "+ d);
            }

            @Override
            public void onNext(MemberDto dto) {
                System.out.println("onNext():"+dto.getResult());
                switch (ApiDto.Status.toStatus(dto.getStatus())) {
                    case REQUEST_ERR:
                        Toast.makeText(MainActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        AppUtil.showInternetStatus();
                        return;
                    case AUTH_ERR:
                        Toast.makeText(MainActivity.this, getString(R.string.msgi02000002_e), Toast.LENGTH_SHORT).show();
                        logOut();
                        return;
                }

                Member member = dto.getResult();
                Login login = Login.getInstance();
                login.setEmailAddress(member.getEmailAddress());
                LoginDao loginDao = LoginDao.getInstance();
                loginDao.save(getApplicationContext(), login);
                if (fragment != null && fragment instanceof LoginInputFragment) {
                    ((LoginInputFragment) fragment).setLoginId();
                } else if (fragment instanceof LoginConfirmationFragment) {
                    ((LoginConfirmationFragment) fragment).setLoginId();
                }
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("onError(): "+e);

                if (e instanceof ConnectException) {
                }
                if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                }
                if (e instanceof retrofit2.HttpException) {
                    Response response = ((retrofit2.HttpException) e).response();
                }

                dismissProgress();
            }

            @Override
            public void onComplete() {
                System.out.println("onComplete()");
                dismissProgress();
            }
        };
        AppRepository repository = new AppRepository();
        repository.memberInfo(user).subscribe(observer);
    }

    /**
     * Selecting from code runs the bottom tab listener just as a tap does.
     */
    public void tabSelectedItemId(int itemId) {
        mBottomNavigation.setSelectedItemId(itemId);
    }

    /**
     * Each call runs a new version check in the background, and the result is handled on the UI
     * thread in onPostExecute.
     */
    public void versionCheck() {
        FileLoaderAsync loaderAsync = new FileLoaderAsync(this);
        loaderAsync.execute();
    }

    /**
     * Packs up to three dot-separated numbers as three-digit groups: "2.1" becomes "002001000",
     * which is 2001000. Missing parts count as 0, so the numbers compare in order.
     */
    private int convertCompareInteger(String comparedVersion) {
        String convertString = "";
        String[] value = comparedVersion.split("\\.");
        for (int i = 0; i < 3; i++) {
            convertString += String.format(Locale.US, "%03d", i < value.length ? Integer.parseInt(value[i]) : 0);
        }
        return Integer.valueOf(convertString);
    }

    /**
     * タイム計測時用プロパティ
     */
    public static final boolean TIME_MEASUREMENT_BUILD = false;

    /**
     * Called from imageLoaded once the expected number of images has arrived, with the elapsed
     * time from getPastTimeString.
     */
    public interface ImageDownloadedCallback {
        void completed(MainActivity activity, String time);
    }

    /**
     * Start of the current time measurement. TimeMeasurementResetListener sets it back to null.
     */
    public Date mStartDate;

    private int mExpectedImageCount = 0;
    private int mLoadedImageCount = 0;
    private ImageDownloadedCallback mImageDLCallback;


    /**
     * Starting a new measurement also drops the dialog reference, so appendTimeDialogMessage does
     * nothing until a dialog is set again.
     */
    public void setStartDate(Date date) {
        mStartDate = date;
        mTimeMeasurementDialog = null;
    }

    /**
     * Returns seconds since mStartDate with two decimals: 1500 ms elapsed gives "1.50". Returns
     * null when no start date is set.
     */
    public String getPastTimeString() {
        String timeStatus = null;
        if (mStartDate != null) {
            float pastTime = (new Date().getTime() - mStartDate.getTime()) / 1000.0f;
            timeStatus = String.format(Locale.getDefault(), "%.2f", pastTime);
        }
        return timeStatus;
    }

    public void setHomeImageCountUp(){
        homeImageCount += 1;
    }
    public void completeHomeImageLoad(){
        loadImageCount += 1;
    }

    /**
     * Resets the loaded counter, so each new expected count starts from zero.
     */
    public void setExpectedImageCount(int count, ImageDownloadedCallback callback) {
        mExpectedImageCount = count;
        mLoadedImageCount = 0;
        mImageDLCallback = callback;
    }
    /**
     * With 3 expected, only the third call fires the callback. Later calls overshoot the count and
     * don't fire it again, and an expected count of 0 never fires it.
     */
    public void imageLoaded() {

        mLoadedImageCount++;

        // 最後の画像DLを検知
        if (mExpectedImageCount > 0 && mLoadedImageCount == mExpectedImageCount) {
            if (mImageDLCallback != null) {
                mImageDLCallback.completed(this,getPastTimeString());
            }
        }
    }
    /**
     * Adds the message as a new line after the dialog's current text, and does nothing while no
     * dialog is set.
     */
    public void appendTimeDialogMessage(String message) {
        if( mTimeMeasurementDialog != null) {
            TextView windowMessage = mTimeMeasurementDialog.findViewById(android.R.id.message);
            String preMessage = "";
            if (windowMessage != null) {
                preMessage = windowMessage.getText().toString() + "\n";
            }
            message = preMessage + message;
            mTimeMeasurementDialog.setMessage(message);
        }
    }
    AlertDialog mTimeMeasurementDialog;
    public void showTimeMeasurementDialog(String message) {
    }

    /**
     * Reselects the card tab, which rebuilds HomeFragment, only when the container holds a
     * HomeFragment.
     */
    private void setDeviceBrightness(){
        Fragment host = fragmentManager.findFragmentById(R.id.container);
        if (host instanceof HomeFragment) {
            tabSelectedItemId(R.id.navigation_card);
        }
    }

    /**
     * Reads a version text file in the background and returns its "android" field. An empty result
     * stands for any failure. onPostExecute shows a non-cancelable update dialog when that version
     * is higher than the installed one.
     */
    public class FileLoaderAsync extends AsyncTask<String, Void, String> {

        private Activity mActivity;

        public FileLoaderAsync(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        protected String doInBackground(String... strings) {
            String status = "";
            try {
                // Same base system property and default as the web pages, with the version file
                // path appended.
                URL url = new URL(System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "app_version/version_info.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                reader.close();
                JSONObject json = new JSONObject(stringBuilder.toString());
                // A missing "android" key throws, and the catch leaves status as the empty string.
                status = json.getString("android");
            } catch (Exception e) {
            }
            return status;
        }

        @Override
        public void onPostExecute(String s) {
            // An empty string means the check failed, so no dialog is shown.
            if (s.isEmpty()) {
                return;
            }
            int converted = convertCompareInteger(s);
            int appVersion = convertCompareInteger(MyApplication.getVersionName(mActivity));
            // Example: server "2.1.0" gives 2001000 and installed "2.0.5" gives 2000005, so the
            // dialog is shown. Equal versions show nothing.
            if(converted > appVersion) {
                // Non-cancelable with a single button, so the only way out is the store link
                // followed by finishing this activity.
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dialog_title_store))
                        .setMessage(String.format(getString(R.string.dialog_message_store), s))
                        .setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = getPackageName();
                                try {
                                    // Tries the market scheme first and falls back to the web
                                    // store page when no app handles it.
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                }
                                mActivity.finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
