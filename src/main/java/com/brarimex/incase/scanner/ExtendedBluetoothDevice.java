package com.brarimex.incase.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/** A device found by the scan, with the name it advertises. */
public class ExtendedBluetoothDevice {
    public final BluetoothDevice device;
    public String name;

    public ExtendedBluetoothDevice(ScanResult result) {
        device = result.getDevice();
        name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = device.getName();
        }
    }
}
