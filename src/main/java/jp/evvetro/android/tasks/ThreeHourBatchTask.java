/*
 * Runs as a periodic task that keeps the stored detection state for geo areas, beacons and WiFi in
 * step with what the device can currently detect. Each run records its time and reads the current
 * capabilities and the stored detecting flags. Where they differ, it sends a delete or re-add
 * request through AreaManager and updates the flag. It then may ask IdentityManager to resolve the
 * device id, posts a delayed broadcast on the geo-area thread, and restarts location when geo
 * detection is off.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.Date;

import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.util.LocationUtil;

/**
 * <pre>
 * [処理概要]
 *         ・3時間ごとに各種情報を補正する
 * </pre>
 * 
 *
 */
public class ThreeHourBatchTask extends BaseTask implements Serializable {

  /**
   * <pre>
   * [処理概要]
   *         ・シリアル値
   * </pre>
   *
   */
  private static final long serialVersionUID = 8531245739641223373L;

  /**
   * <pre>
   * [処理概要]
   *         ・コンストラクタ
   * </pre>
   *
   */
  public ThreeHourBatchTask() {

  }

  /**
   * <pre>
   * [処理概要]
   *         ・ディレイ時間を表す{@link long} を取得する
   * </pre>
   * 
   * @param context「{@link Context} コンテキスト
   * @return ディレイ時間{@link long}
   *
   */
  @Override
  public final long getDelay(Context context) {

    // 10800000 ms = 3 × 60 × 60 × 1000, that is three hours before the first run.
    return 10800000L;
  }

  /**
   * <pre>
   * [処理概要]
   *         ・タスクキーをを表す{@link String} を取得する
   * </pre>
   * 
   * @return タスクキー
   *
   */
  @Override
  public final String getTaskKey() {

    // TaskScheduler uses this key as the schedule key, and ScheduleInfo equality compares only the
    // key, so scheduling this task again replaces its earlier entry instead of adding a second
    // one.
    return "prepare.three.hour.batch.task";
  }

  /**
   * <pre>
   * [処理概要]
   *         ・処理間隔をを表す{@link long} を取得する
   * </pre>
   * 
   * @return 処理間隔
   *
   */
  @Override
  public final long getIntervalMillis() {

    // 10860000 ms = 10800000 + 60000, that is 3 h 1 min, so the gap between runs is one minute
    // longer than the initial delay.
    return 10860000L;
  }

