/*
 * Sends upstream FCM requests of three kinds, tracks each until its response arrives, and turns
 * incoming data messages into work on handler threads. Each send stores a pending entry keyed by a
 * random message ID and starts a three-second timer. The timer's checker resends an entry after
 * ten seconds, at most twice, under a fresh ID. onMessageReceived reassembles paged responses by
 * message ID, matches them to pending entries and dispatches them by request type. serverPush and
 * insidePush messages are deduplicated within sixty seconds. The send methods, onMessageReceived
 * and the checker all lock the one shared instance, which guards both maps.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.constants.SenderIdProvider;
import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.obfuscated.firebase.SdkInstanceProvider;
import jp.evvetro.android.obfuscated.push.ServerPushHandler;
import jp.evvetro.android.obfuscated.geosession.InsidePushLocationManager;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.prefs.IdStorage;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.LocationUtil;
import jp.evvetro.android.obfuscated.util.PushTokenUpdater;

import org.json.JSONObject;

/**
 *
 * FCM通信クラス.
 */
public final class FcmManager {

    /**
     * 自身の参照保持.
     */
    private static FcmManager instance;
    /**
     * Guards creation of the single instance; getInstance is also static synchronized, so both
     * locks are taken there, and instance methods hold neither.
     */
    private static final Object lock = new Object();

    /**
     * Replaced on every getInstance call, so the most recent caller's context is the one used by
     * sends, retries and dispatched work.
     */
    private Context context;

    /**
     * Non-null only while a check is scheduled; startTimer and stopTimer use it as the running
     * flag.
     */
    private Timer timer;

    /**
     * Upstream destination for every send and retry: the sender ID followed by the FCM upstream
     * domain.
     */
    private static final String senderId = SenderIdProvider.getSenderId() + "@gcm.googleapis.com";
    /**
     * Incoming messages are accepted when their sender equals the sender ID or starts with this
     * topic prefix, e.g. "/topics/<id>_news".
     */
    private static final String topicPrefix = "/topics/" + SenderIdProvider.getSenderId() + "_";

    /**
     * Receive time per dedup key for serverPush and insidePush; created on the first
     * addNotifiedEntry and capped at 100 keys.
     */
    private BoundedLinkedMap<String, Long> notifiedMap;
    /**
     * Dedup window in milliseconds: a repeat key arriving within 60 seconds after the last
     * accepted one is dropped.
     */
    private static final long notificationTimeout = 60000;

    /**
     * リクエストデータ.
     */
    protected HashMap<String, HashMap<String, Object>> pendingRequests = new HashMap<String, HashMap<String, Object>>();

    /**
     * 連結前データ.
     */
    protected HashMap<String, HashMap<Integer, String>> partialResponses = new HashMap<String, HashMap<Integer, String>>();

    /**
     * Task currently scheduled on timer; cleared together with it.
     */
    private TimeoutChecker timeoutChecker = null;

    /**
     * Only reached through getInstance; the maps start empty, so a new instance has no pending
     * requests or partial pages.
     */
    private FcmManager(Context con) {
        context = con;

        pendingRequests = new HashMap<String, HashMap<String, Object>>();
        partialResponses = new HashMap<String, HashMap<Integer, String>>();
    }

    /**
     * ランダムな文字列を生成.
     *
     * @param length 未使用（常に32文字を生成する）
     * @return ランダム文字列
     */
    private static String generateRequestId(int length) {

        StringBuilder sb = new StringBuilder();

        // Draws each of 32 characters independently from the 36-character alphabet, with
        // nextInt(36) covering every index, so IDs are 32 characters whatever the argument.
        for (int i = 0; i < 32; i++) {
            String key = "0123456789abcdefghi"
                    + "zklmnopqrstuvwxyz";
            SecureRandom rnd = new SecureRandom();
            int ndx = rnd.nextInt(36);
            sb.append(key.substring(ndx, ndx + 1));
        }

        return sb.toString();
    }

