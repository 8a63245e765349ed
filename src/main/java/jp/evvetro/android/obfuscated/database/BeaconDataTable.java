/*
 * Reads and writes rows of the "beacon_data" table as BeaconData objects. findBeacon and selectAll
 * map every column, including the metadata columns, back into fields by column name. insertAll
 * turns each beacon into a list of eight strings and passes them to BaseTable.insertBatch, which
 * appends _created, _update_class and _modified before binding, so its SQL has eleven
 * placeholders. hasTable checks sqlite_master for the table, and deleteAll empties it.
 */
package jp.evvetro.android.obfuscated.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.obfuscated.model.BeaconData;

/**
 * ビーコンデータテーブル
 */
public final class BeaconDataTable extends BaseTable {

    /**
     * Every inherited SQL builder and row helper in BaseTable uses the table name "beacon_data"
     * given here.
     */
    public BeaconDataTable(SQLiteDatabase database) {
        super(database, "beacon_data");
    }

    /**
     * ビーコンテーブル検索
     * @return ビーコン情報
     */
    public final BeaconData findBeacon(String uuid, String major, String minor) {

        // The three placeholders are bound in the order uuid, major, minor. String.valueOf turns a
        // null argument into the text "null" rather than SQL NULL. No COLLATE clause is added,
        // unlike BeaconTagDataTable.findTags, while insertAll stores UUIDs upper-cased.
        StringBuilder sql = new StringBuilder()
                .append(this.selectAllSql())
                .append(" WHERE ")
                .append("_beacon_uuid").append(" = ?")
                .append(" AND ")
                .append("_major").append(" = ?")
                .append(" AND ")
                .append("_minor").append(" = ?;");
        Cursor cursor = null;
        BeaconData data = null;

        try {
            cursor = this.getDatabase().rawQuery(sql.toString(),
                    new String[]{ String.valueOf(uuid), String.valueOf(major), String.valueOf(minor) });

            // An empty result gives null. When several rows match, only the first row is mapped.
            if ( ! cursor.moveToFirst() ) {
                return null;
            }

            if ( cursor.getCount() == 0 ) {
                return null;
            }

            //データを初期化
            data = new BeaconData();

            // Columns are looked up by name, so the mapping does not depend on the column order of
            // SELECT *.
            data.beaconUuid = cursor.getString( cursor.getColumnIndex( "_beacon_uuid" ));
            data.major = cursor.getInt( cursor.getColumnIndex( "_major" ));
            data.minor = cursor.getInt( cursor.getColumnIndex( "_minor" ));
            data.beaconName = cursor.getString( cursor.getColumnIndex( "_beacon_name" ));
            data.latitude = cursor.getDouble( cursor.getColumnIndex( "_latitude" ));
            data.longitude = cursor.getDouble( cursor.getColumnIndex( "_longitude" ));
            data.beaconProperty = cursor.getString( cursor.getColumnIndex( "_beacon_property" ));
            data.id = cursor.getInt( cursor.getColumnIndex( "_id" ));
            data.created = cursor.getString( cursor.getColumnIndex( "_created" ));
            data.modified = cursor.getString( cursor.getColumnIndex( "_modified" )) ;
            data.ngFlag = cursor.getInt( cursor.getColumnIndex( "_ng_flag" ));
            data.updateClass = cursor.getString( cursor.getColumnIndex( "_update_class" ));

        } finally {
            // The cursor is closed on every path, including both early null returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * ビーコンのデータをテーブル登録します
     * @param data ビーコンデータリスト
     */
    public final void insertAll(List<BeaconData> data) {

        // The column order must match the per-row list built below. The eight beacon values come
        // first, then the three metadata values from BaseTable.appendMetadata, for eleven "?" in
        // total.
        StringBuilder sql = new StringBuilder()
                .append(this.insertSql())
                .append(" (")
                .append("_beacon_uuid").append(",")
                .append("_major").append(",")
                .append("_minor").append(",")
                .append("_beacon_name").append(",")
                .append("_latitude").append(",")
                .append("_longitude").append(",")
                .append("_beacon_property").append(",")
                .append("_ng_flag").append(",")
                .append("_created").append(",")
                .append("_update_class").append(",")
                .append("_modified")
                .append(")")
                .append(" VALUES(?,?,?,?,?,?,?,?,?,?,?);");

        List<List<String>> dataList = new ArrayList<>();
        // Both data and each beaconUuid must be non-null, because the loop and toUpperCase
        // dereference them.
        for ( BeaconData beacon: data ) {

            List<String> target = new ArrayList<>();

            // Locale.ENGLISH keeps the upper-casing independent of the device locale, so letters
            // such as "i" always become "I".
            target.add( beacon.beaconUuid.toUpperCase(Locale.ENGLISH)); //uuidは大文字に統一して渡す
            target.add( String.valueOf(beacon.major));
            target.add( String.valueOf(beacon.minor));
            target.add( beacon.beaconName);
            // Doubles are stored in Java's text form; for example, 35.0 becomes "35.0".
            target.add( String.valueOf(beacon.latitude));
            target.add( String.valueOf(beacon.longitude));
            target.add( beacon.beaconProperty);
            // Every row inserted here gets _ng_flag "1".
            target.add( "1");

            dataList.add(target);
        }

        // The canonical class name is stored in _update_class. insertBatch opens no transaction,
        // so the rows are committed individually unless the caller wraps this call in one.
        insertBatch(sql.toString(), dataList, this.getClass().getCanonicalName());
    }

    /**
     * ビーコンテーブル存在確認
     * @return true=テーブルあり、false=なし
     */
    public final boolean hasTable() {

        Cursor cursor = null;
        String result = "1";


        try {
            // COUNT(*) yields exactly one row holding the match count. "1" means the table exists,
            // and "0" makes this method return false.
            cursor = rawQuery(tableExistsSql());

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                result = cursor.getString(0);
            }


        } catch ( Exception e ) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result.equals("1");
    }

    /**
     * 保存しているすべてのデータを取得します。
     *
     * @return リスト
     */
    public final List<BeaconData> selectAll() {
        Cursor cursor = null;
        List<BeaconData> dataList = new ArrayList<>();

        try {
            // Always returns a non-null list. The early return below gives an empty list when the
            // table has no rows.
            cursor = rawQuery(selectAllSql());

            if ( cursor.getCount() == 0 ) {
                return dataList;
            }

            // A fresh cursor sits before the first row, so moveToNext visits every row exactly
            // once, in query order.
            while (cursor.moveToNext()) {
                //データを初期化
                BeaconData data = new BeaconData();

                data.beaconUuid = cursor.getString( cursor.getColumnIndex( "_beacon_uuid" ));
                data.major = cursor.getInt( cursor.getColumnIndex( "_major" ));
                data.minor = cursor.getInt( cursor.getColumnIndex( "_minor" ));
                data.beaconName = cursor.getString( cursor.getColumnIndex( "_beacon_name" ));
                data.latitude = cursor.getDouble( cursor.getColumnIndex( "_latitude" ));
                data.longitude = cursor.getDouble( cursor.getColumnIndex( "_longitude" ));
                data.beaconProperty = cursor.getString( cursor.getColumnIndex( "_beacon_property" ));
                data.id = cursor.getInt( cursor.getColumnIndex( "_id" ));
                data.created = cursor.getString( cursor.getColumnIndex( "_created" ));
                data.modified = cursor.getString( cursor.getColumnIndex( "_modified" ));
                data.ngFlag = cursor.getInt( cursor.getColumnIndex( "_ng_flag" ));
                data.updateClass = cursor.getString( cursor.getColumnIndex( "_update_class" ));

                //追加
                dataList.add(data);
            }

        } catch ( Exception e ) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dataList;
    }

    /**
     * DELETE without WHERE removes every row. It runs as one compiled statement with no
     * transaction opened here, and any exception propagates after the statement is closed.
     */
    public final void deleteAll() {

        StringBuilder sql = new StringBuilder()
                .append(this.deleteSql())
                .append(";");


        SQLiteStatement sqlStatement = null;

        try {
            //読み込み
            sqlStatement = this.getDatabase().compileStatement(sql.toString());
            //実行
            sqlStatement.execute();

        } catch ( SQLException sql_e ) {
            throw sql_e;
        } catch( Exception e) {
            throw e;
        } finally {
            if (sqlStatement != null) {
                sqlStatement.close();
            }
        }

    }
}
