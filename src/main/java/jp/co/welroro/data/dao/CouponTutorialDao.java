/*
 * Keeps one boolean under the key nonDisplay in the private SharedPreferences file
 * coupon_tutorial. saveNonDisplay writes it and isShown returns its negation, so the result is
 * true until saveNonDisplay(true) is stored, and again after clear.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class CouponTutorialDao {
    private static final String PREF_NAME = "coupon_tutorial";
    private static CouponTutorialDao dao;

    public synchronized static CouponTutorialDao getInstance() {
        if (dao == null) {
            dao = new CouponTutorialDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void clear(Context context) {
        CouponTutorialDao.getPref(context).edit().clear().apply();
    }

    /**
     * The Boolean argument is unboxed by putBoolean, so a null argument throws
     * NullPointerException.
     */
    public void saveNonDisplay(Context context, Boolean nonDisplay) {
        CouponTutorialDao.getPref(context).edit().putBoolean("nonDisplay", nonDisplay).apply();
    }

    public Boolean isShown(Context context) {
        return !CouponTutorialDao.getPref(context).getBoolean("nonDisplay", false);
    }
}
