package com.jalteren.sdk.datastream;

import android.content.Context;
import android.os.Message;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.config.SdkConfigSection;
import com.jalteren.sdk.config.SdkConfigurationChangedListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager of Data Stream Module functionality. Provides way to offer new entity to the Data Stream
 * queue.
 */
public class DataStreamManager implements Shutdownable, SdkConfigurationChangedListener, IDataStreamController {
    protected static final Logger LOG = LoggerFactory.getLogger(DataStreamManager.class);

    private final DataStreamWriterThread worker;

    private final DataStreamScheduler stream;
    private final DataStreamConfig config;

    public DataStreamManager(Context context, DataStreamConfig dataStreamConfig, PhsConfig phsConfig, boolean isDeviceTablet) {
        this(new DataStreamWriterThread(context), new DataStreamScheduler(context, dataStreamConfig, phsConfig, isDeviceTablet), dataStreamConfig);
    }

    private DataStreamManager(DataStreamWriterThread controller, DataStreamScheduler stream, DataStreamConfig config) {
        this.worker = controller;
        this.stream = stream;
        this.config = config;
    }

    /**
     * Starts the data stream manager.
     */
    public void start() {
        // Starting only when the worker is not alive guards against a second start and repeated
        // listener registration.
        if (!worker.isAlive()) {
            worker.start();

            if (config.isEnabled()) {
                // if data stream is enabled, schedule an update
                stream.schedule();
            }

            config.registerChangeListener(this);
        }
    }

    @Override
    public void onSdkConfigurationChanged(SdkConfigSection changedSection) {
        // when the DataStreamConfig changes, re-schedule the job
        if (changedSection instanceof DataStreamConfig) {
            DataStreamConfig newConfig = (DataStreamConfig) changedSection;
            // Only enabling reschedules; turning the config off does not cancel anything here.
            if (newConfig.isEnabled()) {
                stream.schedule();
            }
        }
    }

    @Override
    public void offer(DataStreamItem<?> item) {

        // don't process data stream items if disabled.
        if (config.isEnabled() && worker.isAlive()) {
            // hand the item over to the writer thread
            if (worker.handler != null) {
                // Message code 1 carries the item to the writer thread.
                Message.obtain(worker.handler, 1, item).sendToTarget();
            }
        }
    }

    @Override
    public void shutdown() {
        // Unregistered first, so a config change arriving during shutdown cannot reschedule.
        config.unregisterChangeListener(this);

        stream.shutdown();

        if (worker.isAlive()) {
            worker.quit();
        }
    }

}
