package com.jalteren.sdk.stats;

import android.content.Context;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.PermissionChecker2;

/**
 * Builds one composite collector per factory and caches it. Later calls ignore their context
 * argument.
 */
public final class CollectorFactory {
    private StatsCollector collector;

    public final StatsCollector getCollector(Context context) {
        if (this.collector == null) {

            final PermissionChecker2 permissionChecker2 = new PermissionChecker2(context);
            final DeviceIdProvider telephonyHelper = new DeviceIdProvider(context, permissionChecker2);

            // All children share one permission checker and one DeviceIdProvider. This order is
            // the order in which they start, stop and add metrics.
            this.collector = new CompositeCollector(
                    context,
                    permissionChecker2,
                    telephonyHelper,
                    new SimStateCollector(context, permissionChecker2, telephonyHelper),
                    new LocationCollector(context, permissionChecker2, telephonyHelper),
                    new NetworkStateCollector(context, permissionChecker2, telephonyHelper),
                    new CellInfoCollector(context, permissionChecker2, telephonyHelper),
                    new BandwidthCollector(context, permissionChecker2, telephonyHelper));
        }

        return this.collector;
    }
}
