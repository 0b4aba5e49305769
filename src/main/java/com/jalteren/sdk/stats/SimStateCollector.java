/*
 * Writes SIM and service details into a stats record: SIM operator name and code, a short prefix
 * of a device identifier, the latest service state and the local UTC offset. A
 * ServiceStateListener is registered in onStart and removed in onStop, and addMetrics reads the
 * state it last reported. Every other value is queried afresh on each call.
 */
package com.jalteren.sdk.stats;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.stats.StatsRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SimStateCollector extends StatsCollector {
    private static final Logger LOG = LoggerFactory.getLogger(SimStateCollector.class);
    private final ServiceStateListener serviceStateListener;

    SimStateCollector(final Context context, final AppPermissionChecker permissionChecker, final DeviceIdProvider telephonyHelper) {
        super(context, permissionChecker, telephonyHelper);
        this.serviceStateListener = new ServiceStateListener();
    }

    @Override
    final void onStart() {
        telephonyHelper.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    final void onStop() {
        telephonyHelper.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);

    }

    @Override
    final public void addMetrics(final StatsRecord record) {

        String name = telephonyHelper.telephonyManager == null
                ? ""
                : telephonyHelper.telephonyManager.getSimOperatorName();

        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        record.put("nns", name);

        String code = telephonyHelper.telephonyManager == null
                ? ""
                : telephonyHelper.telephonyManager.getSimOperator();

        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        record.put("nnsc", code);

        String sid = "";

        // The tc key is always written. It holds the first 8 characters of the device id, or of
        // the alternate id when the first is empty. It stays empty without phone state access or
        // when the chosen id is shorter than 8 characters.
        if (telephonyHelper.canReadPhoneState) {
            String subscriptionId = telephonyHelper.getDeviceId();

            if (TextUtils.isEmpty(subscriptionId)) {
                subscriptionId = telephonyHelper.getAlternateDeviceId();
            }

            if (!TextUtils.isEmpty(subscriptionId) && subscriptionId.length() >= 8) {
                sid = subscriptionId.substring(0, 8);
            }
        }

        record.put("tc", sid);

        // service state

        record.put("ps", this.serviceStateListener.serviceState);


        record.put("tz", getTimeZoneOffset());
    }

    /**
     * Returns the device's current UTC offset as hhmm digits, with a sign only when negative:
     * "+0530" becomes "0530", "-0800" stays "-0800", and "+0000" becomes "0000". The calendar
     * supplies only the instant; the offset comes from the formatter's own time zone, which is the
     * device default. A result that does not parse as an integer gives an empty string.
     */
    private static String getTimeZoneOffset() {
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);

        String timeZone = sdf.format(cal.getTime());

        try {

            final boolean isPositive = Integer.parseInt(timeZone) >= 0;

            // drop the leading "+" sign
            if (isPositive) {
                timeZone = timeZone.substring(1);
            }

        } catch (final NumberFormatException ignored) {
            timeZone = "";
        }

        return timeZone;
    }

    private final class ServiceStateListener extends PhoneStateListener {

        /**
         * Stays 0, the int default, until the first callback, so addMetrics writes 0 for ps before
         * any service state arrives.
         */
        int serviceState;

        protected ServiceStateListener() {
        }

        @Override
        public final void onServiceStateChanged(final ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

            this.serviceState = serviceState.getState();
        }
    }
}