  /**
   * <pre>
   * [処理概要]
   *         ・バックグラウンドで行う処理を実装する
   * </pre>
   * 
   * @param context {@link Context} コンテキスト
   * @return 処理結果{@link int}
   *
   */
  @Override
  public final int run(final Context context) {

    // The run time is saved under "batch.three.hour" before any of the checks below.
    BatchAlarmSetter.saveExecuteTime(context, "batch.three.hour", new Date().getTime());

    // 各検知可能有無を確認する
    boolean[] per = DeviceUtil.getConnectivityStates(context);
    // The array is read by position: index 0 is geo, 1 is beacon and 2 is WiFi.
    boolean canDetectGeo = per[0];
    boolean canDetectBeacon = per[1];
    boolean canDetectWifi = per[2];

    StringBuilder b = new StringBuilder();
    b.append("[PPThreeHourBatchTask][checkPermissions] ");
    b.append("各検知可能有無 ジオ:").append(canDetectGeo);
    b.append(", ビーコン:").append(canDetectBeacon);
    b.append(", WiFi:").append(canDetectWifi);

    // These flags are the previously stored detecting state; each block below compares them with
    // the current capability to find a transition.
    boolean isCanDetectGeo = AppStateUtil.isGeoAreaDetecting(context);
    boolean isCanDetectBeacon = AppStateUtil.isBeaconDetecting(context);
    boolean isCanDetectWifi = AppStateUtil.isWifiDetecting(context);

    b = new StringBuilder();
    b.append("[PPThreeHourBatchTask][checkPermissions] ");
    b.append("現在の各検知状態 ジオ:").append(isCanDetectGeo);
    b.append(", ビーコン:").append(isCanDetectBeacon);
    b.append(", WiFi:").append(isCanDetectWifi);

    // Transitions from detecting to not detectable are handled unconditionally, unlike the
    // opposite transitions below.
    if (!canDetectGeo && isCanDetectGeo) {
      // ジオエリアが有効から無効になった
      AreaManager.getInstance().sendDeletedGeoAreaInfo(context);
      // ジオエリア無効設定
      AppStateUtil.setGeoAreaDisabled(context, true);
    }

    if (!canDetectBeacon && isCanDetectBeacon) {
      // ビーコンが有効から無効になった
      AreaManager.getInstance().sendDeletedBeaconInfo(context);
      // ビーコン無効
      AppStateUtil.setBeaconDisabled(context, true);
    }

    if (!canDetectWifi && isCanDetectWifi) {
      // WiFiが有効から無効になった
      AreaManager.getInstance().sendDeletedWifiInfo(context);
      // WiFi無効
      AppStateUtil.setWifiDisabled(context, true);
    }

    if (canDetectGeo && !isCanDetectGeo) {
      // ジオエリアが無効から有効になった
      // ジオエリアが無効から有効になって且つNegative offフラグが true の場合
      boolean isNOff = PrefsStore.getBoolean(context,
          "pp_permission_data",
          "pp_negative_off_geoarea_flag");
      // When the negative-off flag is false, the stored state stays disabled, so the same
      // transition is seen again and rechecked on the next run.
      if (isNOff) {
        // ジオエリアを再申請して再登録する
        AreaManager.getInstance().sendGeoAreaAddGeofenceRequest(context);
        // ジオエリア有効設定
        AppStateUtil.setGeoAreaDisabled(context, false);
      }
    }

    if (canDetectBeacon && !isCanDetectBeacon) {
      // ビーコンが無効から有効になった
      // ビーコンが無効から有効になって且つNegative offフラグが true の場合
      boolean isNOff = PrefsStore.getBoolean(context,
          "pp_permission_data",
          "pp_negative_off_beacon_flag");
      if (isNOff) {

        // ビーコンを再申請して再登録する
        AreaManager.getInstance().sendBeaconAddRequest(context);
        // ビーコン有効設定
        AppStateUtil.setBeaconDisabled(context, false);
      }
    }

    if (canDetectWifi && !isCanDetectWifi) {
      // WiFiが無効から有効になった
      // WiFiが無効から有効になって且つNegative offフラグが true の場合
      boolean isNOff = PrefsStore.getBoolean(context,
          "pp_permission_data",
          "pp_negative_off_wifi_flag");
      if (isNOff) {

        // WiFiを再申請して再登録する
        AreaManager.getInstance().sendWiFiAddRequest(context);
        // WiFi有効設定
        AppStateUtil.setWifiDisabled(context, false);
      }
    }

    // The device id is only resolved on API 23 or later with write-storage permission; on older
    // versions nothing happens here even if storage is not synced.
    if (!AppStateUtil.isStorageSynced(context)) {
      // ストレージ補完処理
      // Write External Storage パーミッション取得の確認
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          // Identityに対してストレージ保存処理を依頼する
          IdentityManager imanager = IdentityManager
              .getInstance(context);
          imanager.resolveDeviceId();
        }
      }
    }

    HandlerThreadManager threadMgr = HandlerThreadManager.getInstance(
            context);
    threadMgr.runOnGeoAreaThread(new Runnable() {
      @Override
      public void run() {
        HandlerThread geoAreaThread = HandlerThreadManager.getInstance(
                                          context).getGeoAreaThread();
        Handler geoHandler = new Handler(geoAreaThread.getLooper());
        // The broadcast is posted 5000 ms later on the geo-area thread's looper, so it never runs
        // on the caller's thread.
        geoHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // Broadcastで Google ProductId 解決を行う
            Intent intent = Utils
                                .createIntent(Constants.ACTION_REGISTER_GOOGLE_PRODUCT_ID);
            context.sendBroadcast(intent);
          }
        }, 5000);
      }
    });

    // ジオエリア停止判定・再起動
    if (!AppStateUtil.isGeoAreaDetecting(context)) {
      // The stored state is read again here, after the blocks above may have changed it.
      LocationUtil.restartLocation(context);
    }

    // The result is 0 on every path that returns normally.
    return 0;
  }
}
