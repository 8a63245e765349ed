package jp.evvetro.android.obfuscated.database3;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

/**
 * All access to the logging database is serialized on one lock. Each call opens and closes its own
 * helper.
 */
public final class LogDao {
    private static final Object obj = new Object();

    public static void saveLog(Context context, String detail) {
        // A null context or detail is ignored silently.
        if (context != null && detail != null) {
            synchronized(obj) {
                LoggingDatabase database = null;
                try {
                    database = new LoggingDatabase(context);
                    // Fixed-width with English digits, so comparing created as strings matches
                    // chronological order.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date now = new Date();
                    database.getWritableDatabase().execSQL("INSERT INTO tn_logging (detail,created) values (?,?)", new String[]{detail, format.format(now)});
                } catch (Exception e) {
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                } finally {
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public static List<Pair<Long, String>> queryLogsBefore(Context context, Date date) {
        if (context != null && date != null) {
            // Selects rows strictly older than date, compared as formatted strings.
            String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
            List<Pair<Long, String>> logs = null;
            synchronized(obj) {
                LoggingDatabase database = null;
                Cursor cursor = null;
                try {
                    database = new LoggingDatabase(context);
                    cursor = database.getReadableDatabase().rawQuery("SELECT id,detail FROM tn_logging WHERE created < ?", new String[]{created});
                    logs = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(cursor.getColumnIndex("id"));
                            String detail = cursor.getString(cursor.getColumnIndex("detail"));
                            logs.add(new Pair<>(id, detail));
                        } while(cursor.moveToNext());
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (database != null) {
                            database.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Null when the query itself failed. The list may be partial when reading rows failed,
            // and is empty when no row matches.
            return logs;
        } else {
            return null;
        }
    }

    public static void deleteLogs(Context context, List<Long> ids) {
        // 999 matches SQLite's long-standing default limit on bound parameters per statement.
        if (ids != null && 999 < ids.size()) {
            ArrayList<List<Long>> chunks;
            if (ids == null) {
                chunks = null;
            } else {
                // Delete in chunks of at most 999 ids per statement
                chunks = new ArrayList<>();
                // For example, 2500 ids give 3 chunks: 0–999, 999–1998 and 1998–2500, with end
                // indices exclusive.
                double chunkCount = Math.ceil((double) ids.size() / 999.0D);

                for(int i = 0; (double) i < chunkCount; ++i) {
                    int from = i * 999;
                    int to = Math.min(999 * (i + 1), ids.size());
                    // Copied so each chunk is independent of the caller's list.
                    chunks.add(new ArrayList<>(ids.subList(from, to)));
                }
            }

            for (List<Long> chunk : chunks) {
                deleteLogsByIds(context, chunk);
            }
            return;
        }

        deleteLogsByIds(context, ids);
    }

    public static void deleteLogsBefore(Context context, Date date) {
        if (context != null && date != null) {
            synchronized(obj) {
                LoggingDatabase database = null;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                try {
                    database = new LoggingDatabase(context);
                    // Rows exactly at date are kept, because the comparison is strict.
                    database.getWritableDatabase().execSQL("DELETE  FROM tn_logging WHERE created <  ?", new String[]{format.format(date)});
                } catch (Exception e) {
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                } finally {
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one "?" per id so the values are bound, not spliced into the SQL. Does nothing for a
     * null context or an empty list.
     */
    private static void deleteLogsByIds(Context context, List<Long> ids) {
        if (context != null && ids != null && ids.size() != 0) {
            String[] placeholders = new String[ids.size()];
            Arrays.fill(placeholders, "?");
            String placeholderList = TextUtils.join(",", placeholders);
            synchronized(obj) {
                LoggingDatabase database = null;
                try {
                    database = new LoggingDatabase(context);
                    database.getWritableDatabase().execSQL(String.format("DELETE  FROM tn_logging WHERE id in  (%s)", placeholderList), ids.toArray(new Long[ids.size()]));
                } catch (Exception e) {
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                } finally {
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
}
