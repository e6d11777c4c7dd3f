/*
 * Each instance makes itself the interceptor for GATT connections to its Robolectric device.
 * Accepting a connection happens later on the main looper: it builds the four services, allows
 * notification on battery level, 0xFFF2 and 0xFFF3, and wraps the app's callback so each
 * characteristic write is passed to the app first and then applied to the tracker's state. Packets
 * written to 0xFFF1 are logged and, if well formed, answered as notifications on 0xFFF2. A packet
 * with a bad header, length or checksum, or an unknown command, gets no answer. Notifications call
 * the app's callback directly on the calling thread. raiseAlarm, setBattery and dropLink rely on
 * gatt and app, which are set only once a connection has been accepted.
 */
package com.brarimex.incase.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a luggage tracker under Robolectric (the device itself is not rebuilt). It
 * advertises the Link Loss service that the app's scan filters on, serves the GATT services
 * the app's ProximityManager uses (Link Loss, Immediate Alert, Battery and the 0xFFF0 data
 * service) and answers the app's packets from the state it keeps: its name, its passcode (none
 * until one is set), its battery level and whether it is ringing. It can raise its own alarm
 * and drop the link.
 *
 * Packets: 0xAA, length (command + data), command, data, checksum (the bytes after 0xAA sum to
 * 0 mod 256). Commands: 0x01 rename (16 name bytes), 0x02 set passcode (six digits 0..9),
 * 0x07 passcode, 0x08 firmware; each answer carries the command with 0x80 set.
 */
public class TrackerStandIn {
    static final UUID LINK_LOSS = uuid16(0x1803), IMMEDIATE_ALERT = uuid16(0x1802), ALERT_LEVEL = uuid16(0x2A06),
            BATTERY = uuid16(0x180F), BATTERY_LEVEL = uuid16(0x2A19), DATA = uuid16(0xFFF0), DATA_IN = uuid16(0xFFF1),
            DATA_OUT = uuid16(0xFFF2), ALARM = uuid16(0xFFF3), CCCD = uuid16(0x2902);

    public final BluetoothDevice device;
    public String name;
    /** Six digits, or null while none is set. */
    public String passcode;
    public int battery;
    public boolean ringing;
    public int linkLossAlertLevel;
    public final int firmwareMajor = 1, firmwareMinor = 2;
    /** Every packet the app wrote, as it came. */
    public final ArrayList<byte[]> packets = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic dataOut, alarm, batteryLevel;

    public TrackerStandIn(String address, String name, String passcode, int battery) {
        this.name = name;
        this.passcode = passcode;
        this.battery = battery;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // the tracker takes every connection the app opens, as a peer in range would
        shadowOf(device).setGattConnectionInterceptor(g -> new Handler(Looper.getMainLooper()).post(() -> accept(g)));
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** Sends one advertisement to every running scan, then lets the scanner's report delay pass. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x03, 0x18, (byte) (nameBytes.length + 1), 0x09}, 0, 9);
        adv.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(ch);
        return ch;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt peer = shadowOf(gatt);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService linkLoss = new BluetoothGattService(LINK_LOSS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(linkLoss, ALERT_LEVEL, write | BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattService immediate = new BluetoothGattService(IMMEDIATE_ALERT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(immediate, ALERT_LEVEL, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryLevel = add(batteryService, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ | notify);
        batteryLevel.setValue(new byte[]{(byte) battery});
        BluetoothGattService data = new BluetoothGattService(DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(data, DATA_IN, write);
        dataOut = add(data, DATA_OUT, notify);
        alarm = add(data, ALARM, notify);
        for (BluetoothGattService s : new BluetoothGattService[]{linkLoss, immediate, batteryService, data}) {
            peer.addDiscoverableService(s);
        }
        for (BluetoothGattCharacteristic ch : new BluetoothGattCharacteristic[]{batteryLevel, dataOut, alarm}) {
            peer.allowCharacteristicNotification(ch);
        }
        app = peer.getGattCallback();
        peer.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
                app.onCharacteristicRead(g, ch, value, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                app.onCharacteristicRead(g, ch, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] value = ch.getValue().clone();
                app.onCharacteristicWrite(g, ch, status);
                received(ch, value);
            }
        });
        peer.notifyConnection(device.getAddress());
    }

    private void received(BluetoothGattCharacteristic ch, byte[] value) {
        if (ch.getUuid().equals(ALERT_LEVEL)) {
            if (ch.getService().getUuid().equals(IMMEDIATE_ALERT)) {
                ringing = value[0] != 0;
            } else {
                linkLossAlertLevel = value[0];
            }
        } else if (ch.getUuid().equals(DATA_IN)) {
            packets.add(value);
            onPacket(value);
        }
    }

    private void onPacket(byte[] p) {
        int sum = 0;
        for (int i = 1; i < p.length; i++) {
            sum += p[i] & 0xff;
        }
        if (p.length < 4 || (p[0] & 0xff) != 0xAA || (p[1] & 0xff) != p.length - 3 || sum % 256 != 0) {
            return;
        }
        switch (p[2]) {
            case 0x01:
                name = new String(p, 3, p.length - 4, StandardCharsets.US_ASCII).trim();
                answer(0x81, 0);
                break;
            case 0x02:
                StringBuilder digits = new StringBuilder();
                for (int i = 3; i < 9 && p.length == 10; i++) {
                    if (p[i] >= 0 && p[i] <= 9) digits.append(p[i]);
                }
                boolean valid = digits.length() == 6;
                if (valid) passcode = digits.toString();
                answer(0x82, valid ? 0 : 1);
                break;
            case 0x07:
                int[] code = new int[6];
                for (int i = 0; i < 6; i++) code[i] = passcode == null ? 0xFF : passcode.charAt(i) - '0';
                answer(0x87, code);
                break;
            case 0x08:
                answer(0x88, firmwareMajor, firmwareMinor);
                break;
            default:
                break;
        }
    }

    private void answer(int command, int... data) {
        byte[] packet = new byte[data.length + 4];
        packet[0] = (byte) 0xAA;
        packet[1] = (byte) (data.length + 1);
        packet[2] = (byte) command;
        int sum = packet[1] + command;
        for (int i = 0; i < data.length; i++) {
            packet[3 + i] = (byte) data[i];
            sum += data[i];
        }
        packet[packet.length - 1] = (byte) (-sum);
        notifyApp(dataOut, packet);
    }

    private void notifyApp(BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch, value);
    }

    /** The tracker's button: it asks the phone to ring. */
    public void raiseAlarm() {
        notifyApp(alarm, new byte[]{1});
    }

    public void setBattery(int level) {
        battery = level;
        notifyApp(batteryLevel, new byte[]{(byte) level});
    }

    /** The tracker goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }
}
