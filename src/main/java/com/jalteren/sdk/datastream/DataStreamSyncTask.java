/*
 * Uploads stored data stream items page by page and deletes each page's rows once the backend
 * accepts them. sync asks DataStreamDatabase for pages bounded by maxPayloadBytes. When
 * phs_trigger is set and no row has type 2, it returns early; otherwise, for each page, it parses
 * the stored JSON, wraps it in an envelope carrying the device phone type, posts it through
 * SyncUploader and deletes the uploaded id range. setExtras must run before sync for the trigger
 * flag to apply, and close releases the database reference.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.Charsets;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.AnalyticsConfig;
import com.jalteren.sdk.datastream.DataStreamDatabase.DataStreamPage;
import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;
import com.jalteren.sdk.utils.CollectionUtils;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides implementation of Data Stream upload task.
 */
public class DataStreamSyncTask implements ISyncTask, Closeable {
    protected static final Logger LOG = LoggerFactory.getLogger(DataStreamSyncTask.class);

    protected final DataStreamDatabase database;
    protected final AnalyticsConfig analyticsConfig;
    protected final SyncUploader uploader;
    protected final DeviceIdProvider telephonyHelper;
    protected final JsonParser jsonParser;

    /**
     * Set only by setExtras; it stays false unless the extras carry phs_trigger=true.
     */
    protected boolean phsTrigger;

    /**
     * Size in bytes of 1024 characters in the payload charset, using the truncated average
     * number of bytes per character.
     **/
    private static final long maxBatchBytes = (long) Charsets.DEFAULT.newEncoder().averageBytesPerChar() * 1024;

    /**
     * The max payload size to upload in a single request.
     */
    private final static long maxPayloadBytes = 50 * 1024 - maxBatchBytes;

    /**
     * Initializes a new instance of the DataStreamSyncTask.
     * @param context Context.
     */
    public DataStreamSyncTask(Context context) {
        this(new DataStreamDatabase(context),
                JalterenCore.getConfiguration().getAnalyticsConfig(),
                new SyncUploader(),
                new DeviceIdProvider(context, new AppPermissionChecker(context)));
    }

    /**
     * Initializes a new instance of the DataStreamSyncTask.
     * @param database Database instance.
     * @param analyticsConfig Analytics configuration object.
     * @param telephonyHelper Telephony manager wrapper.
     */
    private DataStreamSyncTask(DataStreamDatabase database,
                              AnalyticsConfig analyticsConfig,
                              SyncUploader uploader,
                              DeviceIdProvider telephonyHelper) {
        this.database = database;
        this.analyticsConfig = analyticsConfig;
        this.uploader = uploader;
        this.telephonyHelper = telephonyHelper;
        this.jsonParser = new JsonParser();
    }

    @Override
    public void setExtras(Bundle extras) {
        // extras must not be null; a missing key leaves the flag false.
        phsTrigger = extras.getBoolean("phs_trigger", false);
    }

