/*
 * Creates non-daemon threads in one thread group at a fixed, clamped priority. Names follow
 * prefix:pool-N-thread-M, where N counts factories in the process and M counts this factory's
 * threads, so the first thread of the first factory with prefix io is io:pool-1-thread-1.
 */
package com.jalteren.sdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory implementation that use thread group and can specify prefix name.
 */
public final class GroupNamingThreadFactory implements ThreadFactory
{
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final int priority;

    public GroupNamingThreadFactory( String namePrefix ) {
        this(namePrefix, 3);
    }

    public GroupNamingThreadFactory( String namePrefix, int priority )
    {
        SecurityManager s = System.getSecurityManager();
        group = (s != null)
                ? s.getThreadGroup()
                : Thread.currentThread().getThreadGroup();

        // Clamps into 1..10, so -2 becomes 1 and 15 becomes 10; the default is 3.
        if( priority <= 0 ) {
            this.priority = Thread.MIN_PRIORITY;
        } else  if( priority > Thread.MAX_PRIORITY ) {
            this.priority = Thread.MAX_PRIORITY;
        } else {
            this.priority = priority;
        }
        // This caps the whole shared group, so other threads in it are limited as well.
        group.setMaxPriority( this.priority );
        this.namePrefix = namePrefix +
                          ":pool-" + poolNumber.getAndIncrement() +
                          "-thread-";
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(group, r,
                              namePrefix + threadNumber.getAndIncrement(),
                              0);
        // Daemon status is inherited from the creating thread and is cleared here, so these
        // threads keep the JVM running.
        if (t.isDaemon())
            t.setDaemon(false);

        t.setPriority( priority );
        return t;
    }
}
