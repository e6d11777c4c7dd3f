/*
 * Drives DeviceScanActivity under Robolectric on a phone that phone() sets up before each test: LE
 * support, the scan, connect and fine-location permissions, and Bluetooth switched on. Tests write
 * saved devices through DBHelper and then open a fresh screen so the grid shows them. Scan results
 * are fed straight into the LE scan callback the screen registered. The small helpers open the
 * screen, read a grid row by asking the adapter for a new row view, and carry out the long-press
 * delete and its dialog.
 */
package com.brarimex.incase.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.brarimex.incase.R;
import com.brarimex.incase.incase.DBHelper;
import com.brarimex.incase.incase.DammyActivity;
import com.brarimex.incase.incase.DeviceScanActivity;
import com.brarimex.incase.incase.PrivacyPolicy;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    /**
     * Passed unchanged as the scan record to every onLeScan call in this file; no assertion looks
     * at its bytes.
     */
    private static final byte[] RECORD = {2, 0x01, 0x06, 0};
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Runs before each test, so every screen opens with Bluetooth on; tests that need it off
     * switch the adapter afterwards.
     */
    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Returns the shadowed remote device for this address with the name the screen sees in scan
     * results, such as "LOCK 1".
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void save(String name, BluetoothDevice device, String type) {
        // Builds the uuid from the device hash code: the high half is the hash sign-extended and
        // the low half is the hash shifted left 32 bits, so a hash of 5 gives
        // 00000000-0000-0005-0000-000500000000.
        String uuid = new UUID(device.hashCode(), ((long) device.hashCode()) << 32).toString();
        new DBHelper(app).insertContact(name, device.getAddress(), uuid, type, "1", "a@b.c", "", "", "0");
    }

    /**
     * setup() runs create, start and resume, so the grid and the scan setup run before the test
     * looks at anything.
     */
    private static DeviceScanActivity open() {
        return Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
    }

    private static GridView saved(Activity screen) {
        return (GridView) screen.findViewById(R.id.mydevices_grid);
    }

    /**
     * Asks the adapter for a new row view instead of a laid-out child, so no measure or layout
     * pass is needed; position counts from 0.
     */
    private static String row(GridView grid, int position, int id) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAndListsSavedDevices_orAsksForBluetooth() {
        DeviceScanActivity screen = open();
        // With an empty database the saved grid is hidden and the header shows the no-device text.
        assertEquals(View.GONE, saved(screen).getVisibility());
        assertEquals(app.getString(R.string.mydevice_nodevice_str), text(screen, R.id.my_device_text));

        save("My Lock", device("AA:BB:CC:DD:EE:01", "LOCK 1"), "LOCK");
        save("My Bag", device("AA:BB:CC:DD:EE:02", "LUGG 2"), "LUGG");
        screen = open();
        GridView grid = saved(screen);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second saved row; it reads "Unreachable" because no scan result has
        // come in yet.
        assertEquals("My Bag", row(grid, 1, R.id.device_name));
        assertEquals("Unreachable", row(grid, 1, R.id.delete));
        assertEquals(app.getString(R.string.mydevices_str), text(screen, R.id.my_device_text));

        // With the adapter off, opening the screen starts the enable-Bluetooth request, and a
        // cancelled result finishes the screen.
        shadowOf(adapter).setEnabled(false);
        screen = open();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanFindsLockDevicesAndMarksSavedOnesReachable() {
        BluetoothDevice mine = device("AA:BB:CC:DD:EE:01", "LOCK 1");
        save("My Lock", mine, "LOCK");
        DeviceScanActivity screen = open();
        // The scan callback is only registered after this wait; getSingleLeScanCallback needs
        // exactly one registered callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();

        // A scan hit for the saved device turns its row from "Unreachable" to "Paired".
        scan.onLeScan(mine, -60, RECORD);
        assertEquals("Paired", row(saved(screen), 0, R.id.delete));

        // Three devices have now been scanned, but the new-devices grid lists only LOCK 3, shown
        // as "Smart Lock": the saved LOCK 1 and the TUMI-named device are left out.
        scan.onLeScan(device("AA:BB:CC:DD:EE:03", "LOCK 3"), -60, RECORD);
        scan.onLeScan(device("AA:BB:CC:DD:EE:04", "TUMI 4"), -60, RECORD);
        screen.findViewById(R.id.add_img).performClick();
        GridView found = (GridView) screen.findViewById(R.id.new_devices_grid);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Smart Lock", row(found, 0, R.id.device_name));
    }

    @Test
    public void pauseSoonAfterOpeningStopsTheScanForGood() {
        // Pausing right after setup must leave no LE callback registered even after 13 s of posted
        // work has run.
        Robolectric.buildActivity(DeviceScanActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void editTurnsToDoneAndBack_onlyWithSavedDevices() {
        // With no saved device, tapping edit leaves the label at "EDIT"; only with a saved row
        // does it toggle to "DONE" and back.
        Button edit = (Button) open().findViewById(R.id.edit);
        edit.performClick();
        assertEquals("EDIT", edit.getText().toString());

        save("My Lock", device("AA:BB:CC:DD:EE:01", "LOCK 1"), "LOCK");
        edit = (Button) open().findViewById(R.id.edit);
        edit.performClick();
        assertEquals("DONE", edit.getText().toString());
        edit.performClick();
        assertEquals("EDIT", edit.getText().toString());
    }

    private void deleteFirst(DeviceScanActivity screen) {
        GridView grid = saved(screen);
        // Calls the long-click listener directly for position 0 with a null view, which brings up
        // the delete confirmation.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.device_delete), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the database and grid are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeletesTheDevice_theLastGivesWayToNoDevicesText() {
        save("My Lock", device("AA:BB:CC:DD:EE:01", "LOCK 1"), "LOCK");
        save("My Bag", device("AA:BB:CC:DD:EE:02", "LUGG 2"), "LUGG");
        DeviceScanActivity screen = open();
        deleteFirst(screen);
        // The first delete removes "My Lock", leaving one row in the database and "My Bag" at
        // position 0 of the grid.
        assertEquals(1, new DBHelper(app).numberOfRows());
        assertEquals(1, saved(screen).getAdapter().getCount());
        assertEquals("My Bag", row(saved(screen), 0, R.id.device_name));

        deleteFirst(screen);
        assertEquals(0, new DBHelper(app).numberOfRows());
        // Deleting the last row hides the grid and brings back the no-device header text.
        assertEquals(View.GONE, saved(screen).getVisibility());
        assertEquals(app.getString(R.string.mydevice_nodevice_str), text(screen, R.id.my_device_text));
    }

    @Test
    public void skipOpensLastPlaceAndPrivacyOpensPolicy() {
        DeviceScanActivity screen = open();
        // Skip starts DammyActivity and the privacy link starts PrivacyPolicy; each started intent
        // is read once in order.
        screen.findViewById(R.id.skip).performClick();
        assertEquals(DammyActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyPolicy.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
