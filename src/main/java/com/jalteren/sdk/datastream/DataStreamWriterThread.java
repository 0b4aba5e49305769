/*
 * Runs a background looper thread named "DataStream" that turns data-stream items into JSON,
 * stores them in DataStreamDatabase, and answers stats requests. Callers post messages to
 * `handler`: what 1 carries a DataStreamItem in obj to be written, what 2 asks for per-type counts
 * to be sent to replyTo, and other codes are ignored. Because all work runs on this one thread,
 * database writes happen one at a time. quit() queues the database close behind pending work
 * before stopping the looper.
 */
package com.jalteren.sdk.datastream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.util.Pair;

import com.google.gson.GsonBuilder;
import com.jalteren.sdk.datastream.items.LogDataStreamItem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataStreamWriterThread extends HandlerThread {
    protected final static Logger log = LoggerFactory.getLogger(DataStreamWriterThread.class);

    private final DataStreamDatabase dbHelper;
    /**
     * Assigned on this thread in onLooperPrepared, so it is null until the thread has started and
     * prepared its looper.
     */
    Handler handler;

    DataStreamWriterThread(final Context context) {
        this(new DataStreamDatabase(context));
    }

    private DataStreamWriterThread(final DataStreamDatabase dbHelper) {
        super("DataStream");

        this.dbHelper = dbHelper;
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();

        this.handler = new Handler(getLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public final void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1: // add item
                        final DataStreamItem<?> item = (DataStreamItem<?>) msg.obj;
                        writeItem(item);
                        break;
                    case 2: // get stats
                        final Messenger messenger = msg.replyTo;
                        sendStats(messenger);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each item is registered as the Gson type adapter for its own class. If serializing it
     * throws, the exception message plus the item's toString() is stored as a LogDataStreamItem
     * instead. If that also throws, nothing is saved.
     */
    protected final void writeItem(final DataStreamItem<?> item) {
        String itemJson = null, stub = null;
        DataStreamItem<?> resultItem = item;

        try {
            itemJson = new GsonBuilder().registerTypeAdapter(resultItem.getClass(), resultItem).create().toJson(resultItem);
        } catch (Exception ex) {
            try {
                // Store the serialization failure as a log item instead
                stub = ex.getMessage() + " " + resultItem.toString();

                resultItem = new LogDataStreamItem(stub);
                itemJson = new GsonBuilder().registerTypeAdapter(resultItem.getClass(), resultItem).create().toJson(resultItem);
            } catch (Exception ex2) {
                // Both attempts failed, so the item is dropped without a database write.
                itemJson = null;
                resultItem = null;
                stub = null;
            }
        }

        if (resultItem != null) {
            // Rows are keyed by the item's type and its timestamp in milliseconds, next to the
            // JSON text.
            dbHelper.saveItem(resultItem.type, resultItem.timestamp.getTime(), itemJson);
        }
    }

    @SuppressWarnings("unchecked")
    protected final void sendStats(final Messenger messenger) {
        final List<Pair<Integer, Integer>> stats = dbHelper.countByType();
        final DataStreamStats dss = new DataStreamStats(stats);

        final Message message = Message.obtain();
        message.obj = dss;

        try {
            messenger.send(message);
        } catch (RemoteException e) {
            // Do nothing
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean quit() {
        final boolean result;
        // The database is closed on this thread after the writes already queued, so none of them
        // meets a closed database.
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                dbHelper.close();
            }
        };
        // If the looper was never prepared, or the post is refused, the database is closed right
        // away on the calling thread.
        if (handler == null || !handler.post(close)) {
            close.run();
        }
        // From API 18, quitSafely still delivers messages already due, including the posted close.
        if (Build.VERSION.SDK_INT >= 18) {
            result = super.quitSafely();
        } else {
            result = super.quit();
        }
        return result;
    }
}
