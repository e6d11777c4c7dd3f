package com.brarimex.incase.incase;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.brarimex.incase.proximity.MainActivity;
import com.brarimex.incase.proximity.ProximityActivity;

/** The device screen of a LOCK: the tracker's screen, connected to DEVICE_ADDRESS as a tracker is. */
public class DeviceControlActivity extends MainActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (ProximityActivity.binder_copy != null) {
            ProximityActivity.binder_copy.connect(BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS)));
        }
        super.onCreate(savedInstanceState);
    }
}
