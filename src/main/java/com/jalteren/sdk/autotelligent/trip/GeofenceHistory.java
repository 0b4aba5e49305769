/*
 * Stores learned places in a SQLite table and serves proximity lookups over them. Every database
 * access runs on one worker thread. insert and update return without waiting, while query submits
 * its work and blocks the caller until the result arrives. A trigger removes records left
 * untouched for 60 days, and a record moves from generation 0 to 1 once its visit count exceeds
 * five. close() queues the helper's close behind pending work and shuts the executor down, after
 * which insert and update do nothing and query returns an empty list.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Track tag dynamic geofence history
 * Closing of this class required to shutdown executor and related thread
 */
class GeofenceHistory implements Closeable {
    /**
     * Logger for this class.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(GeofenceHistory.class);

    /**
     * Opened on demand through getWritableDatabase or getReadableDatabase inside worker tasks.
     */
    protected GeofenceDbHelper dbHelper;

    /**
     * Internal thread pool used for database operations
     */
    protected ExecutorService executor;

    GeofenceHistory(final Context context) {
        // A single thread runs database tasks in submission order, so an update submitted after an
        // insert runs after it.
        this(context, Executors.newSingleThreadExecutor(new GroupNamingThreadFactory("GeofenceHistory")));
    }

    private GeofenceHistory(final Context context, final ExecutorService executor) {
        this.dbHelper = new GeofenceDbHelper(context);
        this.executor = executor;

        // With DiscardPolicy, tasks rejected after shutdown are dropped without raising
        // RejectedExecutionException.
        if(this.executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor)this.executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    @Override
    public void close() {
        try {
            if(executor != null) {
                // Queued tasks run first on the single worker thread, then the helper is closed.
                executor.submit(new Runnable() {
                    @Override
                    public final void run() {
                        if(dbHelper != null) {
                            dbHelper.close();
                        }
                    }
                });
                // shutdown() lets queued tasks, including the close task, finish but accepts no
                // new ones.
                executor.shutdown();
            } else if(this.dbHelper != null) {
                // Without an executor, the helper is closed on the calling thread.
                dbHelper.close();
            }
        }catch(final Exception ex) {
            //Swallow
        }
    }

    /**
     * Writes only latitude, longitude and access time. The table defaults give ct 1 and gen 0, and
     * SQLite assigns the id, so the record's other fields are not stored.
     */
    public final void insert(final GeofenceRecord record) {
        if((executor != null) && !executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // A non-exclusive transaction lets readers continue during the write. An
                    // exception skips setTransactionSuccessful, so endTransaction rolls the insert
                    // back and the error is swallowed.
                    db.beginTransactionNonExclusive();

                    try {
                        SQLiteStatement stmt = db.compileStatement("INSERT INTO GeofenceRecord ('lat', 'lng', 'lac') VALUES(?, ?, ?)");

                        try {
                            stmt.bindDouble(1, record.location.getLatitude());
                            stmt.bindDouble(2, record.location.getLongitude());
                            stmt.bindLong(3, record.lastAccessTime.getTime());

                            stmt.executeInsert();
                        } finally {
                            stmt.close();
                        }
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    }catch(Exception ex){
                        //Swallow
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    public final void update(GeofenceRecord record){
        if((executor != null) && !executor.isShutdown()) {
            // A copy with visit count + 1 and access time now is built before submitting, so the
            // worker reads only that copy.
            final int count = record.visitCount + 1;

            // The constructor applies the promotion rule again. A generation-0 record at visit
            // count 5 becomes count 6 and generation 1, and that is written back.
            final GeofenceRecord updated = new GeofenceRecord(
                record.id,
                new Location(record.location),
                new Date(),
                record.generation,
                count,
                record.metadata
            );

            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransactionNonExclusive();

                    try{
                        // Only ct, gen and lac change; the row is matched by _id and its stored
                        // position stays as inserted.
                        SQLiteStatement stmt = db.compileStatement("UPDATE GeofenceRecord SET ct = ?, gen = ?, lac = ? WHERE _id = ?");

                        try {
                            stmt.bindLong(1, updated.visitCount);
                            stmt.bindLong(2, updated.generation);
                            stmt.bindLong(3, updated.lastAccessTime.getTime());
                            stmt.bindLong(4, updated.id);

                            stmt.executeUpdateDelete();
                        } finally {
                            stmt.close();
                        }
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    }catch(Exception ex){
                        //Swallow
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Query the history of items based on the filters provided
     * @param location The location to search on
     * @param radius The search radius in meters
     * @param minGeneration The minimum generation level at which to filter
     * @return list of {@link com.jalteren.sdk.autotelligent.trip.GeofenceHistory.GeofenceRecord}
     */
    public final List<GeofenceRecord> query(final Location location, final double radius, final int minGeneration) {
        List<GeofenceRecord> records;

        if((executor != null) && !executor.isShutdown()) {
            // The lookup runs on the worker thread, so it is ordered after pending inserts and
            // updates.
            Future<List<GeofenceRecord>> futureRecords = executor.submit(new Callable<List<GeofenceRecord>>() {
                @Override
                public final List<GeofenceRecord> call() {
                    return loadRecords();
                }

                private List<GeofenceRecord> loadRecords() {
                    List<GeofenceRecord> results = new ArrayList<>();
                    SQLiteDatabase db = dbHelper.getReadableDatabase();

                    // All rows are read. This order puts the highest generation first, then the
                    // highest visit count, then the latest access, and the filter below keeps that
                    // order.
                    final Cursor cursor = db.rawQuery("SELECT * FROM GeofenceRecord ORDER BY gen DESC, ct DESC, lac DESC", null);

                    // An empty table yields an empty list, and the cursor is closed on either
                    // branch.
                    if((cursor != null) && (cursor.getCount() != 0)) {
                        try {
                            cursor.moveToFirst();

                            final int idIdxPosition = cursor.getColumnIndex("_id");
                            final int latIdxPosition = cursor.getColumnIndex("lat");
                            final int lngIdxPosition = cursor.getColumnIndex("lng");
                            final int lacIdxPosition = cursor.getColumnIndex("lac");
                            final int genIdxPosition = cursor.getColumnIndex("gen");
                            final int ctIdxPosition = cursor.getColumnIndex("ct");
                            final int metaIdxPosition = cursor.getColumnIndex("meta");

                            while (!cursor.isAfterLast()) {
                                final long id = cursor.getLong(idIdxPosition);
                                final double lat = cursor.getDouble(latIdxPosition);
                                final double lng = cursor.getDouble(lngIdxPosition);
                                final long lac = cursor.getLong(lacIdxPosition);
                                final int gen = cursor.getInt(genIdxPosition);
                                final int ct = cursor.getInt(ctIdxPosition);
                                final String meta = cursor.getString(metaIdxPosition);

                                // Rebuilt locations carry only latitude and longitude from the
                                // row.
                                Location location = new Location("?");
                                location.setLatitude(lat);
                                location.setLongitude(lng);

                                GeofenceRecord rec = new GeofenceRecord(id, location, new Date(lac), gen, ct, meta);

                                results.add(rec);
                                cursor.moveToNext();
                            }
                        }catch(Exception ex){
                            //no-op
                        }finally{
                            cursor.close();
                        }

                        // Filtering is done in memory over the rows read. A read error keeps the
                        // rows collected before it.
                        results = CollectionUtils.filter(results, new CollectionUtils.IPredicate<GeofenceRecord>(){
                            @Override
                            public boolean apply(final GeofenceRecord obj) {
                                // The distance test is strict, so a record exactly at the radius
                                // is excluded. minGeneration 1 keeps only promoted places, and 0
                                // keeps all.
                                return ((obj.generation >= minGeneration) && (GeoUtils.computeDistanceBetween(location, obj.location) < radius));
                            }
                        });

                    }else if(cursor != null) {
                        cursor.close();
                    }

                    return results;
                }
            });

            //Wait for the query results
            try {
                // Blocks until the worker finishes; an interruption or task failure yields an
                // empty list.
                records = futureRecords.get();
            }catch(Exception ex) {
                records = Collections.emptyList();
            }
        }else{
            // After close() no lookup is attempted.
            records = Collections.emptyList();
        }

        return records;
    }

    //region Helper Classes

    static final class GeofenceDbHelper extends SQLiteOpenHelper {

        private final String createTableSql;
        String createTriggerSql;
        String dropTriggerSql;

        GeofenceDbHelper(Context context) {
            super(context, "jalteren_sdk_trip_geofence_cache", null, 1);
            // ct defaults to 1 and gen to 0, matching a new record; lac holds milliseconds since
            // the epoch.
            createTableSql = "CREATE TABLE GeofenceRecord ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, lat REAL NOT NULL, lng REAL NOT NULL, lac INTEGER NOT NULL, ct INTEGER NOT NULL DEFAULT(1), gen INTEGER NOT NULL DEFAULT(0), meta TEXT NULL);";

            //Removes records last accessed 60 or more days ago
            createTriggerSql = "CREATE TRIGGER IF NOT EXISTS 'trimold' AFTER INSERT ON GeofenceRecord BEGIN DELETE FROM GeofenceRecord WHERE _id IN  (SELECT   r2._id   FROM GeofenceRecord r2   LEFT JOIN (    SELECT     r1._id,     julianday('now') - julianday(datetime(r1.lac/1000, 'unixepoch')) AS tdiff     FROM GeofenceRecord AS r1   ) AS s1   ON s1._id = r2._id   WHERE s1.tdiff >= 60); END";

            dropTriggerSql = "DROP TRIGGER IF EXISTS 'trimold'";
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Table and trigger are created in one transaction, so a failure leaves neither
            // behind.
            db.beginTransaction();
            try {
                db.execSQL(createTableSql);
                // The trigger fires after each insert, so records idle for 60 days are pruned only
                // when a new record is stored.
                db.execSQL(createTriggerSql);
                db.setTransactionSuccessful();
            }finally{
                db.endTransaction();
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.beginTransaction();
            try {
                // An upgrade discards all stored history and recreates the schema.
                db.execSQL(dropTriggerSql);
                db.execSQL("DROP TABLE IF EXISTS GeofenceRecord");
                db.execSQL(createTableSql);
                db.execSQL(createTriggerSql);
                db.setTransactionSuccessful();
            }finally{
                db.endTransaction();
            }
        }
    }

    /**
     * Immutable value for one row; id -1 marks a record not yet stored.
     */
    public static final class GeofenceRecord{
        public final long id;
        public final Date lastAccessTime;
        public final Location location;
        public final int generation;
        public final int visitCount;
        public final String metadata;

        GeofenceRecord(Location location) {
            // A fresh place: id -1, accessed now, generation 0, one visit and no metadata.
            this(-1, location, new Date(), 0, 1, null);
        }

        GeofenceRecord(long id, Location location, Date lastAccessTime, int gen, int visitCount, String metadata) {
            this.id = id;
            this.location = location;
            this.lastAccessTime = (Date) lastAccessTime;
            // Promotion rule: generation 0 with more than five visits becomes 1, and other
            // generations are kept as given. Example: gen 0 with 6 visits gives 1, while gen 0
            // with 5 visits stays 0.
            this.generation = ((gen == 0) && (visitCount > 5))? 1 : gen;
            this.visitCount = visitCount;
            this.metadata = metadata;
        }

        @Override
        public final String toString() {
            return "Record = {id=" + id + ", location=" + location + ", lastAccessTime=" + lastAccessTime + ", generation=" + generation + ", visitCount=" + visitCount + ", metadata='" + metadata + "'}";
        }
    }
    //endregion
}
