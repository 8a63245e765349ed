/*
 * Saves the title, contents and image file path of a LotteryCheck in the private SharedPreferences
 * file lottery, and restores them into the object from LotteryCheck.getInstance(). getPref returns
 * null for a null Context. load handles that by returning the object without setting any field,
 * while clear and save call edit() on the result and so need a non-null Context.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welroro.data.model.entity.LotteryCheck;

public class LotteryDao {

    private static final String PREF_NAME = "lottery";
    private static LotteryDao dao;
    /**
     * The three keys are public, so other code can read these entries directly from the same file.
     */
    public static final String KEY_TITLE = "lottery_win_title";
    public static final String KEY_CONTENTS = "lottery_win_contents";
    public static final String KEY_IMAGE_FILE_PATH = "lottery_win_image_path";

    public synchronized static LotteryDao getInstance() {
        if (dao == null) {
            dao = new LotteryDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context != null ? context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE) : null;
    }

    public void clear(Context context) {
        LotteryDao.getPref(context).edit().clear().apply();
    }

    public void save(Context context, LotteryCheck lotteryLottery) {
        LotteryDao.getPref(context).edit()
                .putString(KEY_TITLE, lotteryLottery.getTitle())
                .putString(KEY_CONTENTS, lotteryLottery.getContents())
                .putString(KEY_IMAGE_FILE_PATH, lotteryLottery.getImageFilePath())
                .apply();
    }

    public LotteryCheck load(Context context) {
        LotteryCheck lotteryLottery = LotteryCheck.getInstance();
        if (context != null) {
            SharedPreferences pref = LotteryDao.getPref(context);
            // Each field falls back to null when its key is absent, including after clear.
            lotteryLottery.setTitle(pref.getString(KEY_TITLE, null));
            lotteryLottery.setContents(pref.getString(KEY_CONTENTS, null));
            lotteryLottery.setImageFilePath(pref.getString(KEY_IMAGE_FILE_PATH, null));
        }
        return lotteryLottery;
    }
}
