/*
 * Stores one boolean flag in the private SharedPreferences file check_lottery_entry and rebuilds a
 * CheckLotteryEntry from it. The single instance comes from getInstance, and every method opens
 * the file through the Context it is given, so save, load and clear can be called in any order. A
 * load before any save yields false.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welroro.data.model.entity.CheckLotteryEntry;

public class CheckLotteryEntryDao {
    private static final String PREF_NAME = "check_lottery_entry";
    private static CheckLotteryEntryDao dao;

    /**
     * This is the only key ever written, so save and load must keep using the same constant.
     */
    private static final String KEY_LOTTERY_HISTORY_AVAILABILITY = "lottery_history_availability";

    private CheckLotteryEntryDao() {
    }

    public synchronized static CheckLotteryEntryDao getInstance() {
        if (dao == null) {
            dao = new CheckLotteryEntryDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void clear(Context context) {
        CheckLotteryEntryDao.getPref(context).edit().clear().apply();
    }

    public void save(Context context, boolean entryAvailability) {

        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // load straight after sees the new value.
        CheckLotteryEntryDao.getPref(context).edit()
                .putBoolean(KEY_LOTTERY_HISTORY_AVAILABILITY, entryAvailability)
                .apply();
    }

    public CheckLotteryEntry load(Context context) {
        SharedPreferences pref = CheckLotteryEntryDao.getPref(context);
        CheckLotteryEntry history = CheckLotteryEntry.getInstance();
        // An absent key reads as false, so the flag is off before the first save and after clear.
        history.setLotteryEntryAvailable(pref.getBoolean(KEY_LOTTERY_HISTORY_AVAILABILITY, false));

        return history;
    }
}
