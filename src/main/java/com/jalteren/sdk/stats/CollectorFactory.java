/*
 * Lazily builds the one composite collector that gathers all device stats. A single permission
 * checker and DeviceIdProvider are shared by the SIM, location, network, cell and bandwidth
 * collectors inside it. Only the first call's context is used; later calls on the same factory
 * return the cached collector and ignore their argument.
 */
package com.jalteren.sdk.stats;

import android.content.Context;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;

public final class CollectorFactory {
    private StatsCollector collector;

    public final StatsCollector getCollector(Context context) {
        if (this.collector == null) {

            final AppPermissionChecker permissionChecker = new AppPermissionChecker(context);
            final DeviceIdProvider telephonyHelper = new DeviceIdProvider(context, permissionChecker);

            // The argument order is the order in which the composite starts, stops and queries the
            // children, and so the order in which their keys are put into the record.
            this.collector = new CompositeCollector(
                    context,
                    permissionChecker,
                    telephonyHelper,
                    new SimStateCollector(context, permissionChecker, telephonyHelper),
                    new LocationCollector(context, permissionChecker, telephonyHelper),
                    new NetworkStateCollector(context, permissionChecker, telephonyHelper),
                    new CellInfoCollector(context, permissionChecker, telephonyHelper),
                    new BandwidthCollector(context, permissionChecker, telephonyHelper));
        }

        return this.collector;
    }
}
