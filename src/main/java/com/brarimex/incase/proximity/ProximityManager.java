/*
 * Drives one tracker's GATT link: connect() opens it, the connected callback starts service
 * discovery, and onServicesDiscovered enables the tracker's notifications, sets the link-loss
 * alert level and then reports the device ready. Requests become characteristic writes, reads or
 * descriptor writes that wait in mQueue, where mBusy lets only one run at a time. Each one
 * finishes through done(), either at once when the stack refuses to start it or when its callback
 * arrives. Every Bluetooth callback is posted to the main-thread handler before it touches state.
 * onValue turns incoming values into broadcasts and service calls, and a disconnect clears the
 * queue and closes the GATT object.
 */
package com.brarimex.incase.proximity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brarimex.incase.profile.multiconnect.BleMulticonnectProfileService;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT connection to one tracker. Everything the Bluetooth stack reports is handed to the
 * main thread, and GATT operations run one at a time from a queue.
 *
 * The tracker offers the Link Loss, Immediate Alert and Battery services, and a data service
 * (0xFFF0) that carries MainActivity's packets: the phone writes them to 0xFFF1, the tracker
 * answers on 0xFFF2 (notify), and 0xFFF3 (notify) reports the tracker's own alarm (1 = start,
 * 0 = stop). A packet is 0xAA, length, command, data, checksum (the bytes after 0xAA sum to 0
 * mod 256); the answer's command is the request's with 0x80 set.
 */
public class ProximityManager {
    private static final String TAG = "ProximityManager";

    public static final UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    public static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID TRACKER_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID TRACKER_WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID TRACKER_NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID TRACKER_ALARM_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the tracker to start sending notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Alert Level values written to 0x2A06: 0 means no alert and 2 means high alert.
     */
    private static final byte ALERT_NONE = 0, ALERT_HIGH = 2;
    /**
     * Command bytes for request(); per the packet rule the tracker answers with commands 0x87 and
     * 0x88 on 0xFFF2.
     */
    private static final int GET_PASSCODE = 0x07, GET_FIRMWARE = 0x08;

    private final BleMulticonnectProfileService mService;
    private final BluetoothDevice mDevice;
    /**
     * The Bluetooth callbacks post their work to this handler, so the queue and flag changes they
     * cause run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending GATT operations in arrival order, kept so that a later request is not started while
     * an earlier one is still outstanding.
     */
    private final LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
    private BluetoothGatt mGatt;
    /**
     * mBusy is true from the moment next() starts an operation until done(); mAlertOn is the last
     * level toggleImmediateAlert sent; mUserDisconnect marks a disconnect asked for through
     * disconnect(); mBatteryNotifying records that battery notifications were switched on.
     */
    private boolean mBusy, mAlertOn, mUserDisconnect, mBatteryNotifying;

    public ProximityManager(BleMulticonnectProfileService service, BluetoothDevice device) {
        mService = service;
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void connect() {
        mService.onDeviceConnecting(mDevice);
        // mGatt is set here, before any callback, so disconnect() can act while the connection is
        // still being made; autoConnect false asks for a direct connection attempt.
        mGatt = mDevice.connectGatt(mService, false, mGattCallback);
    }

    public void disconnect() {
        // Set before disconnecting, so onDisconnected passes false to the service instead of
        // reporting a lost link.
        mUserDisconnect = true;
        mService.onDeviceDisconnecting(mDevice);
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    /** Rings the tracker, or silences it when it is ringing. */
    public void toggleImmediateAlert() {
        // The first call sends 2 (high) and the next sends 0 (none), alternating from there.
        mAlertOn = !mAlertOn;
        writeCharacteristic(IMMEDIATE_ALERT_SERVICE_UUID, ALERT_LEVEL_CHARACTERISTIC_UUID,
                new byte[]{mAlertOn ? ALERT_HIGH : ALERT_NONE});
    }

    /** Sends a packet that MainActivity built (rename, set passcode). */
    public void writePacket(byte[] packet) {
        writeCharacteristic(TRACKER_SERVICE_UUID, TRACKER_WRITE_UUID, packet);
    }

    public void readPasscode() {
        // request(0x07) yields AA 01 07 F8.
        writePacket(request(GET_PASSCODE));
    }

    public void readFirmware() {
        writePacket(request(GET_FIRMWARE));
    }

    /** Reads the battery level once; it reaches MainActivity as "Z" + level. */
    public void battinternalReadBatteryLevel() {
        // Returns without doing anything before discovery or when the tracker has no Battery
        // service; the value arrives through onCharacteristicRead and onValue.
        final BluetoothGattCharacteristic ch = characteristic(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID);
        if (ch == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                // A read the stack refuses never gets a callback, so done() has to free the queue
                // here.
                if (!mGatt.readCharacteristic(ch)) {
                    done();
                }
            }
        });
    }

    /** Once the battery level is known, later changes are notified by the tracker. */
    public void pairinternalReadBatteryLevel() {
        // Only a successful enable is remembered, so a failed attempt leaves the flag false and a
        // later call tries again.
        if (!mBatteryNotifying) {
            mBatteryNotifying = enableNotifications(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID);
        }
    }

    private static byte[] request(int command) {
        // The checksum makes length + command + checksum equal 0x100, i.e. 0 mod 256: for
        // GET_FIRMWARE 0x08 it is 0xF7, and 1 + 8 + 0xF7 = 0x100.
        return new byte[]{(byte) 0xAA, 0x01, (byte) command, (byte) (0x100 - 1 - command)};
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
        // Null before a connection, after onDisconnected, or when the tracker lacks the service.
        BluetoothGattService s = mGatt == null ? null : mGatt.getService(service);
        return s == null ? null : s.getCharacteristic(uuid);
    }

