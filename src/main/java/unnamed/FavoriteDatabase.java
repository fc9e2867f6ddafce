/*
 * Stores favourite songs in a single SQLite table and reads them back as SongModel objects. One
 * shared instance is created lazily from the application context. Writes run in a transaction that
 * swallows errors, and reads return whatever rows could be read, newest-modified first. All
 * queries use the same fixed column projection, which lets columnIndexCache reuse column positions
 * across cursors. A schema version change in either direction drops the table, so stored
 * favourites are lost.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.daldeza.mp3ringtones.model.SongModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FavoriteDatabase extends SQLiteOpenHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed helper.
     */
    private static volatile FavoriteDatabase instance;

    private final String
            tableName = "tbl_favorite",
            idColumn = "_id",
            nameColumn = "name",
            streamUrlColumn = "stream_url",
            viewCountColumn = "view_count",
            downloadedCountColumn = "downloaded_count",
            lastModifiedColumn = "last_modified";
    /**
     * Projection used by every query; last_modified is left out and only drives ordering.
     */
    private final String[] columns = { idColumn, nameColumn, streamUrlColumn, viewCountColumn, downloadedCountColumn };
    private final String defaultOrder = lastModifiedColumn + " DESC";
    /**
     * Maps column name to cursor index; valid for every cursor here because all queries use the
     * same projection order.
     */
    private final Map<String, Integer> columnIndexCache;

    private FavoriteDatabase(Context context) {
        // Database file name and schema version 3; changing the version triggers onUpgrade or
        // onDowngrade, which wipe the table.
        super(context, "a_ringtone.db", null, 3);
        columnIndexCache = new ConcurrentHashMap<>(columns.length);
    }

    public static FavoriteDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FavoriteDatabase.class) {
                if (instance == null) {
                    // The application context is kept so the singleton never holds on to the
                    // caller's Activity.
                    instance = new FavoriteDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + idColumn + " INTEGER PRIMARY KEY, " +
                nameColumn + " TEXT, " +
                streamUrlColumn + " TEXT, " +
                viewCountColumn + " INTEGER DEFAULT 0, " +
                downloadedCountColumn + " INTEGER DEFAULT 0, " +
                lastModifiedColumn + " INTEGER DEFAULT 0 );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migration is a full reset: the table is dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    public void addFavorite(SongModel song) {
        addFavorites(Collections.singletonList(song));
    }

    public void addFavorites(List<SongModel> songs) {
        // songs must not be null; an empty list returns without opening the database.
        if (songs.size() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    for (SongModel song : songs) {
                        // Null entries are skipped, and a failure on one song is swallowed so the
                        // rest of the batch still commits.
                        if (song != null) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put(idColumn, song.getId());
                                // An empty or null value is stored as NULL.
                                values.put(nameColumn, nullIfEmpty(song.getName()));
                                values.put(streamUrlColumn, nullIfEmpty(song.getFilePath()));
                                values.put(viewCountColumn, song.getCount());
                                values.put(downloadedCountColumn, song.getDownloadCount());
                                // Each write stamps the current time, so re-adding a favourite
                                // moves it to the top of the default order.
                                values.put(lastModifiedColumn, System.currentTimeMillis());
                                // CONFLICT_REPLACE makes the insert an upsert by _id: an existing
                                // row is replaced with the new values.
                                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    // Reached only if the loop finishes; otherwise endTransaction rolls the batch
                    // back.
                    db.setTransactionSuccessful();
                } catch (Throwable ignored) {
                } finally {
                    try {
                        db.endTransaction();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    public boolean removeFavorite(long id) {
        return removeFavorites(Arrays.asList(id));
    }

    public boolean removeFavorites(List<Long> ids) {
        int counts = 0;
        if (!ids.isEmpty()) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    int N = ids.size();
                    // Builds one OR clause with a placeholder per id; for ids [5, 9] it yields
                    // "_id = ? OR _id = ?" with args {"5", "9"}.
                    StringBuilder whereClauseBuilder = new StringBuilder();
                    String[] whereArgs = new String[N];
                    for (int i = 0; i < N; i++) {
                        whereClauseBuilder.append(idColumn);
                        whereClauseBuilder.append(((i + 1) != N) ? " = ? OR " : " = ?");
                        whereArgs[i] = String.valueOf(ids.get(i));
                    }
                    counts = db.delete(tableName, whereClauseBuilder.toString(), whereArgs);
                    db.setTransactionSuccessful();
                } catch (Throwable ignored) {
                } finally {
                    try {
                        db.endTransaction();
                    } catch (Throwable ignored) {
                    }
                }
            }

        }
        // True when at least one row was deleted; an empty list, a failed delete or ids that match
        // nothing all give false.
        return counts > 0;
    }

    public SongModel getFavorite(long id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        SongModel song = null;
        if (db != null) {
            try {
                // The id is concatenated rather than bound; it is a long, so only digits and a
                // sign can appear.
                cursor = db.query(tableName, columns, idColumn + "=" + id, null, null, null, defaultOrder);
                // When no row matches, song stays null, and that null is what the caller receives.
                if (cursor != null && cursor.moveToFirst()) {
                    song = new SongModel(
                            getLongColumn(cursor, idColumn, columnIndexCache),
                            getStringColumn(cursor, nameColumn, columnIndexCache),
                            getIntColumn(cursor, downloadedCountColumn, columnIndexCache),
                            getIntColumn(cursor, viewCountColumn, columnIndexCache));
                    // A failure here still returns the song, just without its file path or
                    // favourite flag.
                    try {
                        song.setFilePath(getStringColumn(cursor, streamUrlColumn, columnIndexCache));
                        song.setFavorite(true);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                closeCursor(cursor);
            }
        }
        return song;
    }

    public ArrayList<SongModel> getFavorites() {
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                // No selection, so every row is returned, newest last_modified first.
                cursor = db.query(tableName, columns, null, null, null, null, defaultOrder);
                // An empty table or a failed query returns an empty list, never null.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        SongModel song = new SongModel(
                                getLongColumn(cursor, idColumn, columnIndexCache),
                                getStringColumn(cursor, nameColumn, columnIndexCache),
                                getIntColumn(cursor, downloadedCountColumn, columnIndexCache),
                                getIntColumn(cursor, viewCountColumn, columnIndexCache));
                        song.setFilePath(getStringColumn(cursor, streamUrlColumn, columnIndexCache));
                        song.setFavorite(true);
                        songs.add(song);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable ignored) {
            } finally {
                closeCursor(cursor);
            }
        }
        return songs;
    }

    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the column cannot be found; getLongColumn uses the same fallback.
     */
    private int getIntColumn(Cursor cursor, String column, Map<String, Integer> cache) {
        int index = getColumnIndex(cursor, column, cache);
        int value = 0;
        if (index > -1) {
            value = cursor.getInt(index);
        }
        return value;
    }

    private long getLongColumn(Cursor cursor, String column, Map<String, Integer> cache) {
        long value = 0;
        int index = getColumnIndex(cursor, column, cache);
        if (index > -1) {
            value = cursor.getLong(index);
        }
        return value;
    }

    /**
     * Defaults to an empty string only when the column is missing; a NULL value, which nullIfEmpty
     * stores for empty names and paths, comes back from the cursor as null.
     */
    private String getStringColumn(Cursor cursor, String column, Map<String, Integer> cache) {
        String value = "";
        int index = getColumnIndex(cursor, column, cache);
        if (index > -1) {
            value = cursor.getString(index);
        }
        return value;
    }

    private int getColumnIndex(Cursor cursor, String column, Map<String, Integer> cache) {
        // A cached index is reused without checking it against this cursor, which relies on the
        // shared projection.
        Integer index = cache.containsKey(column) ? cache.get(column) : null;
        int result = index != null ? index : -1;
        if (result == -1) {
            try {
                // On a miss the cursor is asked directly; a missing column throws, is caught and
                // leaves -1, which is not cached, so the lookup is retried next time.
                result = cursor.getColumnIndexOrThrow(column);
                if (result > -1) {
                    cache.put(column, result);
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    private String nullIfEmpty(String input) {
        String out = null;
        // Turns both null and "" into null, so the column holds NULL rather than an empty string.
        if (!TextUtils.isEmpty(input)) {
            out = input;
        }
        return out;
    }

}
