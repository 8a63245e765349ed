/*
 * Validates and stores app-level settings: a free app value, user segment key/value pairs in the
 * SharedPreferences file "pp_user_segments", a custom id and notification options. Setters for the
 * app value, user segments and the notification switch compare with the stored value, return
 * before writing when it is unchanged, and otherwise call PushTokenUpdater after the write.
 * setAppValue, setUserDataWithKey and setCustomId throw IllegalArgumentException to the caller;
 * every other method catches its exceptions and returns null, an empty map or nothing.
 */
package jp.evvetro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.prefs.UserDataReader;
import jp.evvetro.android.obfuscated.util.PushTokenUpdater;

/**
 * 設定・保存値を管理するクラスです。
 */
@SuppressWarnings("unused")
final public class PPSettingsManager {
    /**
     *
     * 任意の文字列を保存します。
     *
     * @param context アプリケーションコンテキスト
     * @param value 保存したい文字列。アルファベット数字のみ利用可能で、サイズは128文字まで。
     */
    public static void setAppValue(final Context context, final String value) throws IllegalArgumentException {
        // Checks run before the stored value is read, so bad input throws without touching
        // storage; a null value skips the character and length checks and is allowed.
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (value != null) {
            // check alphanumeric
            if (!value.matches("^[0-9A-Za-z]*$")) {
                throw new IllegalArgumentException("Value can only use alphanumeric character.");
            }
            // check length <=128
            if (value.length() > 128) {
                throw new IllegalArgumentException("Value is longer than 128.");
            }
        }
        // 値を比較し、同じなら処理しない
        final String currentValue = ConnectivityUtil.getAppValue(context);
        // Null equals null here, and equal strings also return, so PushTokenUpdater runs only on a
        // real change; an empty string differs from null.
        if ((currentValue == null && value == null) ||
                (currentValue != null && currentValue.equals(value)))
        {
            return;
        }
        ConnectivityUtil.setAppValue(context, value);
        // forceRefreshPushToken is called with false, only after the new value is written.
        PushTokenUpdater.forceRefreshPushToken(context, false);
    }