    private void writeCharacteristic(UUID service, UUID uuid, final byte[] value) {
        final BluetoothGattCharacteristic ch = characteristic(service, uuid);
        if (ch == null) {
            Log.w(TAG, "No characteristic " + uuid);
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                // The value is set when the operation runs, not when it is queued, so two queued
                // writes to the same characteristic each send their own bytes.
                ch.setValue(value);
                if (!mGatt.writeCharacteristic(ch)) {
                    done();
                }
            }
        });
    }

    private boolean enableNotifications(UUID service, UUID uuid) {
        final BluetoothGattCharacteristic ch = characteristic(service, uuid);
        // setCharacteristicNotification only switches on local delivery; the descriptor write
        // below is what tells the tracker.
        if (ch == null || !mGatt.setCharacteristicNotification(ch, true)) {
            return false;
        }
        final BluetoothGattDescriptor cccd = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without a CCCD only the local switch is made, and the method still returns true.
        if (cccd != null) {
            enqueue(new Runnable() {
                @Override
                public void run() {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!mGatt.writeDescriptor(cccd)) {
                        done();
                    }
                }
            });
        }
        return true;
    }

    private void enqueue(Runnable operation) {
        mQueue.add(operation);
        next();
    }

    private void next() {
        // Nothing runs while mGatt is null; queued entries wait until onDisconnected clears them.
        if (!mBusy && !mQueue.isEmpty() && mGatt != null) {
            mBusy = true;
            // poll removes the entry before it runs, so a run that calls done() straight away
            // starts the next entry rather than itself.
            mQueue.poll().run();
        }
    }

    private void done() {
        mBusy = false;
        next();
    }

    private void onServicesDiscovered() {
        // A device without 0xFFF1 is reported as not supported, and nothing else is set up.
        if (characteristic(TRACKER_SERVICE_UUID, TRACKER_WRITE_UUID) == null) {
            mService.onDeviceNotSupported(mDevice);
            return;
        }
        enableNotifications(TRACKER_SERVICE_UUID, TRACKER_NOTIFY_UUID);
        enableNotifications(TRACKER_SERVICE_UUID, TRACKER_ALARM_UUID);
        // the tracker sounds its own alert when the link is lost
        writeCharacteristic(LINKLOSS_SERVICE_UUID, ALERT_LEVEL_CHARACTERISTIC_UUID, new byte[]{ALERT_HIGH});
        // This entry sits behind the three writes queued above, so the broadcast and onDeviceReady
        // happen only after each of them has finished or failed to start; it calls done() itself
        // because it starts no GATT operation.
        enqueue(new Runnable() {
            @Override
            public void run() {
                mService.sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED).setPackage(mService.getPackageName()));
                mService.onDeviceReady(mDevice);
                done();
            }
        });
    }

    private void onValue(UUID uuid, byte[] value) {
        // Null or empty values are dropped before any value[0] access.
        if (value == null || value.length == 0) {
            return;
        }
        if (TRACKER_ALARM_UUID.equals(uuid)) {
            // A first byte of 1 maps to "Start", and any other value maps to "Stop".
            mService.sendBroadcast(new Intent(MainActivity.ACTION_GATT_ALARM).setPackage(mService.getPackageName())
                    .putExtra("Alarm", value[0] == 1 ? "Start" : "Stop"));
        } else if (BATTERY_LEVEL_CHARACTERISTIC_UUID.equals(uuid)) {
            // Masking keeps the level unsigned: byte 0xC8 gives 200 rather than -56.
            int level = value[0] & 0xff;
            mService.onBatteryValueReceived(mDevice, level);
            broadcastData("Z" + level);
        } else if (TRACKER_NOTIFY_UUID.equals(uuid)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                // Bytes are joined as two-digit uppercase hex separated by single spaces, e.g.
                // 0xAA, 0x05, 0x10 become "AA 05 10".
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
            }
            broadcastData(hex.toString());
        }
    }

    private void broadcastData(String data) {
        // setPackage limits the broadcast to receivers in this app's own package.
        mService.sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).setPackage(mService.getPackageName())
                .putExtra(EXTRA_DATA, data));
    }

    private void onDisconnected() {
        // Operations still queued will never get callbacks after close; clearing both the queue
        // and mBusy lets the next connection start with an empty, unblocked queue.
        mQueue.clear();
        mBusy = false;
        if (mGatt != null) {
            // Nulling mGatt makes characteristic() and next() treat the manager as disconnected,
            // and makes the callback ignore a repeated disconnected report.
            mGatt.close();
            mGatt = null;
        }
        // The second argument is true only when disconnect() was not called.
        mService.onDeviceDisconnected(this, !mUserDisconnect);
        mService.sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED).setPackage(mService.getPackageName()));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mGatt = gatt;
                        mService.onDeviceConnected(mDevice);
                        // Discovery ends in onServicesDiscovered, which does not look at the
                        // status.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatt != null) {
                        onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProximityManager.this.onServicesDiscovered();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // getValue is called on the callback thread, so the posted runnable gets the bytes as
            // they were when the read completed.
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onValue(characteristic.getUuid(), value);
                    // A read is a queued operation, so it completes only after its value has been
                    // handled.
                    done();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Writes and descriptor writes end the current operation whatever their status,
            // through the shared mDone runnable.
            mHandler.post(mDone);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(mDone);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications are not queued operations, so no done() follows.
                    onValue(characteristic.getUuid(), value);
                }
            });
        }
    };

    private final Runnable mDone = new Runnable() {
        @Override
        public void run() {
            done();
        }
    };
}
