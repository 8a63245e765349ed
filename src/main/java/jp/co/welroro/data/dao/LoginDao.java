/*
 * Persists the login email address in the private SharedPreferences file login and reads it back
 * either into a Login object or as a bare string. Unlike the neighbouring DAOs it writes with
 * commit(), which blocks until the data reaches disk; the boolean that commit returns is ignored.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welroro.data.model.entity.Login;

public class LoginDao {
    private static final String PREF_NAME = "login";
    private static LoginDao dao;

    public synchronized static LoginDao getInstance() {
        if (dao == null) {
            dao = new LoginDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void clear(Context context) {
        LoginDao.getPref(context).edit().clear().commit();
    }

    public void save(Context context, Login login) {
        LoginDao.getPref(context).edit()
                .putString("emailAddress", login.getEmailAddress())
                .commit();
    }

    /**
     * A missing email yields null on the returned object; load and loadEmailAddress read the same
     * key, so they always agree.
     */
    public Login load(Context context) {
        SharedPreferences pref = LoginDao.getPref(context);
        Login login = Login.getInstance();
        login.setEmailAddress(pref.getString("emailAddress", null));
        return login;
    }

    public String loadEmailAddress(Context context) {
        return LoginDao.getPref(context).getString("emailAddress", null);
    }
}