    /**
     * 保存されている任意の文字列を取得します。
     * @param context アプリケーションコンテキスト
     * @return 保存されている任意の文字列を返します。
     */
    public static String getAppValue(final Context context) {
        try {
            // Returns null on any exception.
            return ConnectivityUtil.getAppValue(context);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][getAppValue]: ").append(e.getMessage());
        }
        return null;
    }

    /**
     * アプリ利用ユーザーのユーザー属性として値を保存します。
     * 値が変わらない場合は何もしません。
     * @param context アプリケーションコンテキスト
     * @param key ユーザー属性のキー。アルファベット数字のみ利用可能で、サイズは9文字まで。
     * @param value 保存したい文字列。アルファベット数字のみ利用可能で、サイズは9文字まで。nullの場合はキーに紐づく値を削除します。
     */
    public static void setUserDataWithKey(final Context context, final String key, final String value) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        // key check
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("User segment key is null or empty.");
        }
        if (!key.matches("^[0-9A-Za-z]*$")) {
            throw new IllegalArgumentException("User segment key can only use alphanumeric character.");
        }
        if (key.length() > 9) {
            throw new IllegalArgumentException("The length of user segment key is longer than 9.");
        }
        // value check
        if (value != null) {
            if (!value.matches("^[0-9A-Za-z]*$")) {
                throw new IllegalArgumentException("User segment value can only use alphanumeric character.");
            }
            if (value.length() > 9) {
                throw new IllegalArgumentException("The length of user segment value is longer than 9.");
            }
        }
        // 値を比較し、同じなら処理しない
        final String currentValue = PrefsStore.getString(context, "pp_user_segments", key);
        if ((currentValue == null && value == null) ||
                (currentValue != null && currentValue.equals(value)))
        {
            return;
        }
        if (value == null) {
            // 値がnull場合は、削除する
            PrefsStore.remove(context, "pp_user_segments", key);
        } else {
            PrefsStore.putString(context, "pp_user_segments", key, value);
        }
        PushTokenUpdater.forceRefreshPushToken(context, false);
    }

    /**
     * 指定しているユーザー属性の現在の値を取得します。
     * @param context アプリケーションコンテキスト
     * @param key ユーザー属性のキー
     * @return 文字列。存在しない場合はnullがかえります。
     */
    public static String getUserDataWithKey(final Context context, final String key) {
        try {
            // Reads the same preference file and key name used by setUserDataWithKey; null on any
            // exception.
            return PrefsStore.getString(context, "pp_user_segments", key);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][getUserDataWithKey]: ").append(e.getMessage());
        }
        return null;
    }

    /**
     * 定義したすべてのユーザー属性を返します。
     * @param context コンテキスト
     * @return Map<String, String>、取得に失敗した場合は空のHashMapを返します。
     */
    public static HashMap<String, String> getUserDataHash(final Context context) {
        try {
            // Exceptions give a new empty HashMap, so callers cannot tell a failure from having no
            // segments.
            return UserDataReader.readAll(context);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][getUserDataHash]: ").append(e.getMessage());
        }
        return new HashMap<>();
    }

    /**
     * 指定しているユーザー属性をすべて削除します。
     * @param context アプリケーションコンテキスト
     */
    public static void clearUserData(Context context) {
        try {
            if (context != null) {
                // Clears every entry in the segment file at once; commit writes synchronously, so
                // the entries are gone before the refresh below.
                SharedPreferences.Editor hEditor = context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE).edit();
                hEditor.clear();
                hEditor.commit();
            }
            // The refresh runs even when the file was already empty, since nothing is compared
            // first.
            PushTokenUpdater.forceRefreshPushToken(context, false);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][clearUserData]: ").append(e.getMessage());
        }
    }

    /**
     * カスタムIDを設定します。
     * @param context アプリケーションコンテキスト
     * @param value カスタムID（customId）。サイズは160文字まで。
     */
    public static void setCustomId(Context context, String value) throws IllegalArgumentException {
        // Only a null context and the length are checked: any characters are allowed up to 160
        // (161 throws), a null value passes, and no comparison or push token refresh follows the
        // write.
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (value != null && value.length() > 160) {
            throw new IllegalArgumentException("CustomId is longer than 160.");
        }
        ConnectivityUtil.setCustomId(context, value);
    }

    /**
     * カスタムID（customId）を取得します。
     * @param context アプリケーションコンテキスト
     * @return カスタムID
     */
    public static String getCustomId(Context context) {
        try {
            return ConnectivityUtil.getCustomId(context);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][getCustomId]: ").append(e.getMessage());
        }
        return null;
    }

    /**
     * アプリ側のNotificationの応答設定をします。
     * 既存の設定を取得し、設定が同じの場合は何もしません。
     * @param context コンテキスト
     * @param isOn 有効化ならtrue、無効化ならfalse
     */
    public static void setIsActiveNotification(Context context, boolean isOn) {
        try {
            // Writes and calls refreshPushToken, not forceRefreshPushToken, only when the flag
            // changes; exceptions are caught, so this setter passes none to the caller.
            boolean isCurrentOn = ConnectivityUtil.isActiveNotification(context);
            if (isCurrentOn != isOn) {
                ConnectivityUtil.setActiveNotification(context, isOn);
                PushTokenUpdater.refreshPushToken(context);
            }
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][setIsActiveNotification]: ").append(e.getMessage());
        }
    }

    /**
     * 通知バーに表示するアイコンのリソースIDを変更します。
     * @param context コンテキスト
     * @param iconResId アイコンのリソースID
     */
    public static void setNotificationSmallIcon(Context context, int iconResId) {
        try {
            // Stores the resource id without checking that it exists; exceptions are caught.
            ConnectivityUtil.setNotificationSmallIcon(context, iconResId);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][setNotificationSmallIcon]: ").append(e.getMessage());
        }
    }

    /**
     * 通知バーに表示するロゴ画像のリソースIDを変更します。
     * @param context コンテキスト
     * @param iconResId ロゴ画像のリソースID
     */
    public static void setNotificationLargeIcon(Context context, int iconResId) {
        try {
            ConnectivityUtil.setNotificationLargeIcon(context, iconResId);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][setNotificationLargeIcon]: ").append(e.getMessage());
        }
    }

    /**
     * NotificationChannel作成時のnameフィールドを変更します
     * @param context コンテキスト
     * @param name 表示文字列
     */
    public static void setNotificationChannelName(Context context, String name) {
        try {
            // The stored name is read back by getNotificationChannelName; exceptions are caught.
            ConnectivityUtil.setNotificationChannelName(context, name);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][setNotificationChannelName]: ").append(e.getMessage());
        }
    }

    /**
     * チャンネル名文字列を取得します。
     * @param context コンテキスト
     * @return チャンネル名
     */
    public static String getNotificationChannelName(Context context) {
        try {
            // Returns null on any exception.
            return ConnectivityUtil.getNotificationChannelName(context);
        } catch (Exception e) {
            new StringBuilder("[PPSettingsManager][getNotificationChannelName]: ").append(e.getMessage());
        }
        return null;
    }
}
