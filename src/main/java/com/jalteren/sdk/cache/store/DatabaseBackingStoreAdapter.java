/*
 * Maps cache items onto one SQLite table "Cache", where each row holds an item's key in Name and
 * its codec-encoded bytes in DataBlob. Readers open a readable database and decode rows through
 * the codec. updateItem is the only writer here, and DatabaseBackingStore uses helper and codec
 * directly for its other writes. A database that cannot be opened is answered with an empty map,
 * false or null instead of an exception. The schema does not make Name unique, and hasKey counts a
 * key as present only when exactly one row carries it.
 */
package com.jalteren.sdk.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.jalteren.sdk.cache.CacheItem;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DatabaseBackingStoreAdapter
{
    /**
     * Logger for the {@code DatabaseBackingStoreAdapter} class.
     */
    private static final Logger log = LoggerFactory.getLogger(DatabaseBackingStoreAdapter.class);


    /**
     * Shared with DatabaseBackingStore, which writes through it and closes it on release.
     */
    final BackingStoreDataHelper helper;
    final CacheItemCodec codec;

    DatabaseBackingStoreAdapter(Context context, String dbName, int dbVersion, CacheItemCodec codec)
    {
        helper = new BackingStoreDataHelper(context, dbName, dbVersion);
        this.codec = codec;
    }

    /**
     * Returns every decodable row keyed by Name. Rows the codec cannot decode are skipped, and an
     * SQLException while reading discards everything read so far, giving an empty map.
     */
    public final Map<String, CacheItem> getAll()
    {
        Map<String, CacheItem> cache = new HashMap<String, CacheItem>();
        SQLiteDatabase db;

        try
        {
            db = helper.getReadableDatabase();
        }
        catch (SQLiteException ex)
        {
            return cache;
        }

        // All null arguments make this SELECT * FROM Cache with no filter or ordering.
        Cursor cursor = db.query(Tables.CacheTable.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // An empty or null cursor skips the loop; any non-null cursor is still closed below.
        if (cursor != null && cursor.getCount() != 0)
        {
            try
            {
                final int nameIndex = cursor.getColumnIndex(Tables.CacheTable.ITEM_NAME);
                final int dataIndex = cursor.getColumnIndex(Tables.CacheTable.ITEM_DATA);

                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    String key = cursor.getString(nameIndex);

                    byte[] bytes = cursor.getBlob(dataIndex);
                    CacheItem value = codec.fromBytes(bytes);
                    if (value != null)
                    {
                        // If two rows share a name, the later row read replaces the earlier one in
                        // the map.
                        cache.put(key, value);
                    }

                    cursor.moveToNext();
                }
            }
            catch (SQLException ex)
            {
                // Something is wrong with the shared data store so discard what was read.
                cache.clear();
            }
            finally
            {
                cursor.close();
            }
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return cache;
    }

    /**
     * Runs a separate counting query against the Name column. The result is true only for exactly
     * one match; zero matches, two or more, or an unopenable database all give false.
     */
    public final boolean hasKey(String cacheItem)
    {
        SQLiteDatabase db;

        try
        {
            db = helper.getReadableDatabase();
        }
        catch (SQLiteException ex)
        {
            return false;
        }

        final String TABLE_NAME = Tables.CacheTable.TABLE_NAME;
        final String ITEM_NAME = Tables.CacheTable.ITEM_NAME;

        String[] projectionIn = {BaseColumns._ID, ITEM_NAME};
        // Square brackets quote the column name in SQLite. The key is bound to ? rather than
        // pasted in, so its text is never read as SQL.
        String selection = "[" + ITEM_NAME + "] = ?";
        String[] selectionArgs = {cacheItem};
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        String sqlSelect = qb.buildQuery(
                projectionIn,        // The array of columns to return (pass null to get all)
                selection,           // The columns for the where clause
                null,                // don't group the rows
                null,                // don't filter by row groups
                null,                // The sort order
                null                 // no limit
                );

        // rawQuery binds selectionArgs to the ? placeholder; getCount runs the query and returns
        // the number of matching rows.
        Cursor cursor = db.rawQuery(sqlSelect, selectionArgs);
        if (cursor != null && cursor.getCount() != 0)
        {
            if (cursor.getCount() == 1)
            {
                cursor.close();
                return true;
            }
            else
            {
                cursor.close();
                return false;
            }
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Takes two queries: hasKey first, then a fetch of the blob. It yields null for an absent or
     * duplicated key, an unopenable database, a decode failure from the codec, or an SQLException.
     */
    public final CacheItem getItem(String cacheItem)
    {
        CacheItem retrievedItem = null;
        if (hasKey(cacheItem))
        {
            SQLiteDatabase db;

            try
            {
                db = helper.getReadableDatabase();
            }
            catch (SQLiteException ex)
            {
                return retrievedItem;
            }

            final String TABLE_NAME = Tables.CacheTable.TABLE_NAME;
            final String ITEM_DATA = Tables.CacheTable.ITEM_DATA;
            final String ITEM_NAME = Tables.CacheTable.ITEM_NAME;

            String[] projectionIn = {BaseColumns._ID, ITEM_NAME, ITEM_DATA};
            String selection = "[" + ITEM_NAME + "] = ?";
            String[] selectionArgs = {cacheItem};
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_NAME);
            String sqlSelect = qb.buildQuery(
                    projectionIn,        // The array of columns to return (pass null to get all)
                    selection,           // The columns for the where clause
                    null,                // don't group the rows
                    null,                // don't filter by row groups
                    null,                // The sort order
                    null                 // no limit
                    );

            Cursor cursor = db.rawQuery(sqlSelect, selectionArgs);
            if (cursor != null && cursor.getCount() != 0)
            {
                try
                {
                    // Guards against a row count that changed between the hasKey query and this
                    // one.
                    if (cursor.getCount() == 1)
                    {
                        cursor.moveToFirst();
                        byte[] bytes = cursor.getBlob(cursor.getColumnIndex(ITEM_DATA));
                        retrievedItem = codec.fromBytes(bytes);
                    }
                }
                catch (SQLException ex)
                {
                    retrievedItem = null;
                }
                finally
                {
                    cursor.close();
                }
            }
            else
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                retrievedItem = null;
            }
        }
        return retrievedItem;
    }

    /**
     * Encodes first and writes nothing if the codec returns null. getWritableDatabase is not
     * guarded, so its SQLiteException reaches the caller.
     */
    public final void updateItem(CacheItem cacheItem)
    {
        byte[] bytes = codec.toBytes(cacheItem);
        if (bytes == null)
        {
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        // Enable the application to modify data.
        db.beginTransactionNonExclusive();
        try
        {
            ContentValues values = new ContentValues();

            String the_item = cacheItem.getKey();
            values.put(Tables.CacheTable.ITEM_NAME, the_item);
            values.put(Tables.CacheTable.ITEM_DATA, bytes);

            String whereClause = Tables.CacheTable.ITEM_NAME + " = ?";
            String[] whereArgs = {cacheItem.getKey()};

            // Rewrites Name and DataBlob in every row with this key; for an absent key it changes
            // 0 rows and inserts nothing.
            int updateResult = db.update(Tables.CacheTable.TABLE_NAME, values, whereClause, whereArgs);
            if (updateResult == 1)
            {
                // Lets other threads waiting on the database lock run, but only when exactly one
                // row was changed.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Data storage table definitions.
     */
    public static final class Tables
    {
        /**
         * Class constants defining the table that stores the cache items.
         */
        public static final class CacheTable implements BaseColumns
        {
            /**
             * Create query.
             */
            public static final String CREATE_QUERY = "CREATE TABLE " + CacheTable.TABLE_NAME + " ("
                    + CacheTable._ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CacheTable.ITEM_NAME +
                    " TEXT NOT NULL, " +
                    CacheTable.ITEM_DATA +
                    " BLOB);";

            /**
             * Delete query.
             */
            public static final String DELETE_QUERY = "DROP TABLE IF EXISTS " + CacheTable.TABLE_NAME + ";";

            /**
             * Table name.
             */
            public static final String TABLE_NAME = "Cache";

            /**
             * Column ITEM_NAME definition.
             */
            public static final String ITEM_NAME = "Name";

            /**
             * Column ITEM_DATA definition.
             */
            public static final String ITEM_DATA = "DataBlob";
        }
    }

    /**
     * Maintains the cache database.
     */
    public final class BackingStoreDataHelper extends SQLiteOpenHelper
    {
        /**
         * Shared storage file name.
         */
        private final String name;

        /**
         * Constructor
         */
        BackingStoreDataHelper(Context context, String databaseName, int version)
        {
            // No cursor factory is passed, and the version is the creator's version.
            // SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version
            // is lower.
            super(context, databaseName, null, version);
            name = databaseName;
        }

        @Override
        public final void onCreate(SQLiteDatabase db)
        {
            // Creates the only table; Name is NOT NULL but not UNIQUE, so duplicates are possible.
            db.execSQL(Tables.CacheTable.CREATE_QUERY);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Drops and recreates the table in one transaction, so all cached items are discarded,
            // not migrated. If either statement throws, endTransaction rolls back and the old
            // table remains.
            if (newVersion > oldVersion)
            {
                db.beginTransaction();
                try
                {
                    db.execSQL(Tables.CacheTable.DELETE_QUERY);
                    onCreate(db);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }
}
