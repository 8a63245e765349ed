package jp.evvetro.android.obfuscated.provider;

import android.content.Context;

import jp.evvetro.android.obfuscated.database.GeoAreaDao;
import jp.evvetro.android.obfuscated.database.GeoAreaLocationTable;
import jp.evvetro.android.obfuscated.database.GeoAreaTagTable;
import jp.evvetro.android.obfuscated.database2.GeoAreaDatabaseHelper;

/**
 * The geo area tables on the geo area database. Each getter returns null while the database
 * cannot be opened.
 */
public final class ProviderFactory {

    public static GeoAreaDao getGeoAreaDao(Context context) {
        GeoAreaDatabaseHelper helper = GeoAreaDatabaseHelper.getInstance(context);
        return helper == null ? null : new GeoAreaDao(helper.getWritableDatabase());
    }

    public static GeoAreaLocationTable getGeoAreaLocationTable(Context context) {
        GeoAreaDatabaseHelper helper = GeoAreaDatabaseHelper.getInstance(context);
        return helper == null ? null : new GeoAreaLocationTable(helper.getWritableDatabase());
    }

    public static GeoAreaTagTable getGeoAreaTagTable(Context context) {
        GeoAreaDatabaseHelper helper = GeoAreaDatabaseHelper.getInstance(context);
        return helper == null ? null : new GeoAreaTagTable(helper.getWritableDatabase());
    }
}
