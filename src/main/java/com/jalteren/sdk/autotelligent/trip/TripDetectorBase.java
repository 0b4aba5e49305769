/*
 * Holds the context and event sink shared by battery-aware trip detectors and sorts a battery
 * broadcast into one of four states they use to veto or abort trips.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
abstract class TripDetectorBase {
    private static final Logger log = LoggerFactory.getLogger(TripDetectorBase.class);

    protected final Context context;
    protected final TripEventSink eventSink;

    TripDetectorBase(Context context, TripEventSink eventSink) {
        this.context = context;
        this.eventSink = eventSink;
    }

    /**
     * 0 = unknown or enough battery, 1 = low but charging, 2 = low and not charging, 3 = critically low.
     */
    protected static int batteryState(Intent batteryIntent) {
        if (batteryIntent == null) return 0; // unknown state

        // Missing extras come back as -1, which is treated like a missing intent: state 0, no
        // restriction.
        final int level = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);

        if ((level == -1) || (scale == -1)) return 0; // no % known

        // E.g. level 8 of scale 100 gives 8%, which is above 5 and not above 10, so the plug state
        // decides between 1 and 2; 50% skips both branches and returns 0.
        final float batteryPct = 100f * ((float) level / scale);
        if (batteryPct <= 5.0f) {
            log.info("{}% battery", batteryPct);
            return 3; // too low to use (about to die)
        } else if (!(batteryPct > 10f)) {
            // low battery: only usable while plugged in
            final int chargePlug = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);

            // -- Verbose Logging
            final boolean usbCharge = chargePlug == android.os.BatteryManager.BATTERY_PLUGGED_USB;
            final boolean acCharge = chargePlug == android.os.BatteryManager.BATTERY_PLUGGED_AC;
            final boolean wirelessCharge = chargePlug == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
            // Any nonzero plug type counts as charging; the three named types only choose the log
            // label.
            final boolean batteryCharging = chargePlug != 0;

            final String chargeType;
            if (usbCharge) {
                chargeType = "USB";
            } else if (acCharge) {
                chargeType = "AC";
            } else if (wirelessCharge) {
                chargeType = "Wireless";
            } else {
                chargeType = "Battery";
            }

            log.info("{}% battery remaining: charging = {} ({})", batteryPct, batteryCharging, chargeType);
            return batteryCharging ? 1 : 2; // plugged ? allow : deny
        }
        // Above 10% the battery never restricts anything.
        return 0;
    }
}
