/*
 * A DatabaseBackingStore whose executor runs each submitted task immediately on the calling
 * thread. Writes therefore finish before add, remove, update or clear return. The adapter is built
 * as in the default store. The inherited submit wraps each task in a Future, so an exception
 * thrown by a write stays inside that Future and is not rethrown. After release the inherited
 * isShutdown checks keep every call from reaching execute.
 */
package com.jalteren.sdk.cache.store;

import android.content.Context;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public class SynchronousBackingStore extends DatabaseBackingStore
{
    SynchronousBackingStore(Context context, BackingStoreCreatorInfo creatorInfo)
    {
        super(context, creatorInfo,
                new DatabaseBackingStoreAdapter(context, databaseName(creatorInfo), creatorInfo.version, creatorInfo.codec),
                new SynchronousExecutor());
    }

    private static final class SynchronousExecutor extends AbstractExecutorService
    {
        private final Object monitor;
        /**
         * Guarded by monitor and only ever set to true; once set, the executor stays shut down.
         */
        private boolean stopped;

        private SynchronousExecutor()
        {
            monitor = new Object();
        }

        @Override
        public final void shutdown()
        {
            synchronized (monitor)
            {
                stopped = true;
            }
        }

        @Override
        public final List<Runnable> shutdownNow()
        {
            synchronized (monitor)
            {
                stopped = true;
            }
            return null;
        }

        @Override
        public final boolean isShutdown()
        {
            synchronized (monitor)
            {
                return stopped;
            }
        }

        @Override
        public final boolean isTerminated()
        {
            // There is no queue to drain, so this reports terminated as soon as shutdown has been
            // called.
            synchronized (monitor)
            {
                return stopped;
            }
        }

        @Override
        public final boolean awaitTermination(long l, TimeUnit timeUnit)
        {
            // Returns at once, so release does not spend its 5 second wait.
            return true;
        }

        @Override
        public final void execute(Runnable runnable)
        {
            synchronized (monitor)
            {
                if (stopped)
                {
                    // Reaches the caller of submit directly, since nothing queues the task.
                    throw new IllegalStateException("Executor already terminated.");
                }
            }
            // Runs outside the monitor, so tasks from different threads can run at the same time,
            // each on its caller's thread.
            runnable.run();
        }
    }
}
