/*
 * Persists a User's uuid, login state, customer id, email address and user type in the private
 * SharedPreferences file user, and rebuilds a new User from them on load. save and saveUser write
 * the same five keys, while saveState rewrites only loginState. getPref yields null for a null
 * Context. load guards against that by returning an empty User, while the other methods
 * dereference it directly.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welroro.data.model.entity.User;

public class UserDao {
    private static final String PREF_NAME = "user";
    private static UserDao dao;

    public synchronized static UserDao getInstance() {
        if (dao == null) {
            dao = new UserDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context != null ? context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE) : null;
    }

    public void clear(Context context) {
        UserDao.getPref(context).edit().clear().apply();
    }

    /**
     * putLong unboxes getLoginState(), so a null login state throws NullPointerException here;
     * saveState stores 9 in that case instead.
     */
    public void save(Context context, User user) {
        UserDao.getPref(context).edit()
                .putString("uuId", user.getUuid())
                .putLong("loginState", user.getLoginState())
                .putString("customerId", user.getCustomerId())
                .putString("emailAddress", user.getEmailAddress())
                .putString("userType", user.getUserType())
                .apply();
    }

    public void saveState(Context context, User user) {
        UserDao.getPref(context).edit().putLong("loginState", user.getLoginState() == null ? 9L : user.getLoginState()).apply();
    }

    public void saveUser(Context context, User user) {
        UserDao.getPref(context).edit()
                .putString("uuId", user.getUuid())
                .putLong("loginState", user.getLoginState())
                .putString("customerId", user.getCustomerId())
                .putString("emailAddress", user.getEmailAddress())
                .putString("userType", user.getUserType())
                .apply();
    }

    public User load(Context context) {
        User user = new User();
        if (UserDao.getPref(context) != null) {
            SharedPreferences pref = UserDao.getPref(context);
            user.setUuid(pref.getString("uuId", null));
            // An absent loginState reads as 0, not the 9 that saveState writes for a null state.
            user.setLoginState(pref.getLong("loginState", 0));
            user.setCustomerId(pref.getString("customerId", null));
            user.setEmailAddress(pref.getString("emailAddress", null));
            user.setUserType(pref.getString("userType", null));
        }
        return user;
    }

    /**
     * Reads only uuId without building a User, and returns null when it was never saved or after
     * clear.
     */
    public String loadId(Context context) {
        return UserDao.getPref(context).getString("uuId", null);
    }
}
