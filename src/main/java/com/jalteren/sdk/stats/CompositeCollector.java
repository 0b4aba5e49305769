/*
 * Combines several StatsCollector instances into one, forwarding start, stop and addMetrics to
 * each child in the order given at construction.
 */
package com.jalteren.sdk.stats;

import android.content.Context;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.stats.StatsRecord;

import java.util.Arrays;
import java.util.List;

final class CompositeCollector extends StatsCollector {
    private final List<StatsCollector> collectors;

    CompositeCollector(
            final Context context,
            final AppPermissionChecker permissionChecker,
            final DeviceIdProvider telephonyHelper,
            StatsCollector... collectors) {

        super(context, permissionChecker, telephonyHelper);
        this.collectors = Arrays.asList(collectors);
    }

    @Override
    final void onStart() {
        for (final StatsCollector collector : this.collectors) {
            // An exception from a child's start ends this loop: later children stay unstarted, and
            // the composite's own started flag stays false.
            collector.start();
        }
    }

    @Override
    final void onStop() {
        for (final StatsCollector collector : this.collectors) {
            collector.stop();
        }
    }

    @Override
    final public void addMetrics(final StatsRecord record) {
        for (final StatsCollector collector : this.collectors) {
            // Only children that have been started and not yet stopped contribute. Since start
            // never clears stopped, a stopped child stays skipped even if it is started again.
            // This also keeps stopped collectors away from the fields that stop sets to null.
            if (!collector.started || collector.stopped) {
                continue;
            }

            collector.addMetrics(record);
        }
    }
}
