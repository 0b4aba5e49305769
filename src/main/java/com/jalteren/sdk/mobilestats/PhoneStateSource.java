/*
 * Turns phone call state broadcasts into CALL stats events. start stores the context and listener,
 * then checks READ_PHONE_STATE. Only when the permission is granted does it build a
 * DeviceIdProvider and a PhoneStateReceiver and register the receiver for
 * ACTION_PHONE_STATE_CHANGED on that context. The receiver sends a CALL event to the listener when
 * the broadcast state and the provider's call state agree. stop unregisters the receiver from the
 * same stored context and then drops it.
 */
package com.jalteren.sdk.mobilestats;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.utils.ContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A source of events related to device's phone call state.
 */
class PhoneStateSource implements StatsSource {
    protected static final Logger log = LoggerFactory.getLogger(PhoneStateSource.class);
    private Context context;
    private StatsListener listener;
    private AppPermissionChecker permissionChecker;
    private DeviceIdProvider phoneStateMonitor;
    private PhoneStateReceiver receiver;

    @Override
    public void start(Context context, StatsListener listener) {
        this.context = context;
        this.listener = listener;

        // The checker and the provider are built once and reused on later start calls.
        if (this.permissionChecker == null) {
            this.permissionChecker = new AppPermissionChecker(context);
        }

        // Without the permission nothing is registered and receiver stays null, so a later stop
        // does nothing.
        if (!permissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return;
        }

        if (this.phoneStateMonitor == null) {
            this.phoneStateMonitor = new DeviceIdProvider(context, this.permissionChecker);
        }

        // A receiver left from an earlier start keeps the listener it was built with; stop clears
        // it, so the next start binds the new listener.
        if (this.receiver == null) {
            this.receiver = new PhoneStateReceiver(this.phoneStateMonitor, listener);
        }

        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.context.registerReceiver(receiver, filter);
    }

    @Override
    public void stop() {
        if (receiver != null) {
            ContextUtils.unregisterReceiverSafely(context, receiver);
            // Clearing the field makes a second stop a no-op.
            receiver = null;
        }
    }

    protected static final class PhoneStateReceiver extends BroadcastReceiver {

        private final DeviceIdProvider monitor;
        private final StatsListener listener;

        public PhoneStateReceiver(DeviceIdProvider monitor, StatsListener listener) {
            this.monitor = monitor;
            this.listener = listener;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Both checks must match: a RINGING broadcast counts only if the provider also
                // reports CALL_STATE_RINGING, and OFFHOOK likewise, so an IDLE broadcast never
                // fires an event.
                boolean incoming = state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) &&
                        monitor.getCallState() == TelephonyManager.CALL_STATE_RINGING;
                boolean outgoing = state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK) &&
                        monitor.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
                if (incoming || outgoing) {
                    this.listener.onEvent(new StatsEvent(StatsEvent.EventType.CALL));
                }
            }
        }
    }

}
