/*
 * Base activity that binds the subclass's service in onCreate, after onCreateView has built the
 * UI, and unbinds it in onDestroy. When the binding arrives, the binder is stored, the activity
 * registers itself on it for events, and onServiceBinded hands it to the subclass. Until then
 * mService is null and onDeviceSelected does nothing. The onDevice* methods are empty hooks that
 * the service calls and subclasses override.
 */
package com.brarimex.incase.profile.multiconnect;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.brarimex.incase.proximity.MainActivity;
import com.brarimex.incase.proximity.ProximityActivity;
import com.brarimex.incase.scanner.DeviceListAdapter;

import java.util.UUID;

/**
 * Binds the profile service for as long as the activity lives, hands its binder to the
 * subclass and receives the service's connection events.
 */
public abstract class BleMulticonnectProfileServiceReadyActivity<E extends BleMulticonnectProfileService.LocalBinder>
        extends AppCompatActivity {
    /**
     * Null before the binding arrives, after onServiceDisconnected, and after onDestroy.
     */
    private E mService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The unchecked cast assumes the bound service's binder is of type E.
            mService = (E) service;
            mService.setActivity(BleMulticonnectProfileServiceReadyActivity.this);
            onServiceBinded(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            onServiceUnbinded();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass builds its views before binding starts, so they already exist when
        // onServiceBinded runs.
        onCreateView(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while it is
        // bound.
        bindService(new Intent(this, getServiceClass()), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once no client remains bound, the service's onUnbind clears its activity reference.
        unbindService(mServiceConnection);
        mService = null;
    }

    /**
     * Connects the device and opens its screen: a saved tracker (ProximityActivity.mydevice_connect
     * 1, at mydevice_position) with its saved name, address and uuid, a new one from the scan list
     * with the name it advertises.
     */
    public void onDeviceSelected(BluetoothDevice device, String name) {
        // A selection made before the service is bound is dropped: no connect and no screen.
        if (mService == null) {
            return;
        }
        mService.connect(device);
        Intent intent = new Intent(this, MainActivity.class);
        // A saved device takes its name, address and uuid from ProximityActivity's parallel lists
        // at the same index; e.g. position 2 reads the third entry of each list.
        if (ProximityActivity.mydevice_connect == 1) {
            int position = ProximityActivity.mydevice_position;
            intent.putExtra(MainActivity.EXTRAS_DEVICE_NAME, ProximityActivity.allDeviceNames.get(position));
            intent.putExtra(MainActivity.EXTRAS_DEVICE_ADDRESS, ProximityActivity.allDeviceAddess.get(position));
            intent.putExtra(MainActivity.EXTRAS_DEVICE_UUID, ProximityActivity.allUuids.get(position));
            // List id 2 marks a saved device; the other branch passes 1 for a device from the scan
            // list.
            intent.putExtra(MainActivity.EXTRAS_LIST_ID, 2);
        } else {
            intent.putExtra(MainActivity.EXTRAS_DEVICE_NAME, name);
            intent.putExtra(MainActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
            intent.putExtra(MainActivity.EXTRAS_DEVICE_UUID, DeviceListAdapter.deviceUuid(device));
            intent.putExtra(MainActivity.EXTRAS_LIST_ID, 1);
        }
        startActivity(intent);
    }

    protected abstract void onCreateView(Bundle savedInstanceState);

    protected abstract Class<? extends BleMulticonnectProfileService> getServiceClass();

    protected abstract void onServiceBinded(E binder);

    protected abstract void onServiceUnbinded();

    protected abstract int getLoggerProfileTitle();

    protected abstract int getAboutTextId();

    protected abstract UUID getFilterUUID();

    /**
     * Empty by default; the service calls these hooks only while this activity is registered on
     * it.
     */
    public void onDeviceConnecting(BluetoothDevice device) {
    }

    public void onDeviceConnected(BluetoothDevice device) {
    }

    public void onDeviceReady(BluetoothDevice device) {
    }

    public void onDeviceDisconnecting(BluetoothDevice device) {
    }

    public void onDeviceDisconnected(BluetoothDevice device) {
    }

    public void onDeviceNotSupported(BluetoothDevice device) {
    }

    /**
     * Called just before onDeviceDisconnected when the link was lost without being asked for.
     */
    public void onLinklossOccur(BluetoothDevice device) {
    }

    public void onBatteryValueReceived(BluetoothDevice device, int value) {
    }
}
