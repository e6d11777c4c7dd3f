/*
 * A bound Service that keeps one ProximityManager per device address in mManagers.
 * LocalBinder.connect creates and starts a manager only for an address not yet in the map, and
 * onDeviceDisconnected removes it again. The onDevice* methods forward each event to the one
 * activity registered through setActivity, and drop the event when none is registered.
 * managers_value tracks the manager passed to the latest connect and is cleared when that manager
 * disconnects; onDestroy disconnects every manager still in the map.
 */
package com.brarimex.incase.profile.multiconnect;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brarimex.incase.incase.SavedPreferences;
import com.brarimex.incase.proximity.ProximityManager;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one GATT manager per connected device, keyed by address, and reports their connection
 * events to the activity that is bound to it.
 */
public class BleMulticonnectProfileService extends Service {
    /** The manager of the device connected last: the one on the device screen. */
    public static ProximityManager managers_value;

    /**
     * Keyed by address string, so connecting the same device twice reuses one manager.
     */
    protected final Map<String, ProximityManager> mManagers = new HashMap<String, ProximityManager>();
    private BleMulticonnectProfileServiceReadyActivity<?> mActivity;

    public class LocalBinder extends Binder {
        void setActivity(BleMulticonnectProfileServiceReadyActivity<?> activity) {
            // Only one activity receives events at a time; a later setActivity replaces the
            // earlier one.
            mActivity = activity;
        }

        /** Connects the device, saving it as JSON under its address in SavedPreferences.preferences1. */
        public void connect(BluetoothDevice device) {
            // Re-fetches the device from the default adapter by address, so the same address
            // always yields an adapter-issued device object, whatever object the caller passed in.
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
            ProximityManager manager = mManagers.get(device.getAddress());
            if (manager == null) {
                manager = new ProximityManager(BleMulticonnectProfileService.this, device);
                mManagers.put(device.getAddress(), manager);
                // connect runs only for a new manager; an existing one is left as it is and just
                // becomes managers_value.
                manager.connect();
            }
            managers_value = manager;
            // apply writes in the background; the new JSON replaces any earlier entry for the same
            // address.
            SavedPreferences.preferences1.edit().putString(device.getAddress(), new GsonBuilder()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // No single field is skipped; filtering is by whole class only, below.
                            return false;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> c) {
                            // holds a Binder on newer systems
                            return c.getName().equals("android.content.AttributionSource");
                        }
                    }).create().toJson(device)).apply();
        }

        public void disconnect(BluetoothDevice device) {
            // The map entry is removed only in onDeviceDisconnected, not here.
            ProximityManager manager = manager(device);
            if (manager != null) {
                manager.disconnect();
            }
        }
    }

    protected ProximityManager manager(BluetoothDevice device) {
        return device == null ? null : mManagers.get(device.getAddress());
    }

    protected LocalBinder getBinder() {
        // Creates a new binder for each bind; all binders share this service's map and activity
        // field.
        return new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mActivity = null;
        // Returning false means a later bind goes through onBind again rather than onRebind.
        return false;
    }

    @Override
    public void onDestroy() {
        for (ProximityManager manager : mManagers.values()) {
            manager.disconnect();
        }
        super.onDestroy();
    }

    public void onDeviceConnecting(BluetoothDevice device) {
        if (mActivity != null) mActivity.onDeviceConnecting(device);
    }

    public void onDeviceConnected(BluetoothDevice device) {
        if (mActivity != null) mActivity.onDeviceConnected(device);
    }

    public void onDeviceReady(BluetoothDevice device) {
        if (mActivity != null) mActivity.onDeviceReady(device);
    }

    public void onDeviceDisconnecting(BluetoothDevice device) {
        if (mActivity != null) mActivity.onDeviceDisconnecting(device);
    }

    public void onDeviceNotSupported(BluetoothDevice device) {
        if (mActivity != null) mActivity.onDeviceNotSupported(device);
    }

    public void onBatteryValueReceived(BluetoothDevice device, int value) {
        if (mActivity != null) mActivity.onBatteryValueReceived(device, value);
    }

    /** The link is gone: the manager is dropped; linkLoss tells that the user did not ask for it. */
    public void onDeviceDisconnected(ProximityManager manager, boolean linkLoss) {
        // The manager is removed before the activity is told, so a connect made from inside the
        // callback creates a fresh manager.
        mManagers.remove(manager.getDevice().getAddress());
        if (managers_value == manager) {
            managers_value = null;
        }
        if (mActivity != null) {
            if (linkLoss) {
                // Link loss is reported first, so the activity gets both events in that order.
                mActivity.onLinklossOccur(manager.getDevice());
            }
            mActivity.onDeviceDisconnected(manager.getDevice());
        }
    }
}
