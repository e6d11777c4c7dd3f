/*
 * Gives bound clients the tracker commands: each ProximityBinder method looks up the
 * ProximityManager for the device it names through manager() and forwards the call, doing nothing
 * when no manager is returned, and getBinder hands this binder type out.
 */
package com.brarimex.incase.proximity;

import android.bluetooth.BluetoothDevice;

import com.brarimex.incase.profile.multiconnect.BleMulticonnectProfileService;

/** The tracker service: the binder's calls reach the GATT manager of the device they name. */
public class ProximityService extends BleMulticonnectProfileService {

    public class ProximityBinder extends LocalBinder {
        public void toggleImmediateAlert(BluetoothDevice device) {
            ProximityManager manager = manager(device);
            if (manager != null) manager.toggleImmediateAlert();
        }

        /**
         * editName and setPasscode both send the caller's packet unchanged, so the command byte
         * inside the packet, not the method used, decides what the tracker does.
         */
        public void editName(BluetoothDevice device, byte[] packet) {
            ProximityManager manager = manager(device);
            if (manager != null) manager.writePacket(packet);
        }

        public void setPasscode(BluetoothDevice device, byte[] packet) {
            ProximityManager manager = manager(device);
            if (manager != null) manager.writePacket(packet);
        }

        public void getPasscode(BluetoothDevice device) {
            ProximityManager manager = manager(device);
            if (manager != null) manager.readPasscode();
        }

        public void getFirmware(BluetoothDevice device) {
            ProximityManager manager = manager(device);
            if (manager != null) manager.readFirmware();
        }
    }

    @Override
    protected LocalBinder getBinder() {
        return new ProximityBinder();
    }
}
