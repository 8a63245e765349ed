/*
 * Reads and writes tag rows of the "beacon_tag_data" table as BeaconTag objects. findTags matches
 * a caller-chosen column case-insensitively and maps each row back by column name. insertTags
 * builds five values per tag and relies on BaseTable.insertBatch to append the three metadata
 * values. deleteByKind removes every tag of one kind with a bound parameter.
 */
package jp.evvetro.android.obfuscated.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.obfuscated.model.BeaconTag;

/**
 * ビーコンタグデータテーブル
 */
public final class BeaconTagDataTable extends BaseTable {

    public BeaconTagDataTable(SQLiteDatabase database){
        super(database, "beacon_tag_data");
    }

    /**
     * キー情報に合致するタグ情報を抽出
     * @param columnName 検索対象カラム名
     * @param key 検索キー
     * @return タグ情報リスト
     */
    public final List<BeaconTag> findTags(String columnName, String key) {

        // Only key is bound. columnName is pasted into the SQL as-is, so it must be a column name
        // of this table. COLLATE nocase makes ASCII letters compare without case, so a lowercase
        // id still matches the upper-cased values stored by insertTags.
        StringBuilder sql = new StringBuilder()
                .append(this.selectAllSql())
                .append(" WHERE ").append(columnName).append(" = ?")
                .append(" COLLATE nocase;");

        List<BeaconTag> dataList = new ArrayList<>();

        Cursor cursor = null;


        try {
            cursor = this.getDatabase().rawQuery(sql.toString(), new String[]{ String.valueOf(key) });

            // No match gives an empty list, not null.
            if ( ! cursor.moveToFirst() ) {
                return dataList;
            }

            //データを初期化
            int rowCount = cursor.getCount();
            if ( rowCount == 0 ) {
                return null;
            }
            // moveToFirst already positioned the cursor, so reading first and calling moveToNext
            // after each row walks exactly getCount rows. For example, 3 matches give rows 0, 1
            // and 2.
            for (int i = 0; i < rowCount; i++) {
                //検索結果分、ループする
                BeaconTag data = new BeaconTag();

                data.beaconDataId = cursor.getString( cursor.getColumnIndex( "_beacon_data_id" ));
                data.beaconTagId = cursor.getString( cursor.getColumnIndex( "_beacon_tag_id" ));
                data.beaconTagName = cursor.getString( cursor.getColumnIndex( "_beacon_tag_name" ));
                data.beaconKind = cursor.getString( cursor.getColumnIndex( "_beacon_kind" ));
                data.id = cursor.getInt( cursor.getColumnIndex( "_id" ));
                data.created = cursor.getString( cursor.getColumnIndex( "_created" ));
                data.modified = cursor.getString( cursor.getColumnIndex( "_modified" ));
                data.ngFlag = cursor.getInt( cursor.getColumnIndex( "_ng_flag" ));
                data.updateClass = cursor.getString( cursor.getColumnIndex( "_update_class" ));

                dataList.add(data);

                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dataList;
    }

    /**
     * タグ情報を一括登録する
     * タグデータオブジェクトのリストを入力パラメータとして
     * 一気にテーブル登録する
     *
     * @param data 入力リスト
     */
    public final void insertTags(List<BeaconTag> data) {
        List<List<String>> dataList = new ArrayList<>();
        // Each tag becomes five values. Together with the three metadata values appended in
        // insertBatch they fill the eight placeholders, in the column order written below.
        for (BeaconTag tag: data) {

            List<String> target = new ArrayList<>();
            // beaconDataId must be non-null. It is upper-cased with Locale.ENGLISH so the stored
            // form does not vary with the device locale.
            target.add( tag.beaconDataId.toUpperCase(Locale.ENGLISH) ); //大文字に統一して登録
            target.add( tag.beaconTagId );
            target.add( tag.beaconTagName );
            target.add( tag.beaconKind );
            // Every new tag row gets _ng_flag "1".
            target.add( "1" );

            dataList.add(target);
        }

        // The columns are listed in the same order as the target list, followed by _created,
        // _update_class and _modified. The canonical class name passed to insertBatch ends up in
        // _update_class.
        StringBuilder sql = new StringBuilder()
                .append(this.insertSql())
                .append(" (")
                .append("_beacon_data_id").append(",")
                .append("_beacon_tag_id").append(",")
                .append("_beacon_tag_name").append(",")
                .append("_beacon_kind").append(",")
                .append("_ng_flag").append(",")
                .append("_created").append(",")
                .append("_update_class").append(",")
                .append("_modified")
                .append(") ")
                .append(" VALUES(?,?,?,?,?,?,?,?);");

        //一括登録
        insertBatch(sql.toString(), dataList, this.getClass().getCanonicalName());
    }

    /** 種別に合致するタグ情報を削除 */
    public final void deleteByKind(String kind) {

        //SQLStatement
        SQLiteStatement sqlStatement = null;
        //削除条件
        StringBuilder sql = new StringBuilder()
                .append(this.deleteSql())
                .append(" WHERE ").append("_beacon_kind").append("=?")
                .append(";");
        // The statement is closed in finally whether execute succeeds or throws, and the exception
        // then reaches the caller unchanged.
        try {

            //読み込み
            sqlStatement = this.getDatabase().compileStatement(sql.toString());
            // A null kind is bound as the text "null", because of String.valueOf.
            sqlStatement.bindString(1, String.valueOf(kind));
            //実行
            sqlStatement.execute();

        } catch (Exception e) {
            throw e;
        } finally {

            if (sqlStatement != null) {
                sqlStatement.close();
            }
        }
    }

}