    @Override
    public ISyncTask.SyncResult sync() {

        // The budget is 51200 bytes minus maxBatchBytes. If the encoder averages 1.1 bytes per
        // char, the cast gives 1, so 1024 is subtracted and pages hold at most 50176 bytes of
        // entities.
        final List<DataStreamPage> pages = database.splitIntoPages(maxPayloadBytes);
        // Pages are computed before the trigger check, so an empty table returns without touching
        // the network.
        if (pages.isEmpty()) {
            // no items to write to backend
            return ISyncTask.SyncResult.SUCCESS;
        }

        // when triggered by PHS, only upload if there are any PHS streams
        if (phsTrigger) {
            boolean foundPhs = false;
            // see if there are any PHS streams to upload
            SQLiteDatabase readableDb = database.helper.getReadableDatabase();
            // Only whether any row has type 2 matters, not how many such rows there are.
            Cursor reader = readableDb.rawQuery("SELECT r.type FROM DataStream as r WHERE r.type = ? ", new String[]{"2"});

            try {
                if ((reader != null) && (reader.getCount() != 0)) {
                    foundPhs = true;
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

            // With the trigger set and no such row, nothing is uploaded, even if rows of other
            // types are waiting.
            if (!foundPhs) {
                // nothing to do
                return ISyncTask.SyncResult.SUCCESS;
            }
        }

        boolean success = true;
        for (DataStreamPage page : pages) {
            // Each page has its own result and its own try block, so a failure on one page does
            // not stop later pages.
            boolean result = true;
            try {
                // Parsing throws if a stored string is not a JSON object; the outer catch then
                // marks this page as failed, and its rows stay for a later sync.
                final List<JsonObject> entities = CollectionUtils.map(page.getEntities(), parseFunction);
                // The phone type falls back to 0 when no telephony manager is available.
                final DataStreamEnvelopeSerializer serializer = new DataStreamEnvelopeSerializer(
                        telephonyHelper.telephonyManager == null ? 0 : telephonyHelper.telephonyManager.getPhoneType(),
                        entities);
                // Registering the serializer for its own class makes Gson use it to produce the
                // envelope JSON.
                final String json = new GsonBuilder()
                        .registerTypeAdapter(DataStreamEnvelopeSerializer.class, serializer)
                        .create().toJson(serializer);

                // send batch
                result = uploader.upload(json);

                // if batch was successful, remove entities
                if (result) {
                    // Rows are deleted only after a successful upload, using the page's inclusive
                    // id range, so a failed upload leaves them in place for the next run.
                    SQLiteDatabase writableDb = page.database.helper.getWritableDatabase();
                    writableDb.beginTransactionNonExclusive();
                    // Locale.US keeps the ids formatted as plain ASCII digits whatever the device
                    // locale.
                    String deleteQuery = String.format(Locale.US,
                            "DELETE FROM DataStream WHERE _id IN (SELECT _id FROM DataStream WHERE _id BETWEEN %1$d AND %2$d)",
                            page.startIndex, page.endIndex);
                    try {
                        writableDb.execSQL(deleteQuery);
                        // Gives other threads waiting on the database a chance to run in the
                        // middle of this transaction.
                        writableDb.yieldIfContendedSafely();
                        writableDb.setTransactionSuccessful();
                    } catch (Exception ex) {
                        LOG.error("Failed to delete uploaded data stream rows", ex);
                        // A failed delete leaves the rows in place, so the same items would be
                        // sent again on the next sync.
                        result = false;
                    } finally {
                        writableDb.endTransaction();
                    }
                }
            } catch (Exception ex) {
                LOG.error("Failed to upload data stream page", ex);
                result = false;
            }

            success = success & result;
        }

        return ISyncTask.SyncResult.SUCCESS;
    }

    /**
     * apply reads jsonParser only when it is called, so it works even though this initializer runs
     * before the constructor assigns jsonParser.
     */
    protected CollectionUtils.IFunction<String, JsonObject> parseFunction = new CollectionUtils.IFunction<String, JsonObject>() {
        @Override
        public JsonObject apply(String input) {
            return jsonParser.parse(input).getAsJsonObject();
        }
    };

    @Override
    public long getMeteredSyncTimeoutMs() {
        return analyticsConfig.getMeteredSyncTimeout();
    }

    @Override
    public void close() {
        // Releases this task's reference on the shared helper.
        database.close();
    }

    protected static final class SyncUploader {
        private final RequestBuilderFactory transport;
        protected ICancellable request;
        /**
         * Declared volatile because the response callback sets it on another thread while upload
         * reads it after the latch.
         */
        protected volatile boolean succeeded;

        /**
         * Initializes a new instance of the SyncUploader.
         */
        SyncUploader() {
            this(new RequestBuilderFactory());
        }

        /**
         * Initializes a new instance of the SyncUploader.
         */
        private SyncUploader(RequestBuilderFactory transport) {
            this.transport = transport;
        }

        /**
         * Uploads batch to backend.
         * @param json Batch in JSON format
         */
        public final boolean upload(String json) {
            // 30 second self-timer.
            final CountDownLatch latch = new CountDownLatch(1);
            // Reset before each upload so that an earlier success is not reported for this one.
            succeeded = false;

            // execute the batch
            request = transport.createBuilder(JsonRestEntityBase.class,
                    new Response.Listener<JsonRestEntityBase>() {
                        @Override
                        public void onResponse(JsonRestEntityBase response) {
                            succeeded = true;
                            latch.countDown();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            latch.countDown();
                        }
                    })
                    .setApiName("datastream")
                    .setEndpoint(DefaultEndpointConfig.getInstance().getAppsvcIngestUrl())
                    .setPayload(Request.Method.POST, "application/json", json.getBytes(Charsets.DEFAULT))
                    .acceptExpiredToken(true)
                    .requiresTokenInUrl(false)
                    .build()
                    .execute();

            try {
                // Blocks the calling thread until the response or error listener counts down, or
                // until 30 seconds pass. A timeout or interrupt leaves succeeded false unless the
                // response has already arrived.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // stop waiting and cancel the request
            }

            // The request is cancelled after every wait, including when a response has already
            // arrived.
            request.cancel();

            // Returns true only if the success listener ran before the wait ended.
            return succeeded;
        }
    }

}
