/*
 * Persists trip tracking state in an SQLite database: a rolling Buffer of raw locations, named
 * Session rows with an integer state (1 active by default, 2 set through setSessionState, 3
 * completed), and per-session Record rows. Every public method runs its SQL as a task on one
 * executor, so work on the database is serialized in submission order. Writers are
 * fire-and-forget, while readers block the caller on the task's Future and return an empty result
 * or null on failure. close() queues the helper's release behind pending work. The shared
 * SessionDatabaseHelper is reference-counted, so adapters opened and closed separately share one
 * database.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Build;

import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TripSessionAdapter implements Closeable {
    protected static final Logger logger = LoggerFactory.getLogger(TripSessionAdapter.class);
    /**
     * Created as a single-thread executor by the public constructor. Tasks therefore run one at a
     * time in the order they were submitted.
     */
    protected final ExecutorService executor;
    protected final SessionDatabaseHelper dbHelper;

    TripSessionAdapter(Context context) {
        this(context, Executors.newSingleThreadExecutor(new GroupNamingThreadFactory("TripSessionAdapter")));
    }

    private TripSessionAdapter(Context context, ExecutorService executor) {
        // Each call takes one reference on the shared helper. close() gives it back by queuing
        // release().
        dbHelper = SessionDatabaseHelper.getInstance(context);

        // Write-ahead logging is only switched on at API 16 and above.
        if(Build.VERSION.SDK_INT >= 16) {
            dbHelper.setWriteAheadLoggingEnabled(true);
        }

        this.executor = executor;
        // When the executor is a ThreadPoolExecutor, tasks it rejects are dropped silently instead
        // of throwing RejectedExecutionException.
        if(this.executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor)this.executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    /**
     * Sets the state of the supplied session. State 2 also clears the location buffer.
     * @param session The {@link TripSession} to set the state.
     * @param state The state to set the session to.
     */
    public final void setSessionState(final TripSession session, final int state) {
        // After close() this is a no-op. Every public method makes the same check.
        if(!executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    // Without this commit the UPDATE is rolled back, and in state 2 the buffer
                    // delete is rolled back with it.
                    db.beginTransactionNonExclusive();
                    try {
                        // The session id is escaped as a quoted SQL string literal. It matches on
                        // the name column, not on _id.
                        String sql = String.format(Locale.US, "UPDATE OR REPLACE Session SET state = %1$d WHERE name = %2$s",
                                state, DatabaseUtils.sqlEscapeString(String.valueOf(session.id)));

                        db.execSQL(sql);
                        // Only state 2 empties the whole Buffer table. Every other state changes
                        // just the state column.
                        switch(state) {
                            case 2:
                                db.execSQL("DELETE FROM Buffer");
                                break;
                            default:
                                break;
                        }
                        // May briefly let another connection waiting on the database go ahead
                        // before the commit.
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // not committed
                    } finally {
                        // If an SQLException came before setTransactionSuccessful, this rolls back
                        // every statement in the task.
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Appends one location to the named session's records and stamps the session's lastAccessDate
     * with the current UTC time. claimStaleSession later uses that timestamp to find the session.
     */
    public final void addRecord(final TripSession session, final Location location) {
        if(!executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    // Wall-clock time for lastAccessDate, not the location's own timestamp.
                    final Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    date.setTime(new Date());

                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        // Resolves the session name to its _id, which Record.sessionId refers to.
                        SQLiteStatement sessionBinder = db.compileStatement(
                                String.format("SELECT _id FROM Session WHERE name = %1$s", DatabaseUtils.sqlEscapeString(String.valueOf(session.id))));
                        // If no session has this name, this throws SQLiteDoneException, an
                        // SQLException. It is caught below, so nothing is inserted.
                        final long sessionId = sessionBinder.simpleQueryForLong();
                        sessionBinder.close();

                        // Values are bound as parameters in column order: sessionId, lat, lng,
                        // speed, ts.
                        SQLiteStatement recordBinder = db.compileStatement("INSERT INTO Record ('sessionId', 'lat', 'lng', 'speed', 'ts') VALUES (?,?,?,?,?)");
                        recordBinder.bindLong(1, sessionId);
                        recordBinder.bindDouble(2, location.getLatitude());
                        recordBinder.bindDouble(3, location.getLongitude());
                        recordBinder.bindDouble(4, location.getSpeed());
                        recordBinder.bindDouble(5, location.getTime());
                        recordBinder.executeInsert();
                        recordBinder.close();

                        // update the session access date
                        String updateSql = String.format(Locale.US, "UPDATE OR REPLACE Session SET lastAccessDate = %1$d WHERE _id = %2$d",
                                date.getTimeInMillis(), sessionId);

                        // Keeps the session inside the ten-minute window that claimStaleSession
                        // searches.
                        SQLiteStatement updateStatement = db.compileStatement(updateSql);
                        updateStatement.executeUpdateDelete();
                        updateStatement.close();

                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // not committed
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Creates a new session in the database and copies the most recent buffered locations into its records.
     *
     * @param session The {@link TripSession} to create.
     */
    public final void createSession(final TripSession session) {
        // Inserts the session row, copies the newest buffered locations into its records, then
        // trims the buffer. All three steps share one transaction.
        if(!executor.isShutdown()) {
            executor.submit(new Runnable() {
                // Caps how many buffered rows are copied into the session and how many are kept in
                // the buffer afterwards.
                final int limit = 20;

                @Override
                public final void run() {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        date.setTime(new Date());

                        // The name column is UNIQUE. Creating a second session with the same id
                        // throws a constraint exception, and the catch below drops the whole task.
                        SQLiteStatement sessionCreate = db.compileStatement("INSERT INTO 'Session' ('name', 'lastAccessDate') values (?, ?)");
                        sessionCreate.bindString(1, session.id);
                        sessionCreate.bindLong(2, date.getTimeInMillis());

                        sessionCreate.executeInsert();
                        sessionCreate.close();

                        // Copy from the original Buffer table to the created session
                        String sql = String.format(Locale.US,
                                "INSERT INTO Record ('sessionId', 'lat', 'lng', 'speed', 'ts') " +
                                        "SELECT (SELECT _id FROM 'Session' WHERE name = %1$s) AS sessionId, lat, lng, speed, ts " +
                                        "FROM Buffer LIMIT %2$d OFFSET (SELECT COUNT(*) FROM Buffer)-%2$d",
                                DatabaseUtils.sqlEscapeString(String.valueOf(session.id)), limit);

                        // The OFFSET of COUNT minus 20 skips all but the final 20 rows in the
                        // table's scan order. For example, 25 rows give OFFSET 5 and copy 5 to 25.
                        // With 8 rows the offset is -3, which SQLite treats as 0, so all 8 are
                        // copied.
                        db.execSQL(sql);

                        // Remove the older locations from the buffer table
                        String bufferRemove = String.format(Locale.US,
                                "DELETE FROM Buffer WHERE _id IN " +
                                        "(SELECT _id FROM Buffer ORDER BY _id DESC LIMIT (SELECT COUNT(*) FROM Buffer)-%1$d OFFSET %1$s)", limit);

                        // Deletes every row older than the newest 20 by _id. For example, 25 rows
                        // give LIMIT 5 OFFSET 20 over the descending _ids, which removes the 5
                        // oldest. With 8 rows the LIMIT is negative, meaning no limit, but OFFSET
                        // 20 skips past every row, so nothing is deleted.
                        db.execSQL(bufferRemove);

                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        // not committed
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Finds the newest state-1 session touched within the last ten minutes, blocking the caller
     * until the executor runs the query. Returns null if none is found, if the task fails, or if
     * the executor is shut down.
     */
    public final TripSession claimStaleSession() {
        if(executor.isShutdown()) {
            return null;
        }

        Callable<TripSession> sessionRetriever = new Callable<TripSession>() {
            // 10 * 60 * 1000 is 600000 ms.
            final int staleAfterMillis = 10 * 60 * 1000; // 10 mins

            @Override
            public final TripSession call() {
                TripSession session = null;
                Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                date.setTime(new Date());
                // The window reaches ten minutes past now as well, so a lastAccessDate slightly in
                // the future still matches.
                long start = 0,
                        end = date.getTimeInMillis() + staleAfterMillis;

                // Moves the calendar back by the same amount, so start is now minus 600000 ms. For
                // example, now at 1,000,000 gives the window 400,000 to 1,600,000.
                date.add(Calendar.MILLISECOND, -staleAfterMillis);
                start = date.getTimeInMillis();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // ActiveSessions lists state-1 sessions by descending _id, so LIMIT 1 picks the
                // most recently created match.
                String sessionQuery = String.format(Locale.US, "SELECT * FROM ActiveSessions WHERE lastAccessDate BETWEEN %1$d AND %2$d LIMIT 1", start, end);

                Cursor cursor = db.rawQuery(sessionQuery, null);
                if(cursor == null || cursor.getCount() == 0) {
                    if(cursor != null) {
                        cursor.close();
                    }
                } else {
                    // Only the name is read. The TripSession is rebuilt from it alone, without
                    // records.
                    cursor.moveToFirst();
                    int nameIndex = cursor.getColumnIndex("name");
                    session = new TripSession(cursor.getString(nameIndex));
                    cursor.close();

                    // mark the older active sessions as completed
                    String updateSql = String.format(Locale.US, "UPDATE OR REPLACE Session SET 'state' = 3 WHERE _id IN (SELECT _id FROM ActiveSessions WHERE lastAccessDate BETWEEN 0 AND %1$d)",
                            start - 1);
                    // Runs only after a session is claimed. Active sessions whose lastAccessDate
                    // falls before the window start are moved to state 3. This runs outside an
                    // explicit transaction.
                    db.execSQL(updateSql);
                }

                return session;
            }
        };

        TripSession session = null;
        Future<TripSession> sessionPromise = executor.submit(sessionRetriever);
        try {
            // Blocks until every task queued before this one has run.
            session = sessionPromise.get();
        } catch(Exception e) {
            // no session claimed
        }

        return session;
    }

    /**
     * Returns the most recent buffered locations and removes the older ones from the buffer.
     * @return The {@link Location}s.
     */
    public final List<Location> drainBuffer() {
        // Returns the newest buffered locations, up to 20, and trims the buffer down to that same
        // newest 20. The caller blocks until the read is done.
        if(executor.isShutdown()) {
            return new LinkedList<>();
        }

        Callable<List<Location>> bufferReader = new Callable<List<Location>>() {
            // Must match the 20 used by createSession. Both read the same tail of the buffer.
            final int limit = 20;

            @Override
            public final List<Location> call() {
                return readBuffer();
            }

            private List<Location> readBuffer() {
                final LinkedList<Location> locs = new LinkedList<>();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Same offset arithmetic as in createSession. With fewer than 20 rows the negative
                // offset counts as 0 and every row is returned.
                final String bufferSql = String.format(Locale.US,
                        "SELECT * FROM 'Buffer' LIMIT %1$d OFFSET (SELECT COUNT(*) FROM 'Buffer')-%1$d", limit);

                Cursor cursor = db.rawQuery(bufferSql, null);
                if(cursor == null || cursor.getCount() == 0) {
                    if(cursor != null) {
                        cursor.close();
                    }
                } else {
                    cursor.moveToFirst();
                    int latIndex = cursor.getColumnIndex("lat");
                    int longIndex = cursor.getColumnIndex("lng");
                    int speedIndex = cursor.getColumnIndex("speed");
                    int timeIndex = cursor.getColumnIndex("ts");
                    // Rebuilds each row as a Location with provider "trip". Only lat, lng, speed
                    // and time are restored.
                    while(!cursor.isAfterLast()) {
                        Location loc = new Location("trip");
                        loc.setLatitude(cursor.getDouble(latIndex));
                        loc.setLongitude(cursor.getDouble(longIndex));
                        loc.setSpeed(cursor.getFloat(speedIndex));
                        loc.setTime(cursor.getLong(timeIndex));

                        locs.add(loc);
                        cursor.moveToNext();
                    }

                    cursor.close();

                    // clean up the buffer
                    try {
                        // The buffer is trimmed only when the read found rows. An exception here
                        // escapes the task and reaches get(), so the caller gets an empty list.
                        db.beginTransactionNonExclusive();
                        String bufferRemove = String.format(Locale.US,
                                "DELETE FROM Buffer WHERE _id IN (SELECT _id FROM Buffer ORDER BY _id DESC LIMIT (SELECT COUNT(*) FROM Buffer)-%1$d OFFSET %1$s)",
                                limit);

                        // Keeps only the newest 20 rows by _id. This is the same statement
                        // createSession uses.
                        db.execSQL(bufferRemove);

                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                return locs;
            }
        };

        List<Location> buffered;
        Future<List<Location>> retrieverPromise = executor.submit(bufferReader);
        try {
            // Any failure, including interruption, becomes an empty list.
            buffered = retrieverPromise.get();
        } catch(Exception e) {
            buffered = new LinkedList<>();
        }

        return buffered;
    }

    /**
     * Queues one location into the Buffer table. No size limit applies here; the buffer is trimmed
     * only by createSession and drainBuffer.
     */
    public final void bufferLocation(final Location location) {
        if(!executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        SQLiteStatement sql = db.compileStatement("INSERT INTO 'Buffer' ('lat', 'lng', 'speed', 'ts') values(?,?,?,?);");
                        sql.bindDouble(1, location.getLatitude());
                        sql.bindDouble(2, location.getLongitude());
                        sql.bindDouble(3, location.getSpeed());
                        sql.bindLong(4, location.getTime());

                        sql.executeInsert();
                        sql.close();
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // not committed
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Loads every state-2 session together with its records, oldest access first. The caller
     * blocks until done and gets an empty list on failure or after close().
     */
    public final List<TripSession> loadActiveSessions() {
        if(executor.isShutdown()) {
            return new ArrayList<>();
        }

        Callable<List<TripSession>> activeSessionsReader = new Callable<List<TripSession>>() {
            @Override
            public final List<TripSession> call() {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                List<TripSession> sessions;

                // Sessions are ordered by lastAccessDate ascending.
                String sessionsQuery = "SELECT _id,name FROM Session WHERE state = 2 ORDER BY lastAccessDate";
                Cursor sessionCursor = db.rawQuery(sessionsQuery, null);
                if(sessionCursor == null || sessionCursor.getCount() == 0) {
                    if(sessionCursor != null) {
                        sessionCursor.close();
                    }

                    sessions = new ArrayList<>();
                } else {
                    sessionCursor.moveToFirst();
                    int idIndex = sessionCursor.getColumnIndex("_id");
                    int nameIndex = sessionCursor.getColumnIndex("name");

                    sessions = new ArrayList<>();
                    while(!sessionCursor.isAfterLast()) {
                        TripSession sess = new TripSession(sessionCursor.getString(nameIndex));
                        // The row's _id is stored in startTime. The record query below then uses
                        // it as the sessionId key.
                        sess.startTime = sessionCursor.getLong(idIndex);
                        sessions.add(sess);
                        sessionCursor.moveToNext();
                    }
                    sessionCursor.close();

                    for(TripSession sess : sessions) {
                        List<Location> locations = new ArrayList<>();

                        String locationsQuery = "SELECT * FROM Record WHERE sessionId = ? ORDER BY ts";
                        // Each session's records are sorted by their ts value.
                        Cursor locationsCursor = db.rawQuery(locationsQuery, new String[] { String.valueOf(sess.startTime) });
                        if(locationsCursor == null || locationsCursor.getCount() == 0) {
                            if(locationsCursor != null) {
                                locationsCursor.close();
                            }

                            // A session with no records keeps whatever locations value TripSession
                            // gives it by default. It is not given an empty list.
                            continue;
                        }

                        locationsCursor.moveToFirst();
                        int latIndex = locationsCursor.getColumnIndex("lat");
                        int lngIndex = locationsCursor.getColumnIndex("lng");
                        int speedIndex = locationsCursor.getColumnIndex("speed");
                        int timeIndex = locationsCursor.getColumnIndex("ts");

                        while(!locationsCursor.isAfterLast()) {
                            Location loc = new Location("trip");
                            loc.setLatitude(locationsCursor.getDouble(latIndex));
                            loc.setLongitude(locationsCursor.getDouble(lngIndex));
                            loc.setSpeed(locationsCursor.getFloat(speedIndex));
                            loc.setTime(locationsCursor.getLong(timeIndex));

                            locations.add(loc);
                            locationsCursor.moveToNext();
                        }

                        locationsCursor.close();

                        sess.locations = locations;
                    }
                }

                return sessions;
            }
        };

        List<TripSession> sessions;
        Future<List<TripSession>> retrieverPromise = executor.submit(activeSessionsReader);
        try {
            sessions = retrieverPromise.get();
        } catch(Exception e) {
            sessions = new ArrayList<>();
        }

        return sessions;
    }

    /**
     * Loads state-3 sessions with their names and _ids but no records. The caller blocks until
     * done.
     */
    public final List<TripSession> loadCompletedSessions() {
        if(executor.isShutdown()) {
            return new ArrayList<>();
        }

        Callable<List<TripSession>> completedSessionReader = new Callable<List<TripSession>>() {
            @Override
            public final List<TripSession> call() {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                List<TripSession> sessions;

                // State 3 is set by claimStaleSession on superseded sessions.
                String sessionsQuery = "SELECT _id,name FROM Session WHERE state = 3 ORDER BY lastAccessDate";
                Cursor sessionCursor = db.rawQuery(sessionsQuery, null);

                if(sessionCursor == null || sessionCursor.getCount() == 0) {
                    if(sessionCursor != null) {
                        sessionCursor.close();
                    }

                    sessions = new ArrayList<>();
                } else {
                    sessionCursor.moveToFirst();
                    int idIndex = sessionCursor.getColumnIndex("_id");
                    int nameIndex = sessionCursor.getColumnIndex("name");

                    sessions = new ArrayList<>();
                    while(!sessionCursor.isAfterLast()) {
                        TripSession sess = new TripSession(sessionCursor.getString(nameIndex));
                        sess.startTime = sessionCursor.getLong(idIndex);

                        sessions.add(sess);
                        sessionCursor.moveToNext();
                    }

                    sessionCursor.close();
                }

                return sessions;
            }
        };

        List<TripSession> sessions;
        Future<List<TripSession>> retrieverPromise = executor.submit(completedSessionReader);
        try {
            sessions = retrieverPromise.get();
        } catch(Exception e) {
            sessions = new ArrayList<>();
        }

        return sessions;
    }

    /**
     * Deletes the named sessions. The Record foreign key is declared ON DELETE CASCADE, so with
     * foreign keys enabled their records are removed as well.
     */
    public final void deleteSessions(final List<TripSession> sessions) {
        if(!executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    StringBuilder sessionNames = new StringBuilder();
                    // Builds a comma-separated list of escaped names, for example 'a','b', with no
                    // trailing comma after the last one.
                    for(int i = 0, len = sessions.size(); i < len; i++) {
                        TripSession session = sessions.get(i);
                        sessionNames.append(DatabaseUtils.sqlEscapeString(String.valueOf(session.id)));

                        if(i < len - 1) {
                            sessionNames.append(",");
                        }
                    }

                    // Only SQLiteException is caught here. Any other exception ends the task
                    // without a commit.
                    String query = String.format("DELETE FROM Session WHERE name IN (%1$s)", sessionNames.toString());
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransactionNonExclusive();
                    try {
                        db.execSQL(query);
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } catch (SQLiteException e) {
                        // not committed
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Releases this adapter's helper reference once the tasks queued before it have run. shutdown()
     * still lets queued tasks run, and any call made afterwards is a no-op.
     */
    @Override
    public void close() {
        // Because the executor is single-threaded, release() runs only after every task already
        // queued. Closing the database then cannot cut off pending writes.
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                dbHelper.release();
            }
        });
        // Tasks already queued still run. Every public method checks isShutdown and after this
        // submits nothing.
        executor.shutdown();
    }

    // inner classes

    static final class SessionDatabaseHelper extends SQLiteOpenHelper {
        /**
         * The one live helper. A new one is built once onAllReferencesReleased has cleared this.
         */
        protected static volatile SessionDatabaseHelper instance;
        /**
         * Holds the helper's reference count. SQLiteClosable starts at one reference, which covers
         * the getInstance call that created it.
         */
        protected static volatile ReferenceCounter refCounter;
        /**
         * The first call creates the helper, and every later call adds one reference. Each call
         * must be matched by exactly one release().
         */
        public static synchronized SessionDatabaseHelper getInstance(Context context) {
            if(instance == null) {
                instance = new SessionDatabaseHelper(context);
                refCounter = new ReferenceCounter();
            } else {
                refCounter.acquireReference();
            }

            return instance;
        }
        /**
         * Calls SQLiteOpenHelper.close directly, bypassing the overridden close() below that would
         * route through the counter.
         */
        protected final void closeDatabase() {
            super.close();
        }

        /**
         * Forces the database closed and resets the singleton, whatever the reference count is.
         */
        @Override
        public final synchronized void close() {
            if(refCounter != null) {
                refCounter.onAllReferencesReleased();
            } else {
                super.close();
            }
        }

        /**
         * Drops one reference. When the count reaches zero, onAllReferencesReleased closes the
         * database. The class lock stops this from racing with getInstance.
         */
        public final synchronized void release() {
            synchronized(SessionDatabaseHelper.class) {
                if(refCounter != null) {
                    refCounter.releaseReference();
                } else {
                    super.close();
                }
            }
        }

        private SessionDatabaseHelper(Context context) {
            // Schema version 1. Any version change goes through dropAndRecreate and discards all
            // cached data.
            super(context, "jalteren_sdk_trip_cache", null, 1);
        }

        @Override
        public final synchronized void onCreate(SQLiteDatabase db) {
            db.beginTransactionNonExclusive();
            try {
                // The state column defaults to 1, so a new session shows up in ActiveSessions at
                // once.
                db.execSQL("CREATE TABLE Session ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'name' TEXT UNIQUE NOT NULL, 'state' INTEGER NOT NULL DEFAULT 1, 'lastAccessDate' INTEGER NOT NULL)");
                // The view lists state-1 sessions only, newest _id first.
                db.execSQL("CREATE VIEW IF NOT EXISTS 'ActiveSessions' AS SELECT * FROM (SELECT * FROM Session ORDER BY _id DESC) WHERE state = 1");
                // The cascade lets deleteSessions remove a session's records together with the
                // session row.
                db.execSQL("CREATE TABLE Record ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'sessionId' INTEGER NOT NULL, 'lat' REAL NOT NULL, 'lng' REAL NOT NULL, 'speed' REAL NOT NULL, 'ts' INTEGER NOT NULL," +
                        " FOREIGN KEY ('sessionId') REFERENCES 'Session' ('_id') ON DELETE CASCADE)");
                db.execSQL("CREATE TABLE Buffer ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'lat' REAL NOT NULL, 'lng' REAL NOT NULL, 'speed' REAL NOT NULL, 'ts' INTEGER NOT NULL)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public final synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades keep no data, and the same applies to downgrades below.
            dropAndRecreate(db);
        }

        @Override
        public final synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAndRecreate(db);
        }

        @Override
        public final synchronized void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);

            if(Build.VERSION.SDK_INT >= 16) {
                // SQLite leaves foreign keys off by default. They are turned on here, at API 16
                // and above, for every connection, so the Record cascade takes effect.
                db.setForeignKeyConstraintsEnabled(true);
            }
        }

        /**
         * Removes all objects and rebuilds the schema in one transaction. onCreate's own
         * transaction nests inside it.
         */
        private void dropAndRecreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                // Buffer and Record, which refers to Session, are dropped before Session itself.
                db.execSQL("DROP TABLE IF EXISTS Buffer");
                db.execSQL("DROP TABLE IF EXISTS Record");
                db.execSQL("DROP VIEW IF EXISTS 'ActiveSessions'");
                db.execSQL("DROP TABLE IF EXISTS Session");

                onCreate(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Reuses SQLiteClosable's counting only. It wraps no resource of its own.
         */
        private static final class ReferenceCounter extends SQLiteClosable {
            protected ReferenceCounter() {
            }

            @Override
            protected final void onAllReferencesReleased() {
                // Runs when the count reaches zero or when close() forces it. Clearing instance
                // makes the next getInstance open a fresh helper.
                if(instance != null) {
                    instance.closeDatabase();
                    instance = null;
                }
                refCounter = null;
            }
        }
    }
}
