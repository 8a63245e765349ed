/*
 * Keeps run history in the "logger_debug" preference store through the getters and setters of
 * LoggerPrefStore. Long values are read and written by key. Send-log and area-log events are
 * appended to "|"-separated strings under fixed keys that grow with every call. Each method
 * swallows exceptions, so a failed write is lost without notice and a failed read gives 0.
 */
package jp.evvetro.android.obfuscated.loghistory;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import jp.evvetro.android.obfuscated.database3.LocationStore;

/**
 * ログ実行履歴格納クラス
 */
public final class LogHistoryStore extends LoggerPrefStore {

    /**
     * コンストラクタ
     *
     * @param ctxt コンテキスト
     */
    public LogHistoryStore(Context ctxt) {
        super(ctxt, "logger_debug");
    }

    /**
     * 履歴値取得
     *
     * @param key キー
     * @return value
     */
    public final long getLongValue(String key) {
        // Returns 0 both for a missing key and for a read error, so callers cannot tell the two
        // apart.
        long result = 0;
        try {
            result = getLong(key, 0);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 送信ログタスク情報を保存
     *
     * @param logType 送信ログタイプ
     */
    public final void addSendLogHistory(String logType, int logCount, boolean appLogFlag) {
        try {
            // Appends "type_count_flag" to the stored history, adding "|" only when history
            // already exists. Example: stored "A_3_true" plus ("B", 2, false) gives
            // "A_3_true|B_2_false".
            String logHistory = getString("send_log_history");
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(logHistory)) {
                sb.append(logHistory).append("|");
            }
            String message = sb.append(logType).append("_").append(logCount).append("_").append(appLogFlag).toString();
            putString("send_log_history", message);
        } catch (Exception e) {
        }
    }

    /**
     * 値保存
     *
     * @param key   キー
     * @param value value
     */
    public final void putLongValue(String key, long value) {
        try {
            putLong(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * エリアログタスク情報を保存
     *
     * @param areaState エリアステータス
     */
    public final void addAreaLogHistory(LocationStore.AreaRecord areaState, boolean appLogFlag) {
        try {
            StringBuilder sb = new StringBuilder();
            String areaLogHistory = getString("area_log_history");
            if (!TextUtils.isEmpty(areaLogHistory)) {
                sb.append(areaLogHistory).append("|");
            }

            // A non-null record is written as "areaId_areaName_state_detail_millis", without
            // appLogFlag; a null record is written as "null_millis_flag".
            if (null != areaState) {
                sb.append(areaState.areaId)
                        .append("_")
                        .append(areaState.areaName)
                        .append("_")
                        .append(areaState.state)
                        .append("_")
                        .append(areaState.detail)
                        .append("_")
                        .append(new Date().getTime());
            } else {
                sb.append("null")
                        .append("_")
                        .append(new Date().getTime())
                        .append("_")
                        .append(appLogFlag);
            }
            putString("area_log_history", sb.toString());
        } catch (Exception e) {
        }
    }
}