    /**
     * 自身のインスタンスを取得.
     *
     * @param con コンテキスト
     * @return 自身インスタンス
     */
    public static synchronized FcmManager getInstance(Context con) {
        // The first call builds the instance; later calls only swap in the new context, so pending
        // requests and partial pages survive across callers.
        synchronized (lock) {
            if (instance == null) {
                instance = new FcmManager(con);
            } else {
                instance.context = con;
            }
            return instance;
        }
    }

    /**
     * 通知済通知の判定.
     *
     * 引数notifiedKeyが通知済み通知Mapのキーに存在し、通知受信時間が前回通知時間 + 60秒以内の場合、通知済みの通知とみなす。→ falseを返却する。
     *
     * @param notifiedKey 通知済みキー
     * @param time   通知受信時間 (unix time)
     *
     * @return true : 非通知済 false : 通知済
     */
    private boolean isNotNotified(String notifiedKey, long time) {

        StringBuilder logInfo = new StringBuilder();

        logInfo.append("[PPFcmManager][judgeNotifiedNotification]");
        logInfo.append(" notifiedKey : ").append(notifiedKey);
        logInfo.append(", 通知受信時間 : ").append(DateFormatter.format(time, "yyyy/MM/dd HH:mm:ss.SSS"));

        // With no map yet nothing has been recorded, so every key counts as new.
        if (null != notifiedMap) {
            // MAPにキーが存在する場合、前回通知時間と比較する
            if (notifiedMap.containsKey(notifiedKey)) {

                // 判定処理
                // 前回通知時間取得
                long lastTime = (long) notifiedMap.get(notifiedKey);

                StringBuilder addLogInfo = new StringBuilder();

                addLogInfo.append("[PPFcmManager][judgeNotifiedNotification]");
                addLogInfo.append(" 前回通知時間 : ")
                        .append(DateFormatter.format(lastTime, "yyyy/MM/dd HH:mm:ss.SSS"));

                // A duplicate only when the new time falls in [lastTime, lastTime + 60000): with
                // lastTime 1,000,000 a time of 1,059,999 is dropped and 1,060,000 passes. A time
                // earlier than lastTime also passes.
                if (time < (lastTime + notificationTimeout) && time >= lastTime) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 通知済み通知の登録.
     *
     * @param notifiedKey 通知済みキー
     * @param time   通知受信時間
     */
    private void addNotifiedEntry(String notifiedKey, long time) {

        StringBuilder logInfo = new StringBuilder();
        logInfo.append("[PPFcmManager][addNotifiedMapList]");
        logInfo.append(" notifiedKey : ").append(notifiedKey);
        logInfo.append(", 通知受信時間 : ").append(DateFormatter.format(time, "yyyy/MM/dd HH:mm:ss.SSS"));

        // Built lazily; its only writer is addNotifiedEntry, called from the synchronized
        // onMessageReceived.
        if (null == notifiedMap) {
            notifiedMap = new BoundedLinkedMap<String, Long>();
        }

        // 通知済みキーと通知受信時間をMAPに追加
        notifiedMap.put(notifiedKey, time);
    }

    /**
     * インナークラス.
     *
     * 要素数の上限を持つLinkedHashMap
     *
     */
    private final class BoundedLinkedMap<K, V> extends LinkedHashMap<K, V> {

        /**
         * LinkedHashMap calls this after each put; returning true once size exceeds 100 drops the
         * entry inserted earliest, so the 101st distinct key evicts the first. Updating an
         * existing key keeps its original position, so eviction follows first insertion, not last
         * use.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // 100件を超えた場合に最古のキーを削除する
            return size() > 100;
        }
    }

    /**
     * インナークラス.
     *
     * タイムアウトチェック用のタイマー
     */
    private static final class TimeoutChecker extends TimerTask {

        /**
         * Outer instance whose maps and timer this task reads and changes; run locks on it.
         */
        private FcmManager manager;

        TimeoutChecker(FcmManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Holds the same monitor as the synchronized send and receive methods, so no response
            // is handled while entries are being retried or removed.
            synchronized (manager) {

            if (0 < manager.pendingRequests.size()) {
                // Iterates over a copy of the keys because entries are removed and re-added under
                // new IDs inside the loop; the new IDs are not in the copy, so a resent entry is
                // not checked again in the same pass.
                List<String> keys = new ArrayList<String>(manager.pendingRequests.keySet());

                for (String messageId : keys) {

                    // Skips keys removed earlier in this pass.
                    if (manager.pendingRequests.containsKey(messageId)) {

                        HashMap<String, Object> messageData = manager.pendingRequests.get(messageId);

                        Date nowDate = new Date();
                        Date messageSendDate = (Date) messageData.get("timestamp");
                        long diff = nowDate.getTime() - messageSendDate.getTime();
                        long diffSec = (diff / 1000);

                        // diffSec above 9 means at least 10 whole seconds have passed, matching
                        // the TTL of 10 on each message; with checks every three seconds a request
                        // waits about 10 to 13 seconds before action.
                        if (9 < diffSec) {
                            // タイムアウトしたメッセージを処理
                            int cnt = (int) messageData.get("sendCount");

                            // The old ID is dropped whether the request is resent or abandoned, so
                            // a late response to it no longer finds a pending entry and is not
                            // dispatched.
                            manager.pendingRequests.remove(messageId);
                            manager.partialResponses.remove(messageId);

                            // sendCount counts resends: 0 and 1 lead to another send and 2
                            // abandons the request, so each request is sent at most three times.
                            // An abandoned request produces no callback.
                            if (2 <= cnt) {
                                // ２回リトライ済の場合、次処理
                                StringBuilder log = new StringBuilder();
                                log.append("[PPFcmManager]タイムアウトMessageID:").append(messageId);

                                // Stops the timer once nothing is pending; the break ends the pass
                                // because no entries remain.
                                if (0 == manager.pendingRequests.size()) {
                                    manager.stopTimer();
                                    break;
                                }
                            } else {
                                // リトライ処理
                                cnt++;

                                Date now = new Date();

                                // FCMサーバにメッセージを送信する
                                SdkInstanceProvider.getInstance().initFirebase(manager.context);
                                FirebaseMessaging fcm = FirebaseMessaging.getInstance();

                                // Each resend gets a fresh ID, so only a response carrying this
                                // new ID will match.
                                messageId = generateRequestId(32);
                                // Type and parameters are copied from the previous message, so the
                                // resend carries the same request.
                                RemoteMessage bf = (RemoteMessage) messageData.get("requestMessage");

                                String requestParams = bf.getData().get("request_params");
                                String requestType = bf.getData().get("request_type");

                                RemoteMessage msg = new RemoteMessage.Builder(senderId)
                                        .setMessageId(messageId)
                                        .addData("request_params", requestParams)
                                        .addData("request_type", requestType)
                                        .setTtl(10)
                                        .build();

                                fcm.send(msg);

                                // The same data map is reused, keeping extras such as rssi or
                                // tagInfo, and is stored under the new ID with a new send time and
                                // count.
                                messageData.put("timestamp", now);
                                messageData.put("sendCount", cnt);
                                messageData.put("requestMessage", msg);

                                manager.pendingRequests.put(messageId, messageData);
                            }
                        }
                    }
                }
            }
            }
        }
    }

    /**
     * タイマー停止.
     *
     */
    private void stopTimer() {
        // Cancelling ends the timer's thread; a later startTimer builds a new Timer and task
        // because a cancelled Timer cannot be scheduled again.
        if (null != timer) {
            timer.cancel();
            timer = null;
            timeoutChecker = null;
        }
    }

    /**
     * タイマー開始.
     *
     */
    private void startTimer() {

        // Does nothing while a timer already runs, so each send adds its entry without creating
        // extra timers.
        if (null == timer) {
            timeoutChecker = new TimeoutChecker(this);

            // Daemon thread, so a scheduled check does not keep the process alive; the first check
            // runs immediately, then every 3000 ms.
            timer = new Timer(true);

            // 3秒おきにタイムアウトチェック
            timer.schedule(timeoutChecker, 0, 3000);
        }
    }

    /**
     * プッシュト―クンの削除、解除.
     *
     */
    public void unregister() {

        // プッシュトークンを無効にする
        try {

            // Deletes the token for this sender ID with scope "FCM"; the stored token is cleared
            // only when deletion succeeds, since an IOException skips the save.
            String senderId = SenderIdProvider.getSenderId();

            FirebaseInstanceId.getInstance(SdkInstanceProvider.getInstance().getFirebaseApp(context)).deleteToken(senderId, "FCM");

            // 設定値を削除する
            IdStorage.saveFcmToken(context, null);

        } catch (IOException e) {
        }
    }

    /**
     * Push通知受信処理.
     *
     * @param message プッシュ通知Messageデータ
     */
    public synchronized void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();

        // Debug path: when the debug flag is on, the raw data plus sender and receive time go out
        // as a JSON broadcast limited to this app's package. Any failure there is ignored and
        // processing continues.
        if (null != context) {

            if (AppMetaFlags.isDebugGeoArea(context)) {
                if (null != message) {
                    try {
                        JSONObject obj = null;

                        if (null != message.getData()) {
                            obj = new JSONObject(message.getData());
                        } else {
                            obj = new JSONObject();
                        }

                        obj.put("SenderID", message.getFrom());
                        obj.put("FCM_Receive_Time",
                                DateFormatter.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss.SSS"));

                        Intent intent = new Intent();
                        intent.setAction("jp.evvetro.location.android.PP_INSIDE_PUSH_ACTION");
                        intent.putExtra("pp_inside_fcm_data", obj.toString());
                        intent.setPackage(context.getPackageName());

                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // プッシュONの状態か判定する
        if (AppStateUtil.isPushDisabled(context)) {
            return;
        }

        // Messages are dropped when pushes are off or before initialization; a response dropped
        // here leaves its pending request to be retried by the checker.
        if (!AppStateUtil.isInitialized(context)) {
            return;
        }

        // 事前チェック
        if (TextUtils.isEmpty(from) || (!from.equals(SenderIdProvider.getSenderId()) && !from.startsWith(topicPrefix))) {
            return;
        }

        // Request types whose responses come back paged and are matched to pending requests; other
        // types are handled further down.
        String[] checkRequestType = {"noticeList", "beaconAuth", "userInfo"};

        // 複数ページデータの場合対応
        if (message.getData().size() > 0) {

            Map<String, String> messageData = message.getData();

            String requestType = messageData.get("request_type");
            String messageId = messageData.get("message_id");

            // message_id must be present; it is the ID under which the matching send or resend
            // stored its pending entry.
            if (messageId != null && requestType != null && ArrayUtils.contains(checkRequestType, requestType)) {

                // 分割読込み対応
                String[] separated = CoordinateParser.split(messageData.get("response_page"), "-");

                // response_page has the form "max-current", e.g. "3-2" is page 2 of 3; any other
                // shape does nothing, and a non-numeric part returns early.
                if (null != separated && 2 == separated.length) {
                    int currentPage = 0;
                    int max = 0;

                    try {
                        max = Integer.parseInt(separated[0]);
                        currentPage = Integer.parseInt(separated[1]);
                    } catch (NumberFormatException e) {
                        return;
                    }

                    String data = messageData.get("response_data");

                    HashMap<Integer, String> mochiPage;

                    int loop;

                    final StringBuilder content = new StringBuilder();

                    boolean isContinue = false;

                    // １ページの場合に即座にデータを展開
                    if (1 == max && 1 == currentPage) {
                        // "1-1" is used directly and never touches partialResponses.
                        content.append(data);
                    } else {
                        // データがあれば挿入、無ければ新規
                        if (!partialResponses.containsKey(messageId)) {
                            // Pages are kept by page number, so a repeated page overwrites the
                            // earlier copy and does not raise the count.
                            mochiPage = new HashMap<Integer, String>();
                        } else {
                            mochiPage = partialResponses.get(messageId);
                            partialResponses.remove(messageId);
                        }
                        // データ格納
                        mochiPage.put(currentPage, data);

                        // Complete when the number of distinct pages equals max: with max 3, pages
                        // 1 and 3 are stored and the method returns; page 2 then makes three and
                        // triggers joining.
                        if (max != mochiPage.size()) {
                            isContinue = true;
                        }

                        if (isContinue) {
                            // データ格納して、リターン
                            partialResponses.put(messageId, mochiPage);
                            return;
                        } else {
                            // データの結合
                            loop = mochiPage.size();
                            // Joins pages 1 through the page count in order, skipping missing or
                            // empty entries, so a page number outside 1..max is never joined.
                            for (int i = 0; i < loop; i++) {
                                data = mochiPage.get(i + 1);
                                if (!TextUtils.isEmpty(data)) {
                                    content.append(data);
                                }
                            }
                        }
                    }

                    HashMap<String, Object> request = null;

                    // The pending entry is taken out, and the timer stopped when it was the last
                    // one. A response with no pending entry, e.g. after abandonment, is still
                    // assembled but its runnable does nothing.
                    if (pendingRequests.containsKey(messageId)) {
                        request = pendingRequests.get(messageId);
                        pendingRequests.remove(messageId);

                        if (pendingRequests.size() == 0) {
                            stopTimer();
                        }
                    }

                    // Captured for the runnable, which runs later on a handler thread outside this
                    // method's lock.
                    final HashMap<String, Object> reqData = request;

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {

                            try {
                                if (reqData != null) {
                                    NotificationTask task = new NotificationTask();
                                    BeaconScanTasks beacon = new BeaconScanTasks();

                                    // noticeList and userInfo go to NotificationTask with the
                                    // joined content and the pending entry's extras, and
                                    // beaconAuth goes to the beacon handler.
                                    switch (requestType) {
                                        case "noticeList":
                                            task.execute(context, content.toString(), reqData);
                                            break;
                                        case "userInfo":
                                            task.executeWithNotificationList(context, content.toString(), reqData);
                                            break;
                                        case "beaconAuth":
                                            BeaconScanTasks.onBeaconDetected(context, content.toString(), reqData);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                new StringBuilder("[PPFcmManager][onMessageReceived] : ").append(e.getMessage());
                            }
                        }
                    };

                    // Beacon responses run on the beacon thread, the others on the notification
                    // thread.
                    if ("beaconAuth".equals(requestType)) {
                        HandlerThreadManager.getInstance(context).runOnBeaconThread(runnable);
                    } else {
                        HandlerThreadManager.getInstance(context).runOnNotificationThread(runnable);
                    }
                }
            } else if ("serverPush".equals(requestType)) {

                // 通知受信時間の取得
                long notificationRcvTime = System.currentTimeMillis();
                String notificationId = messageData.get("pp2_asns_notice_id");

                // A missing notice ID concatenates as "null", so all such messages share one key.
                String notificationKey = "pp2_asns_notice_id_" + messageData.get("pp2_asns_notice_id");

                if (!isNotNotified(notificationKey, notificationRcvTime)) {
                    return;
                }
                new ServerPushHandler().handle(context, messageData);
                // The receive time is recorded only after handling, so a repeat within 60 seconds
                // of this one is dropped.
                addNotifiedEntry(notificationKey, notificationRcvTime);

            } else if ("insidePush".equals(requestType)) {

                // 通知受信時間の取得
                long notificationRcvTime = System.currentTimeMillis();

                // Inside pushes are acted on only when pushes are active, inside push is enabled,
                // a network is available and the app is not restricted; otherwise they are dropped
                // without being recorded.
                if (AppStateUtil.isPushActive(context) && !AppStateUtil.isInsidePushDisabled(context)
                        && ConnectivityUtil.isNetworkAvailable(context) && !AppStateUtil.isRestricted(context)) {

                    final String insideId = messageData.get("pp2_asns_inside_push_id");

                    if (TextUtils.isEmpty(insideId)) {
                        return;
                    }
                    // 通知済判断キー
                    String notificationKey = "pp2_asns_inside_push_id_" + insideId;

                    if (!isNotNotified(notificationKey, notificationRcvTime)) {
                        return;
                    }

                    // Runs on the geo-area thread; without location services or fine-location
                    // permission it does nothing.
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Context con = context;

                                String id = insideId;

                                if (LocationUtil.isLocationEnabled(con) && LocationUtil.hasFineLocationPermission(con)) {

                                    // 位置情報の取得
                                    Location location = LocationUtil.getRecentLocation(con);

                                    // With no recent fix, location updates are started for this
                                    // push ID; otherwise the fix goes straight to the inside
                                    // check.
                                    if (location == null) {
                                        // 位置情報が取得できない場合 InsidePushLocationManagerを利用する
                                        InsidePushLocationManager.getInstance().startLocationUpdates(con, id);

                                    } else {
                                        GeoAreaMonitorTask.pushGeoAreaInside(con, id, location);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    HandlerThreadManager.getInstance(context).runOnGeoAreaThread(runnable);
                    // Recorded when the work is queued, not when it finishes, so a repeat within
                    // 60 seconds is dropped even if the queued work found no location.
                    addNotifiedEntry(notificationKey, notificationRcvTime);
                }
            }
        }
    }

    /**
     * Sends a beaconAuth request and records it as pending with its rssi so the response can be
     * handled with it; the TTL of 10 is in seconds.
     */
    public synchronized void sendBeaconAuth(JSONObject requestParams, int rssi) {

        Date date = new Date();

        // Firebase setup runs before each send, as it does before each retry.
        SdkInstanceProvider.getInstance().initFirebase(context);

        // FCMサーバにメッセージを送信する
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();

        String messageId = generateRequestId(32);
        Integer rssiwork = rssi;

        RemoteMessage message = new RemoteMessage.Builder(senderId)
                .setMessageId(messageId)
                .addData("request_params", requestParams.toString())
                .addData("request_type", "beaconAuth")
                .setTtl(10)
                .build();

        fcm.send(message);

        // リクエストデータをリクエスト情報に追加する
        HashMap<String, Object> requestData = new HashMap<String, Object>();

        requestData.put("rssi", rssiwork);
        requestData.put("timestamp", date);
        requestData.put("requestMessage", message);
        requestData.put("sendCount", 0);

        // Keyed by the message ID that the response returns as message_id; sendCount 0 means no
        // resend yet, and the timestamp was taken just before sending.
        pendingRequests.put(messageId, requestData);

        // Starts the checker if no timer is running yet.
        startTimer();
    }

    /**
     * Same flow as sendBeaconAuth for a userInfo request; the notification list and tag are kept
     * in the pending entry so the response handler receives them.
     */
    public synchronized void sendUserInfo(JSONObject requestParams, List<NotificationData> notificationListener, PPTagInf serverPushTag) {

        Date date = new Date();

        SdkInstanceProvider.getInstance().initFirebase(context);

        FirebaseMessaging fcm = FirebaseMessaging.getInstance();

        String messageId = generateRequestId(32);

        RemoteMessage message = new RemoteMessage.Builder(senderId)
                .setMessageId(messageId)
                .addData("request_params", requestParams.toString())
                .addData("request_type", "userInfo")
                .setTtl(10)
                .build();

        fcm.send(message);

        HashMap<String, Object> requestData = new HashMap<String, Object>();

        requestData.put("notificationList", notificationListener);
        requestData.put("tagInfo", serverPushTag);
        requestData.put("timestamp", date);
        requestData.put("requestMessage", message);
        requestData.put("sendCount", 0);

        pendingRequests.put(messageId, requestData);

        startTimer();
    }

    /**
     * Same flow for a noticeList request, keeping only the tag in the pending entry.
     */
    public synchronized void sendNoticeList(JSONObject requestParams, PPTagInf serverPushTag) {

        Date date = new Date();

        SdkInstanceProvider.getInstance().initFirebase(context);
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();

        String messageId = generateRequestId(32);

        RemoteMessage message = new RemoteMessage.Builder(senderId)
                .setMessageId(messageId)
                .addData("request_params", requestParams.toString())
                .addData("request_type", "noticeList")
                .setTtl(10)
                .build();

        fcm.send(message);

        HashMap<String, Object> requestData = new HashMap<String, Object>();

        requestData.put("tagInfo", serverPushTag);
        requestData.put("timestamp", date);
        requestData.put("requestMessage", message);
        requestData.put("sendCount", 0);

        pendingRequests.put(messageId, requestData);

        startTimer();
    }

    /**
     * プッシュキャッシュを削除
     */
    public void clearCache() {
        // Delegates to PushTokenUpdater; no local maps or timer are cleared here.
        PushTokenUpdater.refreshPushToken(context);
    }
}
