package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import jp.evvetro.android.obfuscated.util.DateFormatter;

/**
 * 基本テーブルクラス
 */
public abstract class BaseTable {

    /** データベースオブジェクト */
    private final SQLiteDatabase database;

    /** テーブル名 */
    private final String tableName;

    /**
     * Every operation works on this one table name, and the *Sql builders paste it into SQL text.
     */
    protected BaseTable(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * プロパティをセットします（一括登録用）
     *
     * @param values SQL組み立て先値
     * @param c      呼び出し元クラス
     */
    private static List<String> appendMetadata(List<String> values, Object c, Boolean isInsert) {

        // Appends created (insert only), then class name, then modified to the caller's list in
        // place. The SQL column list must end with these columns in this order.
        if (isInsert) {
            //作成日時
            values.add(DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS"));
        }
        //クラス名
        values.add(c.toString());

        //更新日時
        values.add(DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS"));
        return values;
    }

    /**
     * プロパティをセットします
     *
     * @param values BuilderValuesオブジェクト
     * @param c      呼び出し元クラス
     */
    private static void putMetadata(ContentValues values, Object c, Boolean isInsert) {

        // _created is written only on insert, so updates leave the stored creation time alone.
        // _update_class and _modified are written every time.
        if (isInsert) {
            //作成日時
            values.put("_created", DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS"));
        }
        //クラス名
        values.put("_update_class", c.toString());

        //更新日時
        values.put("_modified", DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS"));
    }

    /**
     * レコード追加処理
     * メタデータも初期化します
     *
     * @param values BuilderValuesオブジェクト
     *
     * @param c      呼び出し元クラス
     *
     * @return 追加行のID
     */
    protected final long insertRow(ContentValues values, Object c) {

        // The metadata is put into the caller's ContentValues, so that object is changed after the
        // call. SQLiteDatabase.insert returns -1 when the row is not added.
        putMetadata(values, c, true);

        //SQL実行
        return database.insert(this.tableName, null, values);
    }

    /**
     * レコード更新処理
     * メタデータも更新します
     *
     * @param values      SQLBuilderValuesオブジェクト
     *
     * @param whereClause where条件文
     *
     * @param whereArgs   where引数
     *
     * @param c  呼び出し元クラス
     *
     * @return 更新行数
     */
    protected final long updateRow(
            ContentValues values,
            String whereClause,
            String[] whereArgs,
            Object c
    ) {
        // Only _update_class and _modified are refreshed here, and they are added to the caller's
        // ContentValues.
        putMetadata(values, c, false);

        new StringBuilder()
                .append("update")
                .append(" tableName:").append(this.tableName)
                .append(" values:").append(values)
                .append(" whereClause:").append(whereClause)
                .append(" args_no:1");

        //SQL実行
        return database.update(this.tableName, values, whereClause, whereArgs);
    }

    /**
     * レコード削除処理
     * 物理削除で実装しています
     *
     * @param whereClause where条件文
     *
     * @param whereArgs   where引数
     *
     * @return 削除行数
     */
    protected final long deleteRow(String whereClause, String[] whereArgs) {

        //SQL実行
        return database.delete(this.tableName, whereClause, whereArgs);
    }

    /**
     * Cursor取得
     *
     * @param sql SQL文
     *
     * @return Cursor
     */
    protected final Cursor rawQuery(String sql) {
        // No selection arguments are passed, so sql must already be complete text.
        return database.rawQuery(sql, null);
    }

    /**
     * データベースオブジェクト取得
     *
     * @return SQLiteDatabase データベースオブジェクト
     */
    protected final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * テーブル更新処理（一括登録）
     * 非トランザクション内でのみ使用すること
     * @param sql     実行SQL文
     * @param c 登録したい値（2次元リストとする）
     */
    protected final void insertBatch(String sql, List<List<String>> c, Object cObj) {

        SQLiteStatement sqlStatement = null;

        // No transaction is opened here. Each executeInsert stands alone unless the caller holds
        // one, so a failure midway leaves earlier rows stored.
        try {
            sqlStatement = database.compileStatement(sql);

            for (List<String> values: c) {
                // Parameters bind in list order from index 1 after the metadata is appended. For
                // example, 8 row values plus 3 metadata values fill placeholders 1 to 11.
                values = appendMetadata(values, cObj, true);

                //SQLにバインドする
                for (int i = 1; i <= values.size(); i++) {
                    String value = values.get(i - 1);
                    // bindString does not accept null, so a null value is stored as empty text
                    // instead of NULL.
                    if (value == null ) {
                        value = "";
                    }
                    sqlStatement.bindString(i, value);
                }
                sqlStatement.executeInsert(); //実行
            }

        } catch ( Exception e ) {
            throw e;
        } finally {
            if (sqlStatement != null) {
                sqlStatement.close();
            }
        }
    }

    /**
     * テーブルのbulk更新処理
     * 非トランザクション内でのみ使用すること
     * @param sql     実行SQL文
     * @param c     登録したい値（ListのListとする）
     * @param cObj 呼び出し元クラス
     * @param whereLists where引数（ListのListとする）
     */
    protected final void updateBatch(String sql, List<List<String>> c, Object cObj, List<List<String>> whereLists) {
        SQLiteStatement sqlStatement = null;
        // Each row binds its values, then the class name and modified time, then its where
        // arguments. When whereLists is non-empty, it must line up with c by index.
        database.beginTransaction();
        try {
            sqlStatement = database.compileStatement(sql);

            for (int j = 0; j < c.size(); j++) {
                List<String> values = c.get(j);
                values = appendMetadata(values, cObj, false);

                //where文を追加する
                if (whereLists != null && whereLists.size() > 0) {
                    values.addAll(whereLists.get(j));
                }

                // For example, 2 set values, 2 metadata values and 1 where argument bind positions
                // 1 to 5.
                int cnt = 1;
                //SQLにバインドする
                for (int i = 1; i <= values.size(); i++) {
                    String value = values.get(i - 1);
                    if (value == null ) {
                        value = "";
                    }

                    sqlStatement.bindString(cnt, value);
                    cnt++;
                }

                sqlStatement.executeUpdateDelete(); //実行
            }

            // Commits only when every row was updated. Otherwise the whole batch rolls back in
            // endTransaction, and the exception is rethrown to the caller.
            database.setTransactionSuccessful(); //コミット

        } catch (Exception e) {
            //ロールバック
            throw e;
        } finally {
            if (sqlStatement != null) {
                sqlStatement.close();
            }
            // Must run even after a failure, or the database would stay inside the open
            // transaction.
            database.endTransaction(); //トランザクションを閉じる
        }

    }

    protected final String getTableName() {
        return this.tableName;
    }

    /**
     * テーブル更新処理（一括登録）
     * デフォルト仕様（トランザクション内で実行するメソッド）
     * @param sql     実行SQL文
     * @param c 登録したい値（2次元リストとする）
     */
    protected final void insertBatchInTransaction(String sql, List<List<String>> c, Object cObj) {

        SQLiteStatement sqlStatement = null;
        // All rows commit together or none do. A failure is rethrown after endTransaction rolls
        // the batch back.
        database.beginTransaction();

        try {
            sqlStatement = database.compileStatement(sql);

            for (List<String> values: c) {
                values = appendMetadata(values, cObj, true);

                //SQLにバインドする
                for (int i = 1; i <= values.size(); i++) {
                    String value = values.get(i - 1);
                    if (value == null ) {
                        value = "";
                    }
                    sqlStatement.bindString(i, value);
                }
                sqlStatement.executeInsert(); //実行
            }

            database.setTransactionSuccessful(); //コミット

        } catch ( Exception e ) {
            throw e;
        } finally {
            if (sqlStatement != null) {
                sqlStatement.close();
            }
            database.endTransaction(); //トランザクションを閉じる
        }

    }

    /**
     * 全件取得SQL
     * @return SQL文
     */
    public final String selectAllSql() {
        return "SELECT * FROM ".concat(this.tableName);
    }

    /**
     * INSERT文
     * @return SQL文
     */
    public final String insertSql() {
        return "INSERT INTO ".concat(this.tableName);
    }

    /**
     * DELETE文
     * @return SQL文
     */
    public final String deleteSql() {
        return "DELETE FROM ".concat(this.tableName);
    }

    /**
     * UPDATE文
     * @return SQL文
     */
    public final String updateSql() {
        return "UPDATE ".concat(this.tableName);
    }

    /**
     * テーブルの有無SQL
     * @return SQL文
     */
    public final String tableExistsSql(){
        // The table name is inlined as quoted text, so it must not contain a single quote. The
        // query returns one row holding the count.
        return "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='".concat(this.tableName).concat("';");
    }

}
