/*
 * Persists cache items in SQLite and sends all disk work through one ExecutorService. Reads
 * (getAll, get, contains) submit a Callable and block on its Future, so callers still get results
 * synchronously. Writes (add, remove, update, clear) are submitted and return at once. Once
 * release has shut the executor down, every method turns into a no-op answering empty, null or
 * false. Writes reach into the adapter's helper and codec directly, and release closes that
 * helper, so release must be the last call.
 */
package com.jalteren.sdk.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalteren.sdk.cache.CacheItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caching mechanism using SQLite (default for all platforms)
 */
public class DatabaseBackingStore extends BackingStoreBase
{
    /**
     * Logger for the {@code DatabaseBackingStore} class.
     */
    private static final Logger log = LoggerFactory.getLogger(DatabaseBackingStore.class);

    /**
     * Disk database adapter
     */
    private final DatabaseBackingStoreAdapter adapter;

    /**
     * Executor running async disk commands
     */
    private final ExecutorService executor;

    /**
     * Creates database-backed backing store
     *
     * @param context     current application context
     * @param creatorInfo creator information
     */
    DatabaseBackingStore(Context context, BackingStoreCreatorInfo creatorInfo)
    {
        // With a core size of 0 and an unbounded queue, ThreadPoolExecutor keeps at most one
        // worker thread; the maximum of 100 is never reached because the queue never fills. Tasks
        // therefore run one after another in submission order, and the worker exits after 60
        // seconds idle.
        this(context, creatorInfo,
                new DatabaseBackingStoreAdapter(context, databaseName(creatorInfo), creatorInfo.version, creatorInfo.codec),
                new ThreadPoolExecutor(0, 100, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                        Executors.defaultThreadFactory()));
    }

    /**
     * Constructor with an explicit adapter and executor
     */
    DatabaseBackingStore(Context context, BackingStoreCreatorInfo creatorInfo, DatabaseBackingStoreAdapter adapter, ExecutorService executor)
    {
        super(context, creatorInfo);
        this.adapter = adapter;
        this.executor = executor;
    }

    /**
     * Joins name and version, e.g. name "images" with version 3 gives "images_v3". A different
     * version therefore opens a separate database file.
     */
    static String databaseName(BackingStoreCreatorInfo creatorInfo)
    {
        return creatorInfo.name + "_v" + creatorInfo.version;
    }

    @Override
    public final Map<String, CacheItem> getAll()
    {
        // When the executor is already shut down, the caller gets the immutable
        // Collections.emptyMap. A failed or interrupted wait instead yields a new, mutable empty
        // HashMap.
        Map<String, CacheItem> ret = Collections.emptyMap();


        if (!executor.isShutdown())
        {
            Future<Map<String, CacheItem>> future = executor.submit(new Callable<Map<String, CacheItem>>()
            {
                @Override
                public Map<String, CacheItem> call()
                {
                    return adapter.getAll();
                }
            });

            try
            {
                // Blocks until the single worker has run every earlier queued task and then this
                // one, so the read sees writes this store submitted before it.
                ret = future.get();
            }
            catch (Exception ex)
            {
                ret = new HashMap<String, CacheItem>();
            }
        }
        return ret;
    }

