/*
 * Base lifecycle for the stats collectors. start caches the connectivity service and the network
 * and phone state permission results before calling the subclass's onStart. stop calls onStop,
 * then drops the telephony helper and connectivity manager. CompositeCollector checks the started
 * and stopped flags before asking a collector for metrics.
 */
package com.jalteren.sdk.stats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.stats.StatsRecord;

public abstract class StatsCollector {
    public boolean stopped;
    boolean started;
    protected final AppPermissionChecker permissionChecker;
    protected final Context context;
    protected DeviceIdProvider telephonyHelper;
    protected ConnectivityManager connectivityManager;
    protected boolean hasNetworkStatePermission;
    protected boolean hasPhoneStatePermission;

    public StatsCollector(
            final Context context,
            final AppPermissionChecker permissionChecker,
            final DeviceIdProvider telephonyHelper) {

        this.context = context;
        this.permissionChecker = permissionChecker;
        this.telephonyHelper = telephonyHelper;
    }

    public final void start() {
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.hasNetworkStatePermission = this.permissionChecker.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
        this.hasPhoneStatePermission = this.permissionChecker.hasPermission(android.Manifest.permission.READ_PHONE_STATE);
        this.onStart();

        // Set only after onStart returns, so a collector whose onStart throws is never marked
        // started.
        started = true;
    }

    public final void stop() {
        started = false;
        stopped = true;
        this.onStop();
        // Cleared after onStop so subclasses can still unregister listeners through the helper;
        // any addMetrics or getActiveNetworkInfo call after this point would hit a null field.
        this.telephonyHelper = null;
        this.connectivityManager = null;
    }

    abstract void onStart();

    abstract void onStop();

    public abstract void addMetrics(final StatsRecord record);

    /**
     * Usable only between start and stop, since connectivityManager is set in start and cleared in
     * stop.
     */
    public final NetworkInfo getActiveNetworkInfo() {
        return this.connectivityManager.getActiveNetworkInfo();
    }
}
