/*
 * Stores error-log rows in the error_log_data table and reads them back as records ready to send.
 * add inserts one record field by field, while findIdByErrorMessage and incrementDuplicateCount
 * find a row by its message text and raise that row's duplicate counter. deleteById,
 * deleteCreatedBefore and deleteOldest remove rows, and count reports how many there are. loadAll
 * rebuilds every row as an ErrorLogRecord and builds a URL query from its fields, storing a hash
 * of the whole query and its encoded form on the record. Every statement or cursor opened here is
 * closed in a finally block, and exceptions reach the caller.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;

import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.model.ErrorLogRecord;
import jp.evvetro.android.obfuscated.util.StringHasher;

/**
 * Binds the BaseTable helpers to error_log_data; updateSql, deleteSql and selectAllSql supply
 * statement prefixes that each method extends with its own clauses.
 */
public final class ErrorLogDao extends BaseTable
{
    public ErrorLogDao(final SQLiteDatabase database) {
        super(database, "error_log_data");
    }
    
    /**
     * Raises _duplicate_log_count by one inside a single UPDATE, so SQLite does the arithmetic
     * with no separate read. An id with no matching row changes nothing. The id is written into
     * the SQL as a quoted literal, so 12 becomes WHERE _id = '12'.
     */
    public final void incrementDuplicateCount(final int id) {
        final StringBuilder sb = new StringBuilder(this.updateSql());
        sb.append(" SET ").append("_duplicate_log_count").append("=").append("_duplicate_log_count").append("+ 1").append(" WHERE ").append("_id").append(" = '").append(id).append("';");
        SQLiteStatement statement = null;
        try {
            statement = this.getDatabase().compileStatement(sb.toString());
            statement.execute();
        }
        catch (Exception ex) {
            ex.getLocalizedMessage();
            throw ex;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
    }
    
    /**
     * Unlike incrementDuplicateCount, the id is bound as a long parameter rather than written into
     * the SQL text.
     */
    public final void deleteById(final long n) {
        final StringBuilder sb = new StringBuilder(this.deleteSql());
        sb.append(" WHERE ").append("_id").append(" = ?;");
        SQLiteStatement statement = null;
        try {
            statement = this.getDatabase().compileStatement(sb.toString());
            statement.bindLong(1, n);
            statement.execute();
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
    }
    
    /**
     * Copies the stored fields into ContentValues keyed by column name and passes them to
     * insertRow with this class's canonical name. id is not put, and neither are os, type, action,
     * hashedQuery or sendLog, so those are never saved by this method.
     */
    public final void add(final ErrorLogRecord record) {
        final ContentValues values = new ContentValues();
        // ContentValues.put needs a boxed Integer for the two counters; the other fields are put
        // as they are.
        values.put("_send_log_fault_count", Integer.valueOf(record.sendLogFaultCount));
        values.put("_duplicate_log_count", Integer.valueOf(record.duplicateLogCount));
        values.put("_sdk_version", record.sdkVersion);
        values.put("_random", record.random);
        values.put("_app_key", record.appKey);
        values.put("_pp_uuid", record.ppUuid);
        values.put("_package_name", record.packageName);
        values.put("_log_create_time", record.logCreateTime);
        values.put("_log_create_date", record.logCreateDate);
        values.put("_sdk_version_code", record.sdkVersionCode);
        values.put("_location_state", record.locationState);
        values.put("_sdk_push_state", record.sdkPushState);
        values.put("_bluetooth_state", record.bluetoothState);
        values.put("_wifi_state", record.wifiState);
        values.put("_network_state", record.networkState);
        values.put("_sdk_started", record.sdkStarted);
        values.put("_beacon_started", record.beaconStarted);
        values.put("_geo_started", record.geoStarted);
        values.put("_wifi_started", record.wifiStarted);
        values.put("_total_storage", record.totalStorage);
        values.put("_free_storage", record.freeStorage);
        values.put("_stack_trace", record.stackTrace);
        values.put("_error_code", record.errorCode);
        values.put("_error_name", record.errorName);
        values.put("_error_message", record.errorMessage);
        this.insertRow(values, this.getClass().getCanonicalName());
    }
    
    /**
     * Deletes rows whose _created is less than or equal to the given text, so a row created
     * exactly at the cutoff is removed too. sqlEscapeString wraps the value in single quotes and
     * doubles any quote inside it. String.valueOf turns a null argument into the text null.
     */
    public final void deleteCreatedBefore(final String s) {
        final StringBuilder sb = new StringBuilder(this.deleteSql());
        sb.append(" WHERE ").append("_created").append(" <= ").append(DatabaseUtils.sqlEscapeString(String.valueOf(s))).append(";");
        SQLiteStatement statement = null;
        try {
            statement = this.getDatabase().compileStatement(sb.toString());
            statement.execute();
        }
        catch (Exception ex) {
            ex.getLocalizedMessage();
            throw ex;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
    }
    
    /**
     * Returns the _id of the first row whose _error_message equals the given text exactly, or -1
     * when none does. If several rows share the message, only the first row the cursor returns is
     * used.
     */
    public final int findIdByErrorMessage(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("_id").append(" FROM ").append(this.getTableName()).append(" WHERE ").append("_error_message").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(s))).append(";");
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sb.toString());
            // An empty result leaves moveToFirst false, which is the usual no-match path to -1.
            if (!cursor.moveToFirst()) {
                return -1;
            }
            if (cursor.getCount() != 0) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        catch (Exception ex) {
            ex.getLocalizedMessage();
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
    
    /**
     * Removes a single row: the subquery picks the one _id with the smallest _created, and LIMIT 1
     * keeps it to one even when several rows tie. On an empty table the subquery is empty and
     * nothing is deleted.
     */
    public final void deleteOldest() {
        final StringBuilder sb = new StringBuilder(this.deleteSql());
        sb.append(" WHERE ").append("_id").append(" IN (SELECT ").append("_id").append(" FROM ").append(this.getTableName()).append(" ORDER BY ").append("_created").append(" ASC LIMIT 1);");
        try {
            this.getDatabase().execSQL(sb.toString());
        }
        catch (Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Reads every row into an ErrorLogRecord in cursor order and attaches the hash and encoded
     * query built from its fields.
     */
    public final ArrayList<ErrorLogItem> loadAll() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.selectAllSql()).append(";");
        final ArrayList<ErrorLogItem> list = new ArrayList<ErrorLogItem>();
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sb.toString());
            // With no rows, the caller gets an empty list.
            if (!cursor.moveToFirst()) {
                return list;
            }
            final int count = cursor.getCount();
            if (count == 0) {
                return null;
            }
            // The loop runs getCount times and moveToNext sits at the end of each pass, so the
            // first pass reads the row moveToFirst selected.
            for (int n = 0; n < count; ++n) {
                final ErrorLogRecord record = new ErrorLogRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("_id"));
                record.sendLogFaultCount = cursor.getInt(cursor.getColumnIndex("_send_log_fault_count"));
                record.duplicateLogCount = cursor.getInt(cursor.getColumnIndex("_duplicate_log_count"));
                record.sdkVersion = cursor.getString(cursor.getColumnIndex("_sdk_version"));
                record.random = cursor.getString(cursor.getColumnIndex("_random"));
                record.appKey = cursor.getString(cursor.getColumnIndex("_app_key"));
                record.ppUuid = cursor.getString(cursor.getColumnIndex("_pp_uuid"));
                record.packageName = cursor.getString(cursor.getColumnIndex("_package_name"));
                record.logCreateTime = cursor.getString(cursor.getColumnIndex("_log_create_time"));
                record.logCreateDate = cursor.getString(cursor.getColumnIndex("_log_create_date"));
                record.sdkVersionCode = cursor.getString(cursor.getColumnIndex("_sdk_version_code"));
                record.locationState = cursor.getString(cursor.getColumnIndex("_location_state"));
                record.sdkPushState = cursor.getString(cursor.getColumnIndex("_sdk_push_state"));
                record.bluetoothState = cursor.getString(cursor.getColumnIndex("_bluetooth_state"));
                record.wifiState = cursor.getString(cursor.getColumnIndex("_wifi_state"));
                record.networkState = cursor.getString(cursor.getColumnIndex("_network_state"));
                record.sdkStarted = cursor.getString(cursor.getColumnIndex("_sdk_started"));
                record.beaconStarted = cursor.getString(cursor.getColumnIndex("_beacon_started"));
                record.geoStarted = cursor.getString(cursor.getColumnIndex("_geo_started"));
                record.wifiStarted = cursor.getString(cursor.getColumnIndex("_wifi_started"));
                record.totalStorage = cursor.getString(cursor.getColumnIndex("_total_storage"));
                record.freeStorage = cursor.getString(cursor.getColumnIndex("_free_storage"));
                record.stackTrace = cursor.getString(cursor.getColumnIndex("_stack_trace"));
                record.errorCode = cursor.getString(cursor.getColumnIndex("_error_code"));
                record.errorName = cursor.getString(cursor.getColumnIndex("_error_name"));
                record.errorMessage = cursor.getString(cursor.getColumnIndex("_error_message"));
                // A failure while building the query is swallowed here. The record is still added,
                // just without hashedQuery and sendLog being set by this pass.
                try {
                    // appendQueryParameter encodes each key and value, and the parameters keep the
                    // order of these calls. Reordering or renaming them changes the query string
                    // and therefore the hash.
                    final Uri.Builder builder = new Uri.Builder();
                    builder.appendQueryParameter("ver", record.sdkVersion);
                    builder.appendQueryParameter("rnd", record.random);
                    // os, type and action are not read from the cursor, so they carry whatever a
                    // new ErrorLogRecord holds.
                    builder.appendQueryParameter("os", record.os);
                    builder.appendQueryParameter("app_key", record.appKey);
                    builder.appendQueryParameter("ckp", record.ppUuid);
                    builder.appendQueryParameter("cp_app", record.packageName);
                    builder.appendQueryParameter("cp_time", record.logCreateTime);
                    builder.appendQueryParameter("cp_date", record.logCreateDate);
                    builder.appendQueryParameter("cp_type", record.type);
                    builder.appendQueryParameter("cp_tccm", record.sdkVersionCode);
                    builder.appendQueryParameter("cp_act", record.action);
                    builder.appendQueryParameter("cp_loc_pm", record.locationState);
                    builder.appendQueryParameter("cp_sdk_push_pm", record.sdkPushState);
                    builder.appendQueryParameter("cp_bl_pm", record.bluetoothState);
                    builder.appendQueryParameter("cp_wf_pm", record.wifiState);
                    builder.appendQueryParameter("sdk_started", record.sdkStarted);
                    builder.appendQueryParameter("beacon_started", record.beaconStarted);
                    builder.appendQueryParameter("geoarea_started", record.geoStarted);
                    builder.appendQueryParameter("wifi_started", record.wifiStarted);
                    builder.appendQueryParameter("network_state", record.networkState);
                    builder.appendQueryParameter("total_storage_capacity", record.totalStorage);
                    builder.appendQueryParameter("free_storage_capacity", record.freeStorage);
                    builder.appendQueryParameter("stack_trace", record.stackTrace);
                    builder.appendQueryParameter("error_code", record.errorCode);
                    builder.appendQueryParameter("error_name", record.errorName);
                    builder.appendQueryParameter("error_message", record.errorMessage);
                    // The int counter is turned into text, so a count of 3 is sent as
                    // duplicate_count=3.
                    builder.appendQueryParameter("duplicate_count", String.valueOf(record.duplicateLogCount));
                    final Uri query = builder.build();
                    // The hash covers the full Uri string, while sendLog below keeps only the
                    // encoded query part.
                    record.hashedQuery = StringHasher.hash(query.toString());
                    // The same query is what the error log sends.
                    record.sendLog = query.getEncodedQuery();
                }
                catch (Exception ex) {
                    ex.getLocalizedMessage();
                }
                list.add(record);
                cursor.moveToNext();
            }
            return list;
        }
        catch (Exception ex) {
            ex.getLocalizedMessage();
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Counts rows by fetching every _id and taking the cursor's row count; an empty table gives 0.
     */
    public final int count() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("_id").append(" FROM ").append(this.getTableName());
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sb.toString());
            return cursor.moveToFirst() ? cursor.getCount() : 0;
        }
        catch (Exception ex) {
            ex.getLocalizedMessage();
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
