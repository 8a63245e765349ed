/*
 * Schedules push token synchronisation on the notification thread. refreshPushToken saves the
 * token from PushUtil.getFcmToken and sends a TokenSyncTask only when the token is non-empty and
 * differs from the stored one. forceRefreshPushToken always saves the token and sends the sync.
 * Both skip unregistered apps, except that forceRefreshPushToken with isCheck true skips that
 * check. refreshPushToken also skips opted-out apps, and every exception inside the tasks is
 * swallowed.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.IdStorage;
import jp.evvetro.android.obfuscated.request.TokenSyncTask;
import jp.evvetro.android.tasks.HandlerThreadManager;

public final class PushTokenUpdater {
    /** <p>状態に変化があった場合のみプッシュトークンを更新する</p>
     * @param context アプリケーションコンテキスト
     */
    public static void refreshPushToken(final Context context) {
        // プッシュトークン更新
        Runnable syncPushToken = new Runnable() {
            @Override
            public void run() {
                try {
                    // 離脱チェック
                    if (AppStateUtil.isOptedOut(context)) {
                        return;
                    }

                    // 未登録
                    if (!AppStateUtil.isRegistered(context)) {
                        return;
                    }

                    boolean isExecuteUpdate = false;

                    // getFcmToken returns null when FCM is disabled, token fetching is skipped,
                    // the device is offline or the app is unregistered, so none of those cases
                    // triggers an update.
                    String fcmTokenStr = PushUtil.getFcmToken(context);
                    // 端末に保存された古いplatform_token取得
                    String logged_token = IdStorage.getPushToken(context);

                    // True when no token is stored yet and a fresh one was obtained. An empty
                    // fresh value keeps the stored token as it is.
                    if (TextUtils.isEmpty(logged_token) && !TextUtils.isEmpty(fcmTokenStr)) {
                        // 端末保存値と、今回の値が異なっていたら更新フラグにtrue
                        isExecuteUpdate = true;
                        IdStorage.savePushToken(context, fcmTokenStr);
                    } else if (!TextUtils.isEmpty(fcmTokenStr) && !fcmTokenStr.equals(logged_token)) {
                        // 端末保存値と、今回の値が異なっていたら更新フラグにtrue
                        isExecuteUpdate = true;
                        IdStorage.savePushToken(context, fcmTokenStr);
                    }

                    // 端末保存値と、今回の値が異なっていたら更新する
                    if (isExecuteUpdate) {
                        // 更新
                        TokenSyncTask sync = new TokenSyncTask(context);
                        // The token is stored before the sync request is sent.
                        sync.send();
                    }
                } catch (Exception e) {
                    // local error
                }
            }
        };
        // Returns at once; the checks and the network call run later on the notification thread.
        HandlerThreadManager.getInstance(context).runOnNotificationThread(syncPushToken);
    }

    /**
     * <p>状態に関わらずプッシュトークンを更新する</p>
     * @param context アプリケーションコンテキスト
     * @param isCheck 登録状態を確認せずに更新する場合=<b>true</b>, 登録済みの場合のみ更新する場合=<b>false</b>
     */
    public static void forceRefreshPushToken(final Context context, final boolean isCheck) {
        // プッシュトークン更新
        Runnable syncPushToken = new Runnable() {
            @Override
            public void run() {
                try {
                    // 未登録
                    if (!isCheck) {
                        if (!AppStateUtil.isRegistered(context)) {
                            return;
                        }
                    }
                    // 端末保存する
                    IdStorage.savePushToken(context, PushUtil.getFcmToken(context));
                    // 更新
                    TokenSyncTask sync = new TokenSyncTask(context);
                    // The value saved just before this is whatever getFcmToken returned, which may
                    // be null, and the sync is sent regardless.
                    sync.send();
                } catch (Exception e) {
                    // local error
                }
            }
        };
        HandlerThreadManager.getInstance(context).runOnNotificationThread(syncPushToken);
    }
}
