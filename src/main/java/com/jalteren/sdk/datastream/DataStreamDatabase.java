/*
 * Stores serialized data stream items in one SQLite table and reads them back in size-bounded
 * pages. Callers write rows with saveItem, call splitIntoPages to get DataStreamPage ranges of row
 * ids, and fetch each page's JSON through getEntities; countByType gives per-type row counts.
 * Every DataStreamDatabase shares one reference-counted DataStreamDbHelper, so close gives back
 * this object's reference rather than closing the database outright. A trigger created along with
 * the table deletes rows that are a day old or more after each insert.
 */
package com.jalteren.sdk.datastream;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.v4.util.Pair;

import com.jalteren.sdk.Charsets;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides lightweight implementation of data stream database.
 */
class DataStreamDatabase implements Closeable {
    protected static final Logger LOG = LoggerFactory.getLogger(DataStreamDatabase.class);

    /**
     * This is the shared instance; each constructor call adds one reference, and close must give
     * that reference back.
     */
    final DataStreamDbHelper helper;

    /**
     * Initializes a new instance of the DataStreamDatabase.
     *
     * @param context An application context.
     */
    DataStreamDatabase(Context context) {
        // getInstance either creates the helper or acquires another reference on the existing one,
        // so each DataStreamDatabase must be closed exactly once to keep the count balanced.
        helper = DataStreamDbHelper.getInstance(context);
        // Write-ahead logging lets readers proceed while a write is in progress; the setter exists
        // only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helper.setWriteAheadLoggingEnabled(true);
        }
    }

    /**
     * Stores one serialized item. Its size in bytes is kept for paging.
     *
     * @param type The item's type ID.
     * @param ts   The item's creation time, in milliseconds since the epoch.
     * @param json The item serialized as JSON.
     */
    protected final void saveItem(int type, long ts, String json) {
        ContentValues values = new ContentValues();
        values.put("ts", ts);
        values.put("type", type);
        values.put("entity", json);
        // Stores the UTF-8 byte length, not the character count, because splitIntoPages budgets
        // pages in bytes; for example, "é" counts as 2.
        values.put("entity_size", json.getBytes(Charsets.UTF_8).length);
        helper.getWritableDatabase().insert("DataStream", null, values);
    }

    /**
     * Splits database content into pages where each page has an aggregate size of at most
     * maxChunkBytes bytes, unless a single entry alone is larger.
     *
     * @param maxChunkBytes The maximum page size, in bytes.
     * @return A list of data stream pages where each page contains contiguous id indices.
     */
    protected final List<DataStreamPage> splitIntoPages(long maxChunkBytes) {
        List<DataStreamPage> pages;

        // A zero or negative budget gives an empty list, so there is nothing to upload.
        if (maxChunkBytes <= 0) {
            pages = new ArrayList<DataStreamPage>();
        } else {
            pages = new ArrayList<DataStreamPage>();

            SQLiteDatabase readableDb = helper.getReadableDatabase();
            Cursor reader = readableDb.query("DataStream", new String[]{"_id", "entity_size"}, null, null, null, null, null);

            try {
                if ((reader == null) || (reader.getCount() == 0)) {
                    // no items to split
                } else {
                    // An indexStart of 0 means no page is open yet; this works because
                    // AUTOINCREMENT ids start at 1.
                    long indexStart = 0, indexEnd = 0;
                    long runningSize = 0;

                    reader.moveToFirst();

                    int idIndex = reader.getColumnIndex("_id");
                    int entitySizeIndex = reader.getColumnIndex("entity_size");

                    while (!reader.isAfterLast()) {
                        final long id = reader.getLong(idIndex);
                        final long entitySize = reader.getLong(entitySizeIndex);

                        if (indexStart == 0)
                            indexStart = id;

                        // Example with a 100-byte budget and rows 1, 2 and 3 of 60, 30 and 50
                        // bytes: rows 1 and 2 sum to 90 and stay together. Adding row 3 would make
                        // 140, so page 1..2 is emitted and a new page opens at row 3 with 50
                        // bytes.
                        if ((runningSize + entitySize) > maxChunkBytes) {
                            // On the first row indexEnd is still 0, so a row larger than the whole
                            // budget emits nothing here and instead starts its own page; this is
                            // how a single oversized entry ends up alone on a page.
                            if (indexEnd >= indexStart) {
                                DataStreamPage page = new DataStreamPage(this, indexStart, indexEnd);
                                pages.add(page);
                            }
                            indexStart = id;
                            indexEnd = id;
                            runningSize = entitySize;
                        } else {
                            indexEnd = id;
                            runningSize += entitySize;
                        }

                        reader.moveToNext();
                    }

                    // Emits the page still open when the cursor runs out, such as 3..3 in the
                    // example above.
                    if (indexStart > 0) {
                        pages.add(new DataStreamPage(this, indexStart, indexEnd));
                    }
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        return pages;
    }

    /**
     * Gets the serialized entries with ids in the given range.
     *
     * @return A list of serialized JSON strings found in the column.
     */
    protected final List<String> getEntities(long startIdIndex, long endIdIndex) {
        List<String> rentities = new ArrayList<String>();

        // parameterized query
        SQLiteDatabase readableDb = helper.getReadableDatabase();
        // BETWEEN includes both ends, and ids already deleted inside the range are simply absent,
        // so a page returns whatever rows remain in its id span.
        Cursor reader = readableDb.rawQuery("SELECT r.entity FROM DataStream as r WHERE r._id BETWEEN ? AND ?", new String[]{String.valueOf(startIdIndex), String.valueOf(endIdIndex)});

        try {
            if ((reader != null) && (reader.getCount() != 0)) {
                reader.moveToFirst();

                int entityIndex = reader.getColumnIndex("entity");
                while (!reader.isAfterLast()) {
                    rentities.add(reader.getString(entityIndex));
                    reader.moveToNext();
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return rentities;
    }

    /**
     * Returns one (type, count) pair for each distinct type present; an empty table gives an empty
     * list.
     */
    public final List<Pair<Integer, Integer>> countByType() {
        List<Pair<Integer, Integer>> result = new ArrayList<Pair<Integer, Integer>>();
        SQLiteDatabase readableDb = helper.getReadableDatabase();
        String query = "SELECT r.type, COUNT(*) as type_count FROM DataStream as r GROUP BY r.type";
        Cursor reader = readableDb.rawQuery(query, null);

        try {
            if ((reader == null) || (reader.getCount() == 0)) {
                // ok to have nothing returned, don't error
            } else {
                reader.moveToFirst();

                int typeIndex = reader.getColumnIndex("type");
                int countIndex = reader.getColumnIndex("type_count");
                while (!reader.isAfterLast()) {
                    int type = reader.getInt(typeIndex);
                    int count = reader.getInt(countIndex);

                    result.add(new Pair<Integer, Integer>(type, count));

                    reader.moveToNext();
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return result;
    }

    @Override
    public void close() {
        // The database itself closes only when the last outstanding reference is released.
        helper.release();
    }

    /**
     * Provides implementation of data stream-specific database helper.
     * Name: jalteren_data_stream
     * Table: DataStream
     */
    static final class DataStreamDbHelper extends SQLiteOpenHelper {
        public final static int Version = 1;
        public final static String Name = "jalteren_data_stream";
        /**
         * instance and referenceCounter are set and cleared together under the class lock; both
         * become null once every reference is released.
         */
        protected static DataStreamDbHelper instance = null;
        protected static DataStreamDbHelper.DbReferenceCounter referenceCounter = null;

        /**
         * The first call creates the helper and a counter whose initial reference stands for that
         * caller; later calls add a reference. After the count drops to zero both statics are
         * null, so the next call builds a fresh helper.
         */
        public static synchronized DataStreamDbHelper getInstance(final Context context) {
            // Guarantees that there will only be one DbHelper instance, shared by reference counting
            if (instance == null) {
                instance = new DataStreamDbHelper(context);
                referenceCounter = new DataStreamDbHelper.DbReferenceCounter();
            } else {
                referenceCounter.acquireReference();
            }
            return instance;
        }

        /**
         * Closes the underlying database.
         */
        protected final void closeDatabase() {
            super.close();
        }

        /**
         * Closes the helper by releasing all references.
         */
        @Override
        public final synchronized void close() {
            // Ends the sharing however many references are outstanding, closing the database and
            // clearing the statics directly.
            synchronized (DataStreamDbHelper.class) {
                if (referenceCounter != null) {
                    referenceCounter.onAllReferencesReleased();
                } else {
                    super.close();
                }
            }
        }

        /**
         * Drops one reference; when the count reaches zero, SQLiteClosable calls
         * onAllReferencesReleased, which closes the database.
         */
        public final synchronized void release() {
            synchronized (DataStreamDbHelper.class) {
                if (referenceCounter != null) {
                    referenceCounter.releaseReference();
                } else {
                    super.close();
                }
            }
        }

        private DataStreamDbHelper(Context context) {
            super(context, Name, null, Version);
        }

        @Override
        public final synchronized void onCreate(SQLiteDatabase db) {
            // Table, indexes and trigger are created in one transaction, so a failure leaves no
            // partial schema.
            db.beginTransactionNonExclusive();
            try {
                db.execSQL("CREATE TABLE DataStream " +
                        "('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                        "'ts' INTEGER NOT NULL, " +
                        "'type' INTEGER NOT NULL," +
                        "'entity' TEXT NOT NULL," +
                        "'entity_size' INTEGER NOT NULL" +
                        ");");

                db.execSQL("CREATE INDEX 'idx_id' ON 'DataStream' ('_id' ASC)");
                db.execSQL("CREATE INDEX 'idx_type' ON 'DataStream' ('type' ASC)");

                // After every insert, deletes rows whose ts is a day or more before now. ts is in
                // milliseconds, so it is divided by 1000 for unixepoch, and julianday differences
                // are in days. A row 25 hours old has a difference of about 1.04 and is removed.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS 'trimold' AFTER INSERT ON DataStream BEGIN " +
                        "DELETE FROM DataStream WHERE _id IN " +
                        " (SELECT   r2._id" +
                        "   FROM DataStream r2" +
                        "   LEFT JOIN (" +
                        "    SELECT" +
                        "     r1._id," +
                        "     julianday('now') - julianday(datetime(r1.ts/1000, 'unixepoch')) AS tdiff" +
                        "     FROM DataStream AS r1" +
                        "   ) AS s1" +
                        "   ON s1._id = r2._id " +
                        " WHERE s1.tdiff >= 1); END");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public final synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change, up or down, drops the table and trigger and recreates them,
            // discarding every stored item.
            recreateTables(db);
        }

        @Override
        public final synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreateTables(db);
        }

        private void recreateTables(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                // if the database needs to be purged and recreated
                db.execSQL("DROP TRIGGER IF EXISTS 'trimold'");
                db.execSQL("DROP TABLE IF EXISTS DataStream");
                // onCreate opens its own transaction, which nests inside this one, so the drop and
                // the recreate commit or roll back together.
                onCreate(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Implements reference counting mechanism for DataStreamDbHelper instances.
         */
        private final static class DbReferenceCounter extends SQLiteClosable {
            protected DbReferenceCounter() {
            }

            @Override
            protected final void onAllReferencesReleased() {
                // Clearing the statics makes the next getInstance create a new helper instead of
                // handing out a closed one.
                if (instance != null) {
                    instance.closeDatabase();
                    instance = null;
                }
                referenceCounter = null;
            }
        }
    }

    /**
     * Defines a page location and details about its build records.
     */
    static final class DataStreamPage {
        /**
         * The page keeps its database so that getEntities and the uploader's delete step reach the
         * same helper.
         */
        final DataStreamDatabase database;
        /**
         * startIndex and endIndex are inclusive row ids.
         */
        final long startIndex;
        final long endIndex;

        DataStreamPage(DataStreamDatabase database, long startIndex, long endIndex) {
            this.database = database;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        /**
         * Gets json formatted strings of entries included in this page.
         */
        public final List<String> getEntities() {
            return database.getEntities(startIndex, endIndex);
        }

        @Override
        public final String toString() {
            // For example, ids 1 through 2 print as Page{startIndex=1, endIndex=2}.
            final StringBuilder sb = new StringBuilder("Page{");
            sb.append("startIndex=").append(startIndex);
            sb.append(", endIndex=").append(endIndex);
            sb.append('}');
            return sb.toString();
        }
    }

}
