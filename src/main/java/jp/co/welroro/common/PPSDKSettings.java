/*
 * Starts the SDK service from an activity, writing a debug line first and passing the fixed app id
 * and the listener instance obtained for the application context.
 */
package jp.co.welroro.common;

import android.app.Activity;

import jp.co.welroro.listener.PPSDKListener;
import jp.co.welroro.util.PPSDKLog;
import jp.evvetro.android.PPSDKManager;

public class PPSDKSettings {
  private static final String PP_APP_ID = "YOUR_PP_APP_ID";

  public static void startPpsdkService(Activity activity) {
    PPSDKLog.d("PPSDK Start.");
    //アプリ開始時にプロファイルパスポートSDKサービス停止状態から開始状態へ遷移
    PPSDKManager.serviceStartWithAppId(activity, PP_APP_ID, PPSDKListener.getInstance(activity.getApplicationContext()));
  }
}
