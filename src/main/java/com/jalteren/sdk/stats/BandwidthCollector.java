/*
 * Measures peak mobile-data upload and download rates in kilobytes per second and writes them into
 * stats records. On start, a fresh BandwidthSampler runs on a single background thread. It samples
 * the platform's mobile byte counters about once a second and keeps the highest rate seen.
 * addMetrics copies that peak into the record under "ups" and "dws" and then resets it, so each
 * record holds the peak since the previous one. onStop calls shutdownNow, which interrupts the
 * thread and ends the sampling loop.
 */
package com.jalteren.sdk.stats;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Pair;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.stats.StatsRecord;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;
import com.jalteren.sdk.utils.TimeVariant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BandwidthCollector extends StatsCollector {
    protected static final Logger LOG = LoggerFactory.getLogger(BandwidthCollector.class);

    private ExecutorService executor;
    private TrafficCounter trafficCounter;

    private BandwidthSampler sampler;

    BandwidthCollector(final Context context, final AppPermissionChecker permissionChecker, final DeviceIdProvider telephonyHelper) {
        this(context,
                permissionChecker,
                telephonyHelper,
                Executors.newSingleThreadExecutor(new GroupNamingThreadFactory("StatsBandwidthSampling")),
                new TrafficCounter());
    }

    private BandwidthCollector(
            final Context context,
            final AppPermissionChecker permissionChecker,
            final DeviceIdProvider telephonyHelper,
            final ExecutorService executor,
            final TrafficCounter trafficCounter) {

        super(context, permissionChecker, telephonyHelper);
        this.executor = executor;
        this.trafficCounter = trafficCounter;
        // The sampler made here is never run; it only gives addMetrics a zero pair to read until
        // onStart replaces it with a fresh sampler that is run.
        this.sampler = new BandwidthSampler(this.trafficCounter);
    }

    @Override
    final void onStart() {
        this.sampler = new BandwidthSampler(this.trafficCounter);
        this.executor.execute(this.sampler);
    }

    @Override
    final void onStop() {
        // shutdownNow interrupts the worker thread, which makes Thread.sleep in run throw and
        // break the loop; after shutdown the executor accepts no further tasks.
        this.executor.shutdownNow();
        this.sampler = null;
    }

    @Override
    final public void addMetrics(final StatsRecord record) {

        final Pair<Integer, Integer> rates = this.sampler.getRates();

        record.put("ups", rates.first);
        record.put("dws", rates.second);

        // Resetting to (0, 0) starts a new peak window, so the next record reports only the
        // highest rate seen after this point.
        this.sampler.reset();
    }

    static final class TrafficCounter {
        /**
         * Both readers return 0 when the platform call throws, so a failed read looks like an
         * empty counter.
         */
        public static long readTxBytes() {
            long result = 0;
            try {
                result = TrafficStats.getMobileTxBytes();
            } catch (final RuntimeException ignored) {
            }
            return result;
        }

        public static long readRxBytes() {
            long result = 0;
            try {
                result = TrafficStats.getMobileRxBytes();
            } catch (final RuntimeException ignored) {
            }
            return result;
        }
    }

    static final class BandwidthSampler implements Runnable {
        private long lastTxBytes = -1;
        private long lastRxBytes = -1;
        private long lastSampleTime = -1;
        private Pair<Integer, Integer> rates;

        private TrafficCounter counter;

        BandwidthSampler(final TrafficCounter trafficCounter) {
            this.counter = trafficCounter;
            this.reset();
        }

        public final synchronized void reset() {
            this.rates = new Pair<>(0, 0);
        }

        public final synchronized Pair<Integer, Integer> getRates() {
            return this.rates;
        }

        @Override
        public final void run() {

            // Each pass measures one window of about a second: it reads the counters and the time,
            // sleeps, then reads them again.
            do {
                lastTxBytes = TrafficCounter.readTxBytes();
                lastRxBytes = TrafficCounter.readRxBytes();
                lastSampleTime = TimeVariant.get().getCurrentTimeMillis();

                try {
                    Thread.sleep(1000);
                } catch (final InterruptedException ignored) {
                    // An interrupt, as sent by shutdownNow, is the only way out of this loop.
                    break;
                }

                final long txBytes = TrafficCounter.readTxBytes();
                final long rxBytes = TrafficCounter.readRxBytes();
                final long timeStamp = TimeVariant.get().getCurrentTimeMillis();

                final long bytesTxedInInterval = txBytes - lastTxBytes;
                final long bytesRxedInInterval = rxBytes - lastRxBytes;

                long timeInterval = timeStamp - this.lastSampleTime;
                long bytesTxed = bytesTxedInInterval / 1024;
                long bytesRxed = bytesRxedInInterval / 1024;
                // Integer division cuts bytes down to whole kilobytes and milliseconds down to
                // whole seconds before the rate is taken. For example, 3,145,728 bytes over 1,500
                // ms gives 3072 KB over 1 s, a rate of 3072. A window shorter than 1,000 ms gives
                // an interval of 0, which the checks below turn into a rate of 0.
                timeInterval /= 1000;

                final int kbTxRate = (timeInterval != 0) ? Math.round(bytesTxed / timeInterval) : 0;
                final int kbRxRate = (timeInterval != 0) ? Math.round(bytesRxed / timeInterval) : 0;

                lastTxBytes = txBytes;
                lastRxBytes = rxBytes;
                lastSampleTime = timeStamp;

                // getRates and reset synchronize on this same monitor, so the pair is swapped as a
                // whole. Taking the maximum with the current pair makes it a running peak until
                // the next reset.
                synchronized (this) {
                    this.rates = new Pair<>(
                            Math.max(kbTxRate, this.rates.first),
                            Math.max(kbRxRate, this.rates.second));
                }

            } while (true);
        }
    }
}
