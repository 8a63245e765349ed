/*
 * Follows the same scheme as CouponTutorialDao but uses the private SharedPreferences file
 * tutorial. It holds one boolean under nonDisplay, and isShown returns true until
 * saveNonDisplay(true) is stored, and again after clear.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialDao {
    private static final String PREF_NAME = "tutorial";
    private static TutorialDao dao;

    public synchronized static TutorialDao getInstance() {
        if (dao == null) {
            dao = new TutorialDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void clear(Context context) {
        TutorialDao.getPref(context).edit().clear().apply();
    }

    public void saveNonDisplay(Context context, Boolean nonDisplay) {
        TutorialDao.getPref(context).edit().putBoolean("nonDisplay", nonDisplay).apply();
    }

    /**
     * Returns a boxed Boolean that is never null, since getBoolean yields a primitive.
     */
    public Boolean isShown(Context context) {
        return !TutorialDao.getPref(context).getBoolean("nonDisplay", false);
    }
}
