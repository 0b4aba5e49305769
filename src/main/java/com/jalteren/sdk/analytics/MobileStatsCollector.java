package com.jalteren.sdk.analytics;

import android.content.Context;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.MobileStatsConfig;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.datastream.items.StatsDataStreamItem;
import com.jalteren.sdk.mobilestats.MobileStatsManager;
import com.jalteren.sdk.mobilestats.StatsEvent;
import com.jalteren.sdk.mobilestats.StatsSource;
import com.jalteren.sdk.stats.CollectorFactory;
import com.jalteren.sdk.stats.StatsCollector;
import com.jalteren.sdk.stats.StatsRecord;

import java.util.Date;

/**
 * Collects mobile stats: on every event of the stats source (a timer and phone calls) the
 * collectors fill a record, which is offered to the data stream.
 */
public class MobileStatsCollector implements Shutdownable, StatsSource.StatsListener {
    private final Context context;
    private final IDataStreamController dataStream;
    private final MobileStatsConfig config;
    private StatsSource source;
    private StatsCollector collector;

    public MobileStatsCollector(Context context, IDataStreamController dataStream, MobileStatsConfig config) {
        this.context = context;
        this.dataStream = dataStream;
        this.config = config;
    }

    /**
     * Does nothing when the collection is switched off in the configuration.
     */
    public void start() {
        if (source != null || !config.isCollectionEnabled()) {
            return;
        }
        collector = new CollectorFactory().getCollector(context);
        collector.start();
        source = new MobileStatsManager().getSource();
        source.start(context, this);
    }

    @Override
    public void onEvent(StatsEvent event) {
        final StatsRecord record = new StatsRecord(event, new Date());
        collector.addMetrics(record);
        dataStream.offer(new StatsDataStreamItem(record));
    }

    @Override
    public void shutdown() {
        if (source != null) {
            source.stop();
            source = null;
            collector.stop();
            collector = null;
        }
    }
}
