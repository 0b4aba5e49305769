/*
 * Listens for Bluetooth link connect and disconnect broadcasts and reports the device class of
 * each to a message dispatcher. Only connections from a hands-free or car-audio device class also
 * post BLUETOOTH_HFP_CONNECTED to the trip event sink; disconnects are dispatched but post no
 * event. start registers the receivers, and only if the BLUETOOTH permission is held; stop removes
 * them.
 */
package com.jalteren.sdk.autotelligent.trip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalteren.sdk.utils.ContextUtils;
import com.jalteren.sdk.utils.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BluetoothHfpMonitor
        implements TripLifecycle {

    protected static final Logger log = LoggerFactory.getLogger(BluetoothHfpMonitor.class);
    private final Context context;
    final TripEventSink eventSink;
    final TripMessageDispatcher dispatcher;

    /**
     * Intents lacking a device or a Bluetooth class are ignored; otherwise the class is dispatched
     * for every device, before the hands-free check decides whether to post an event.
     */
    private final BroadcastReceiver aclConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }

            final BluetoothClass deviceClass = device.getBluetoothClass();
            if (deviceClass == null) {
                return;
            }

            final int bluetoothDeviceClass = deviceClass.getDeviceClass();
            dispatcher.dispatchBluetoothHfpConnected(bluetoothDeviceClass);
            switch (bluetoothDeviceClass) {
                case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                    log.info("Bluetooth CAR/HANDSFREE device connected.");
                    eventSink.postEvent(TripEventSink.TripEvent.BLUETOOTH_HFP_CONNECTED);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Mirrors the connect receiver but only dispatches the class; no event is posted, whatever the
     * device.
     */
    private final BroadcastReceiver aclDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }

            final BluetoothClass deviceClass = device.getBluetoothClass();
            if (deviceClass == null) {
                return;
            }

            final int bluetoothDeviceClass = deviceClass.getDeviceClass();
            dispatcher.dispatchBluetoothHfpDisconnected(bluetoothDeviceClass);
        }
    };

    /**
     * Lets the dispatcher be supplied; the package constructor always uses
     * TripMessageDispatcher.BROADCAST.
     */
    private BluetoothHfpMonitor(Context context, TripEventSink eventSink, TripMessageDispatcher dispatcher) {
        this.context = context;
        this.eventSink = eventSink;
        this.dispatcher = dispatcher;
    }

    BluetoothHfpMonitor(Context context, TripEventSink eventSink) {
        this(context, eventSink, TripMessageDispatcher.BROADCAST);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void start() {
        // Without the permission nothing is registered, so the monitor stays silent until a later
        // start finds the permission held.
        if (Security.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            context.registerReceiver(aclConnectedReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            context.registerReceiver(aclDisconnectedReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        }
    }

    @Override
    public void abortTrip() { }

    @Override
    public void stop() {
        ContextUtils.unregisterReceiverSafely(context, aclConnectedReceiver);
        ContextUtils.unregisterReceiverSafely(context, aclDisconnectedReceiver);
    }
}