    @Override
    public final CacheItem get(final String key)
    {
        CacheItem ret = null;

        if (!executor.isShutdown())
        {
            Future<CacheItem> future = executor.submit(new Callable<CacheItem>()
            {
                @Override
                public CacheItem call()
                {
                    return adapter.getItem(key);
                }
            });
            try
            {
                // Any failure or interruption leaves the result null, which looks the same as an
                // absent key.
                ret = future.get();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    @Override
    public final boolean contains(final String key)
    {
        boolean ret = false;

        if (!executor.isShutdown())
        {
            Future<Boolean> future = executor.submit(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    return adapter.hasKey(key);
                }
            });
            try
            {
                // The adapter always returns a primitive, so unboxing the Boolean cannot meet
                // null. A failed wait leaves the result false.
                ret = future.get();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    @Override
    public final void add(final CacheItem cacheItem)
    {
        // After shutdown the item is silently dropped.
        if (!executor.isShutdown())
        {
            executor.submit(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Existing entries are updated in place, new ones are inserted
                    if (adapter.hasKey(cacheItem.getKey()))
                    {
                        adapter.updateItem(cacheItem);
                        return;
                    }

                    // The codec returns null when encoding fails; the item is then not stored.
                    byte[] bytes = adapter.codec.toBytes(cacheItem);
                    if (bytes == null)
                    {
                        return;
                    }

                    SQLiteDatabase db;

                    try
                    {
                        // If the database cannot be opened, the insert is skipped without any
                        // signal to the caller.
                        db = adapter.helper.getWritableDatabase();
                    }
                    catch (SQLiteException ex)
                    {
                        return;
                    }

                    // Enable the application to modify data.
                    db.beginTransactionNonExclusive();
                    try
                    {
                        ContentValues values = new ContentValues();
                        values.put(DatabaseBackingStoreAdapter.Tables.CacheTable.ITEM_NAME, cacheItem.getKey());
                        values.put(DatabaseBackingStoreAdapter.Tables.CacheTable.ITEM_DATA, bytes);

                        // insert returns -1 on failure, and only a successful row lets other
                        // threads waiting on the database lock take a turn. The check for the key
                        // and the insert run in the same task, so no other task of this store runs
                        // between them.
                        long resultId = db.insert(DatabaseBackingStoreAdapter.Tables.CacheTable.TABLE_NAME, null, values);
                        if (resultId >= 0)
                        {
                            db.yieldIfContendedSafely();
                        }
                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    @Override
    public final void remove(final CacheItem cacheItem)
    {
        if (!executor.isShutdown())
        {
            executor.submit(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The database is opened without a guard here. Any exception ends up in the
                    // Future, which is not kept, so a failure goes unnoticed.
                    SQLiteDatabase db = adapter.helper.getWritableDatabase();

                    // Enable the application to modify data.
                    db.beginTransactionNonExclusive();
                    try
                    {
                        String clause = DatabaseBackingStoreAdapter.Tables.CacheTable.ITEM_NAME + " = ?";
                        String[] args = {cacheItem.getKey()};
                        // Deletes every row whose name equals the key, so duplicate rows for one
                        // key all go.
                        db.delete(DatabaseBackingStoreAdapter.Tables.CacheTable.TABLE_NAME, clause, args);
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    @Override
    public final void update(final CacheItem cacheItem)
    {
        if (!executor.isShutdown())
        {
            executor.submit(new Runnable()
            {
                @Override
                public final void run()
                {
                    // updateItem only rewrites existing rows. For a key not yet stored, nothing is
                    // written.
                    adapter.updateItem(cacheItem);
                }
            });
        }
    }

    @Override
    public void clear()
    {
        if (!executor.isShutdown())
        {
            executor.submit(new Runnable()
            {
                @Override
                public final void run()
                {
                    SQLiteDatabase db = adapter.helper.getWritableDatabase();

                    // Enable the application to modify data.
                    db.beginTransactionNonExclusive();
                    try
                    {
                        // A null where clause deletes every row but keeps the table.
                        db.delete(DatabaseBackingStoreAdapter.Tables.CacheTable.TABLE_NAME, null, null);
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
            });
        }
    }

    @Override
    public void release()
    {
        super.release();
        // shutdown stops new submissions but still lets queued tasks run. The isShutdown checks
        // above then turn every method into a no-op.
        executor.shutdown();
        //Allow for all cache commands to finish before closing
        try
        {
            // Waits at most 5 seconds for queued tasks. An interruption just ends the wait early.
            executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException ignored)
        {
        }

        // Closes the database only after the wait, so tasks that finished in time used an open
        // helper.
        adapter.helper.close();
    }
}
