/*
 * Application object that sets up app-wide state at start: it records itself and its context in
 * static fields, reports and resets the stored screen-view count, sets notification icons and
 * registers a lifecycle counter. The counter tracks started versus stopped activities and keeps an
 * AppStatus that isForeground reads. It also holds the current user, favorites, stores and app
 * info for other screens. The static context must be set before any code here that reads it.
 */
package jp.co.welroro.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.nifcloud.mbaas.core.NCMBApplicationController;

import java.util.List;

import jp.co.welroro.R;
import jp.co.welroro.data.model.entity.AppInfo;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.util.FirebaseAnalyticsLog;
import jp.evvetro.android.PPSettingsManager;

/**
 * The base class comes from the mBaaS library, so its setup runs in super.onCreate before anything
 * below.
 */
public class MyApplication extends NCMBApplicationController {
  /**
   * Set only in onCreate; until then getContext throws a NullPointerException.
   */
  private static MyApplication sInstance;
  public static Context context;
  public static Context activityContext;
  private Boolean isConnected = false;
  private User user;
  private List<Favorite> favoriteList;
  private List<Store> storeList;
  private AppInfo appInfo;

  private AppStatus mAppStatus = AppStatus.FOREGROUND;


    public static synchronized Context getContext() {
      return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
      super.onCreate();
      sInstance = this;
      // Must be assigned before sendScreenViewCountLog and initAppInfo, both of which read this
      // static field.
      this.context = getApplicationContext();
      // Runs before the lifecycle callbacks are registered, so it reports only the count saved by
      // earlier launches.
      sendScreenViewCountLog();
      registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
      setNotificationImage();
    }

    private void setNotificationImage() {
      PPSettingsManager.setNotificationLargeIcon(getApplicationContext(), R.mipmap.ic_launcher);

      PPSettingsManager.setNotificationSmallIcon(getApplicationContext(), R.drawable.icon_notification);
    }

    /**
     * Send Number Of Screen View
     */
    private void sendScreenViewCountLog() {
      // Reads the stored count, defaulting to 0 on first run. It sends that count, then passes 0
      // with the same preferences to initializeScreenViewCount, so each launch reports the views
      // saved since the previous one.
      SharedPreferences sharedPref = context.getSharedPreferences("FIREBASE_LOG", Context.MODE_PRIVATE);
      int countValue = sharedPref.getInt("_pref_screen_count", 0);
      FirebaseAnalyticsLog.getInstance().sendTotalScreenViewLogEvent(context, countValue);
      FirebaseAnalyticsLog.initializeScreenViewCount(0, sharedPref);
    }

    @Override
    protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // Must follow super.attachBaseContext so the base context exists before extra dex files are
      // loaded.
      MultiDex.install(this);
    }
    //========== CONNECTION CONTROL ==================================================================
    public Boolean getConnected() {
        return isConnected;
    }

    public void setConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

  public User getUser_2() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public List<Favorite> getFavoriteList() {
    return favoriteList;
  }

  public void setFavoriteList(List<Favorite> favoriteList) {
    this.favoriteList = favoriteList;
  }

  public List<Store> getStoreList() {
    return storeList;
  }

  public void setStoreList(List<Store> storeList) {
    this.storeList = storeList;
  }

  public AppInfo getAppInfo() {
    return appInfo;
  }

  public void setAppInfo(AppInfo appInfo) {
    this.appInfo = appInfo;
  }

  /**
   * Clears user, favorites and stores only; appInfo and the connected flag keep their values.
   */
  public void allCrear() {
    this.user = null;
    this.favoriteList = null;
    this.storeList = null;
  }

  public AppStatus getAppStatus() {
    return mAppStatus;
  }

  public boolean isForeground() {
    // True for every status except BACKGROUND. For example RETURNED_TO_BACKGROUND has ordinal 3,
    // which is greater than 0, so it counts as foreground.
    return mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
  }

  public class MyActivityLifecycleCallbacks
    implements Application.ActivityLifecycleCallbacks {
      /**
       * Started minus stopped activities; a value of 0 means none is visible.
       */
      private int running = 0;
      @Override
      public void onActivityStarted(Activity activity) {
        ++running;
        // Going from 0 to 1 means the app just came forward. A second start while one activity is
        // still started (1 to 2 during a switch) sets FOREGROUND.
        if (running == 1) {
          mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
        } else if (running == 0) {
          mAppStatus = AppStatus.RETURNED_TO_BACKGROUND;
        } else if(running > 1){
          mAppStatus = AppStatus.FOREGROUND;
        }
      }



    @Override
    public void onActivityStopped(Activity activity) {
      --running;
      // Only the stop that brings the count to 0 sets BACKGROUND; stops that leave other
      // activities started change nothing.
      if(running == 0){
        mAppStatus = AppStatus.BACKGROUND;
      }
    }



    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
  }

  /**
   * isForeground compares ordinals, so reordering these constants changes its answer.
   */
  public enum AppStatus{
    BACKGROUND,                // 0
    RETURNED_TO_FOREGROUND,    // 1
    FOREGROUND,                // 2
    RETURNED_TO_BACKGROUND     // 3
  }

  //==========================================================================================================

  /**
   * Setup AppInfo
   */
  public void initAppInfo() {
    AppInfo data = new AppInfo();
    data.setAppName(context.getString(R.string.app_name));
    data.setCustomer(context.getString(R.string.customer_name));
    data.setBundleId(getPackageName());
    data.setAppVer(MyApplication.getVersionName(context));
    // The integer version code is stored as text, for example 12 becomes "12".
    data.setBuildNo(String.valueOf(MyApplication.getVersionCode(context)));
    data.setOsVer(Build.VERSION.RELEASE);
    data.setHardwareInfoModel(Build.MODEL);
    data.setOs("Android");
    this.setAppInfo(data);
  }

  /**
   * Returns "" if the package lookup fails.
   */
  public static String getVersionName(Context context) {
    PackageManager manager = context.getPackageManager();
    String name = "";
    try {
        name = manager.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    return name;
  }

  /**
   * get versionCode of application
   */
  public static int getVersionCode(Context context) {
    PackageManager manager = context.getPackageManager();
    int code = 0;
    try {
        code = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    return code;
  }
}
