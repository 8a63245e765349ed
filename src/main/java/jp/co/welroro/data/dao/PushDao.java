/*
 * Persists a PushInfo's uuid and push common key as strings in the private SharedPreferences file
 * push_dto, and rebuilds a new PushInfo from them on load. Writes use apply(), so they reach
 * memory at once and disk later. getPref is called on the Context directly, so a null Context is
 * not accepted.
 */
package jp.co.welroro.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welroro.data.model.entity.PushInfo;

public class PushDao {
    private static final String PREF_NAME = "push_dto";
    private static PushDao dao;

    public synchronized static PushDao getInstance() {
        if (dao == null) {
            dao = new PushDao();
        }
        return dao;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void clear(Context context) {
        PushDao.getPref(context).edit().clear().apply();
    }

    public void save(Context context, PushInfo push) {
        PushDao.getPref(context).edit()
                .putString("uuId", push.getUuid())
                .putString("pushCommonKey", push.getPushCommonKey())
                .apply();
    }

    public PushInfo load(Context context) {
        SharedPreferences pref = PushDao.getPref(context);
        // A fresh object is built on each call; absent keys leave both fields null.
        PushInfo push = new PushInfo();
        push.setUuid(pref.getString("uuId", null));
        push.setPushCommonKey(pref.getString("pushCommonKey", null));
        return push;
    }
}
