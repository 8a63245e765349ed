package jp.co.welroro.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the push common key and the CategoryInfo of the last push, until the list that the push
 * opens removes it, in the "nifty" preferences file.
 */
public class NiftyPreference {
    private static final String PREF_NAME = "nifty";
    private static final String KEY_PUSH_COMMON_KEY = "pushCommonKey";
    private static final String KEY_CATEGORY_INFO = "categoryInfo";

    private final SharedPreferences pref;

    public NiftyPreference(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getPushCommonKey() {
        return pref.getString(KEY_PUSH_COMMON_KEY, null);
    }

    public void setPushCommonKey(String pushCommonKey) {
        pref.edit().putString(KEY_PUSH_COMMON_KEY, pushCommonKey).apply();
    }

    public boolean hasCategoryInfo() {
        return pref.contains(KEY_CATEGORY_INFO);
    }

    public CategoryInfo getCategoryInfo() {
        return new Gson().fromJson(pref.getString(KEY_CATEGORY_INFO, null), CategoryInfo.class);
    }

    /**
     * A null info removes the stored one.
     */
    public void setCategoryInfo(CategoryInfo categoryInfo) {
        if (categoryInfo == null) {
            removeCategoryInfo();
            return;
        }
        pref.edit().putString(KEY_CATEGORY_INFO, new Gson().toJson(categoryInfo)).apply();
    }

    public void removeCategoryInfo() {
        pref.edit().remove(KEY_CATEGORY_INFO).apply();
    }
}
