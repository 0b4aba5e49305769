package com.jalteren.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The device's telephony identity and state. Values that need READ_PHONE_STATE are null (or
 * "unknown") without it.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceIdProvider {
    /**
     * Null on a device without telephony.
     */
    public final TelephonyManager telephonyManager;

    public final boolean canReadPhoneState;

    public DeviceIdProvider(Context context, AppPermissionChecker permissionChecker) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.canReadPhoneState = permissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The device id (IMEI or MEID), or null when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public String getDeviceId() {
        if (telephonyManager == null || !canReadPhoneState) {
            return null;
        }
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // newer platforms keep it from ordinary apps
            return null;
        }
    }

    /**
     * The subscriber id of the SIM, or null when it can't be read.
     */
    public String getAlternateDeviceId() {
        if (telephonyManager == null || !canReadPhoneState) {
            return null;
        }
        try {
            return telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public int getCallState() {
        if (telephonyManager == null || !canReadPhoneState) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        return telephonyManager.getCallState();
    }

    /**
     * The MCC and MNC of the registered network, or null.
     */
    public String getNetworkOperator() {
        return telephonyManager == null ? null : telephonyManager.getNetworkOperator();
    }

    public int getNetworkType() {
        if (telephonyManager == null || !canReadPhoneState) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return telephonyManager.getNetworkType();
    }

    public void listen(PhoneStateListener listener, int events) {
        if (telephonyManager != null) {
            telephonyManager.listen(listener, events);
        }
    }
}
