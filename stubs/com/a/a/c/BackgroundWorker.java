// Stand-in for the crash-reporting controller's background worker (not served; the code reaches it
// only as the controller's field f): b(Callable) runs the posted work in order on one thread.
package com.a.a.c;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundWorker {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "crash-reporting");
        thread.setDaemon(true);
        return thread;
    });

    public <T> Future<T> b(Callable<T> work) {
        return executor.submit(work);
    }
}
