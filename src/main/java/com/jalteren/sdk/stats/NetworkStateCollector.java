/*
 * Describes the active connection and cellular signal in a stats record. The keys cover network
 * type label, connected state, roaming, operator name and code, signal strength in dBm and ASU
 * level. onStart registers a SignalStrengthListener through the DeviceIdProvider, and onStop
 * unregisters the same instance. addMetrics reads connectivity and telephony state directly and
 * copies the listener's latest values. The type and state keys depend on the network state
 * permission checked in StatsCollector.start. addMetrics needs start to have run first, because it
 * reads the listener created in onStart.
 */
package com.jalteren.sdk.stats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.text.TextUtils;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.stats.StatsRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NetworkStateCollector extends StatsCollector {
    protected static final Logger LOG = LoggerFactory.getLogger(NetworkStateCollector.class);

    private SignalStrengthListener signalListener;

    NetworkStateCollector(
            final Context context,
            final AppPermissionChecker permissionChecker,
            final DeviceIdProvider telephonyHelper) {

        super(context, permissionChecker, telephonyHelper);
    }

    @Override
    final void onStart() {
        this.signalListener = new SignalStrengthListener();
        this.telephonyHelper.listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    final void onStop() {
        // The same listener instance is passed with LISTEN_NONE so that the registration made in
        // onStart is removed.
        this.telephonyHelper.listen(this.signalListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    final public void addMetrics(final StatsRecord record) {
        // Both stay empty strings when the permission is missing, so the nt and ns keys are always
        // written.
        String networkType = "";
        String connectionState = "";

        // network info

        if (this.hasNetworkStatePermission) {
            final NetworkInfo activeNetwork = this.getActiveNetworkInfo();

            if (activeNetwork != null) {

                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // The label pairs the transport with the telephony network type even for
                        // Wi-Fi and Bluetooth. For example, Wi-Fi while the radio reports LTE
                        // gives "Wi-Fi (LTE)". Other transport types fall to the default and leave
                        // the label empty.
                        networkType = describeNetworkType("Mobile (", this.telephonyHelper.getNetworkType()) + ")";
                        break;

                    case ConnectivityManager.TYPE_WIFI:
                        networkType = describeNetworkType("Wi-Fi (", this.telephonyHelper.getNetworkType()) + ")";
                        break;

                    case ConnectivityManager.TYPE_BLUETOOTH:
                        networkType = describeNetworkType("Bluetooth (", this.telephonyHelper.getNetworkType()) + ")";
                        break;

                    default:
                        break;
                }
            }
        }


        record.put("nt", networkType);

        // network state
        if (this.hasNetworkStatePermission) {
            final NetworkInfo activeNetwork = this.getActiveNetworkInfo();
            // The active network is queried again rather than reusing the value above; a null
            // active network counts as disconnected.
            connectionState = (activeNetwork != null && activeNetwork.isConnected()) ? "connected" : "disconnected";
        }

        record.put("ns", connectionState);

        // is roaming

        record.put("rm", this.telephonyHelper.telephonyManager != null
                && this.telephonyHelper.telephonyManager.isNetworkRoaming());

        // A null or empty operator name becomes an empty string, while ncr below is written
        // exactly as getNetworkOperator returns it.
        final String currentOperator = this.telephonyHelper.telephonyManager == null
                ? null
                : this.telephonyHelper.telephonyManager.getNetworkOperatorName();
        String connectedNetworkName = "";

        if (!TextUtils.isEmpty(currentOperator)) {
            connectedNetworkName = currentOperator;
        }
        record.put("cr", connectedNetworkName);

        final String operator = this.telephonyHelper.getNetworkOperator();
        record.put("ncr", operator);

        // Both values stay 99 until the first signal callback arrives.
        record.put("ss", this.signalListener.signalStrength);
        record.put("asu", this.signalListener.asuLevel);
    }

    /**
     * Maps a TelephonyManager network type constant to a readable name after the given prefix. The
     * caller adds the closing parenthesis, so HSPAP with "Mobile (" ends as "Mobile (HSPA+)". Any
     * unlisted value gives the prefix plus "Unknown".
     */
    private static String describeNetworkType(final String prefix, final int id) {
        switch (id) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                return prefix + "CDMA - 1xRTT";

            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                return prefix + "CDMA";

            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                return prefix + "EDGE";

            case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                return prefix + "CDMA - eHRPD";

            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                return prefix + "CDMA - EvDo rev. 0";

            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                return prefix + "CDMA - EvDo rev. A";

            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                return prefix + "CDMA - EvDo rev. B";

            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                return prefix + "GPRS";

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                return prefix + "HSDPA";

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                return prefix + "HSPA";

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                return prefix + "HSPA+";

            case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                return prefix + "HSUPA";

            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return prefix + "iDEN";

            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                return prefix + "LTE";

            case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                return prefix + "UMTS";

            default:
                return prefix + "Unknown";
        }
    }

    /**
     * Receives signal callbacks from the telephony service and keeps the latest dBm and ASU values
     * for addMetrics to read.
     */
    private final class SignalStrengthListener extends PhoneStateListener {
        int signalStrength = 99;
        int asuLevel       = 99;

        protected SignalStrengthListener() {
        }

        @Override
        public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Integer.MIN_VALUE from readDbm means the reflective call failed, which triggers the
            // GSM or CDMA fallback below.
            this.signalStrength = readDbm(signalStrength);

            if (this.signalStrength == Integer.MIN_VALUE) {
                if (signalStrength.isGsm()) {

                    final int tmpSignalStrength = signalStrength.getGsmSignalStrength();

                    // A raw GSM reading of 99 is mapped to -1 and left unconverted. Any other
                    // reading becomes 2 * x - 113, so a reading of 15 gives -83.
                    this.signalStrength = (tmpSignalStrength == 99 ? -1 : tmpSignalStrength);
                    if (this.signalStrength != -1) {
                        this.signalStrength = (2 * this.signalStrength) - 113;
                    }

                } else {
                    this.signalStrength = signalStrength.getCdmaDbm();
                }
            }

            Integer.valueOf(this.signalStrength);

            this.asuLevel = readAsuLevel(signalStrength);

            Integer.valueOf(this.asuLevel);
        }

        /**
         * Calls getDbm by reflection. getDeclaredMethod only sees methods declared on the runtime
         * class itself, so a method that is absent or only inherited returns Integer.MIN_VALUE, as
         * does any failure in the call.
         */
        private static int readDbm(final android.telephony.SignalStrength sigStren) {
            try {
                final java.lang.reflect.Method signalStrengthMeth = sigStren.getClass().getDeclaredMethod("getDbm");
                signalStrengthMeth.setAccessible(true);
                return (Integer) signalStrengthMeth.invoke(sigStren, (Object[]) null);

            } catch (Exception ignored) {
            }

            return Integer.MIN_VALUE;
        }

        /**
         * Uses the same reflective lookup for getAsuLevel and returns 99 on any failure, matching
         * the listener's starting value.
         */
        private static int readAsuLevel(final android.telephony.SignalStrength sigStren) {
            try {
                java.lang.reflect.Method signalStrengthMeth = sigStren.getClass().getDeclaredMethod("getAsuLevel");
                signalStrengthMeth.setAccessible(true);
                return (Integer) signalStrengthMeth.invoke(sigStren, (Object[]) null);

            } catch (Exception ignored) {
            }

            return 99;
        }
    }
}
