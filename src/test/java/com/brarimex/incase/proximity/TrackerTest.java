/*
 * Runs trackers through ProximityActivity, with its saved-device pager and scan list, and through
 * MainActivity and DeviceControlActivity, the per-device screens, using TrackerStandIn objects
 * that advertise and record what the app sends. setUp turns GPS on, gives every MediaPlayer a 100
 * ms duration with no preparation delay, and signs in with Bluetooth on. openList tears down
 * earlier screens before building a new list, so one list and at most one device screen are alive
 * at a time. pair, tapFound and type make up the user's path of scanning, tapping and typing a
 * six-digit passcode, and the tracker's passcode, name, ringing and packets fields are read back
 * to check what the app wrote.
 */
package com.brarimex.incase.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.incase.R;
import com.brarimex.incase.incase.DBHelper;
import com.brarimex.incase.incase.DammyActivity;
import com.brarimex.incase.incase.DeviceControlActivity;
import com.brarimex.incase.incase.DeviceScanActivity;
import com.brarimex.incase.scanner.DeviceListAdapter;
import com.brarimex.incase.WithAccountServer;
import com.brarimex.incase.stubs.TrackerStandIn;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Trackers through ProximityActivity and MainActivity, with the tracker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends WithAccountServer {
    static final String EMAIL = "ann@mail.example";
    private Application app;
    /**
     * The controllers are kept so openList can pause, stop and destroy the earlier screens.
     */
    private ActivityController<ProximityActivity> listController;
    private ProximityActivity list;
    private ActivityController<MainActivity> screenController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        signedInWithBluetooth(EMAIL);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Destroys the open device screen and list before building a new list, then idles so the
     * list's posted start-up work has run.
     */
    private ProximityActivity openList() {
        if (screenController != null) {
            screenController.pause().stop().destroy();
            screenController = null;
        }
        if (listController != null) {
            listController.pause().stop().destroy();
        }
        listController = Robolectric.buildActivity(ProximityActivity.class).setup();
        list = listController.get();
        idle();
        return list;
    }

    private MainActivity openScreen(Intent intent) {
        // Fails early if the list started some other screen than MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return screenController.get();
    }

    /** Adds a new tracker that has no passcode yet, as a user would, with this passcode. */
    private MainActivity pair(TrackerStandIn tracker, String passcode) {
        openList();
        MainActivity screen = tapFound(tracker);
        // Types the passcode into the set-passcode panel, then idles so the write and its reply
        // are handled.
        type(screen.findViewById(R.id.lay_setpin_tracker), "set", passcode);
        idle();
        return screen;
    }

    /**
     * Searches every shown dialog rather than only the latest, so a message that is still showing
     * under a newer dialog is found.
     */
    private static boolean shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the GPS last-known location, which is the place the link-loss tests expect to see
     * stored.
     */
    private void setPhoneAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Taps the found tracker in the scan list; the device screen opens, connected to it. */
    private MainActivity tapFound(TrackerStandIn tracker) {
        list.findViewById(R.id.btn_add_device).performClick();
        // Advertises only after add-device is tapped, so the scan that fills the scan list is
        // already running.
        tracker.advertise();
        ListView found = list.findViewById(R.id.scan_list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        MainActivity screen = openScreen(shadowOf(list).getNextStartedActivity());
        idleFor(3); // the passcode is asked 3 s after connecting
        return screen;
    }

    private static void type(View root, String prefix, String digits) {
        // The prefix picks one of three sets of six boxes: "set", "new", or any other word for the
        // enter-passcode boxes.
        int[] ids = prefix.equals("set") ? new int[]{R.id.set_et1, R.id.set_et2, R.id.set_et3, R.id.set_et4, R.id.set_et5, R.id.set_et6}
                : prefix.equals("new") ? new int[]{R.id.new_et1, R.id.new_et2, R.id.new_et3, R.id.new_et4, R.id.new_et5, R.id.new_et6}
                : new int[]{R.id.enter_et1, R.id.enter_et2, R.id.enter_et3, R.id.enter_et4, R.id.enter_et5, R.id.enter_et6};
        // Puts one character in each box, so "246810" gives "2" in the first box and "0" in the
        // sixth; fewer than 6 digits makes substring throw.
        for (int i = 0; i < 6; i++) {
            ((EditText) root.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
    }

    private static String latestMessage() {
        // Reads the message view of the latest dialog; a dialog with no message view makes this
        // throw.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void addTrackerSetsPasscodeSavesItAndShowsItReachable() {
        openList();
        // A null passcode makes this a new tracker, so the set-passcode panel is shown rather than
        // the enter panel.
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:01", "Tracker", null, 85);
        MainActivity screen = tapFound(tracker);
        Intent started = screen.getIntent();
        assertEquals("AA:BB:CC:DD:EE:01", started.getStringExtra("DEVICE_ADDRESS"));
        // A tracker tapped in the scan list is started with some LIST_ID other than 2; a saved one
        // opened from the pager uses 2.
        assertTrue(started.getIntExtra("LIST_ID", 0) != 2);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_setpin_tracker).getVisibility());
        type(screen.findViewById(R.id.lay_setpin_tracker), "set", "246810");
        idle();
        assertEquals("246810", tracker.passcode);
        assertEquals("Passcode Updated Successfully", latestMessage());
        // The result is one list per column: index 0 holds names, 2 uuids and 3 types, so the new
        // tracker is saved as "LUGG".
        ArrayList<ArrayList<String>> saved = new DBHelper(app).getDevicesForEmail(EMAIL);
        assertEquals("Tracker", saved.get(0).get(0));
        assertEquals("LUGG", saved.get(3).get(0));

        // A fresh list with the tracker advertising shows the saved page as "Reachable".
        openList();
        tracker.advertise();
        View page = list.findViewById(R.id.device_viewpager);
        assertEquals("Reachable", ((TextView) page.findViewById(R.id.pager_reachable_text)).getText().toString());

        // the saved tracker opens with its saved name, address and uuid
        page.findViewById(R.id.image).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(2, again.getIntExtra("LIST_ID", 0));
        assertEquals("Tracker", again.getStringExtra("DEVICE_NAME"));
        assertEquals(saved.get(2).get(0), again.getStringExtra("DEVICE_UUID"));
        // The uuid passed for the saved tracker equals both the stored uuid and the one used on
        // the first connection.
        assertEquals(started.getStringExtra("DEVICE_UUID"), again.getStringExtra("DEVICE_UUID"));
    }

    @Test
    public void trackerWithPasscodeRefusesAWrongOneAndAcceptsTheRightOne() {
        openList();
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:02", "Tracker", "123456", 85);
        MainActivity screen = tapFound(tracker);
        View panel = screen.findViewById(R.id.lay_enterpin_tracker);
        assertEquals(View.VISIBLE, panel.getVisibility());
        type(panel, "enter", "654321");
        idle();
        assertEquals("You have entered incorrect Passcode. Would you like to try again?", latestMessage());
        // A wrong passcode saves nothing; only the correct one adds the row.
        assertEquals(0, new DBHelper(app).numberOfRows());
        type(panel, "enter", "123456");
        idle();
        assertEquals("Passcode Authentication successful", latestMessage());
        assertEquals(1, new DBHelper(app).numberOfRows());
    }

    @Test
    public void passcodeChangesAndTrackerIsRenamed() {
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:03", "Tracker", null, 85);
        MainActivity screen = pair(tracker, "246810");
        // The star opens the change dialog, where the old passcode goes in the set boxes and the
        // new one in the new boxes.
        screen.findViewById(R.id.pin_star).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        type(change.getWindow().getDecorView(), "set", "246810");
        type(change.getWindow().getDecorView(), "new", "135791");
        idle();
        assertEquals("135791", tracker.passcode);
        assertEquals("Passcode Updated Successfully", latestMessage());

        ((EditText) screen.findViewById(R.id.sett_name)).setText("Blue Bag");
        screen.findViewById(R.id.setting_back).performClick();
        idle();
        assertEquals("Blue Bag", tracker.name);
        assertEquals("Blue Bag", new DBHelper(app).getAllNames().get(0));
        assertEquals("Blue Bag", ((TextView) screen.findViewById(R.id.devicename)).getText().toString());
    }

    @Test
    public void findMeRingsTheTrackerAndItsAlarmShowsTheAlarmDialog() {
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:04", "Tracker", null, 85);
        MainActivity screen = pair(tracker, "246810");
        // Each tap on find-me toggles ringing on the tracker: on after the first, off after the
        // second.
        screen.findViewById(R.id.findme).performClick();
        idle();
        assertTrue(tracker.ringing);
        screen.findViewById(R.id.findme).performClick();
        idle();
        assertFalse(tracker.ringing);

        // An alarm raised by the tracker opens an alert titled "Tracker alarm activated".
        tracker.raiseAlarm();
        idle();
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alarm.isShowing());
        assertEquals("Tracker alarm activated", shadowOf(alarm).getTitle().toString());
    }

    @Test
    public void savedTrackerIsAskedItsPasscodeOnceThreeSecondsAfterConnectingWithoutBlocking() {
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:17", "Tracker", null, 85);
        pair(tracker, "246810");
        openList();
        tracker.advertise();
        // Packets from pairing are cleared, so only those sent for this connection are counted.
        tracker.packets.clear();
        list.findViewById(R.id.device_viewpager).findViewById(R.id.image).performClick();
        openScreen(shadowOf(list).getNextStartedActivity());
        // Nothing is sent at once; both packets arrive only after the 3 s wait.
        assertTrue(tracker.packets.isEmpty());
        idleFor(3);
        assertEquals(2, tracker.packets.size()); // passcode, then firmware
        assertEquals(0x07, tracker.packets.get(0)[2]);
    }

    @Test
    public void trackerOutOfReachShowsConnectingAndThenTheTimeout() {
        openList();
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:18", "Tracker", null, 85);
        // The interceptor does nothing, so the connection never completes; after 7 s the progress
        // dialog gives way to the timeout dialog.
        shadowOf(tracker.device).setGattConnectionInterceptor(gatt -> { }); // it advertises, then is gone
        tapFound(tracker);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
        idleFor(7);
        assertFalse(connecting.isShowing());
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout instanceof MainActivity.CustomDialogForTimeout && timeout.isShowing());
    }

    @Test
    public void firmwareAndBatteryShowAndALowBatteryIsAlerted() {
        MainActivity screen = pair(new TrackerStandIn("AA:BB:CC:DD:EE:05", "Tracker", null, 85), "246810");
        assertEquals("FW Version  : 10.2", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        assertEquals("85%", ((TextView) screen.findViewById(R.id.battery)).getText().toString());
        // At 85% there is no low-battery alert; the tracker paired next at 15% raises the one
        // mentioning 20%.
        assertFalse(shown("is less than 20%"));

        TrackerStandIn low = new TrackerStandIn("AA:BB:CC:DD:EE:06", "Tracker", null, 15);
        pair(low, "246810");
        assertTrue(shown("is less than 20%"));
    }

    @Test
    public void linkLossIsAlertedAndThePlaceKeptInTheLastFive() {
        // Pre-fills five stored places, lat 10.0 to 14.0 and long 20.0 to 24.0, so the history is
        // full before the link drops.
        SharedPreferences.Editor history = app.getSharedPreferences("LOC", 0).edit();
        String address = "AA:BB:CC:DD:EE:07";
        for (int i = 0; i < 5; i++) {
            history.putString(address + "lat" + i, "" + (10.0 + i)).putString(address + "long" + i, "" + (20.0 + i))
                    .putString(address + "date" + i, "day " + i);
        }
        history.putInt(address + "arry_size", 5).commit();
        TrackerStandIn tracker = new TrackerStandIn(address, "Tracker", null, 85);
        pair(tracker, "246810");
        setPhoneAt(48.85, 2.35);
        tracker.dropLink();
        idle();
        assertTrue(shown("The connection to Tracker has been lost"));
        SharedPreferences loc = app.getSharedPreferences("LOC", 0);
        // With five already stored, the oldest is dropped and the rest shift down: lat0 becomes
        // 11.0, lat3 is 14.0, and the new place 48.85, 2.35 goes into slot 4 and into last_lat.
        assertEquals(5, loc.getInt(address + "arry_size", 0));
        assertEquals("11.0", loc.getString(address + "lat0", ""));
        assertEquals("14.0", loc.getString(address + "lat3", ""));
        assertEquals("48.85", loc.getString(address + "lat4", ""));
        assertEquals("2.35", loc.getString(address + "long4", ""));
        assertEquals("48.85", loc.getString(address + "last_lat", ""));
    }

    @Test
    public void linkLossInTheBackgroundIsNotifiedAndThePlaceKept() {
        TrackerStandIn tracker = new TrackerStandIn("AA:BB:CC:DD:EE:12", "Tracker", null, 85);
        pair(tracker, "246810");
        // Pausing and stopping the device screen puts the app in the background, so the loss is
        // shown as notification 0, whose content intent opens ProximityActivity.
        screenController.pause().stop();
        setPhoneAt(48.85, 2.35);
        tracker.dropLink();
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(ProximityActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With no earlier history the first stored place lands in slot 0.
        assertEquals("48.85", app.getSharedPreferences("LOC", 0).getString(tracker.device.getAddress() + "lat0", ""));
    }

    @Test
    public void oneDotPerSavedDevice() {
        pair(new TrackerStandIn("AA:BB:CC:DD:EE:13", "Tracker", null, 85), "246810");
        pair(new TrackerStandIn("AA:BB:CC:DD:EE:14", "Tracker", null, 85), "246810");
        // Pausing and resuming redraws the pager dots, one per saved device; a long press and OK
        // then leave one dot.
        listController.pause().resume();
        LinearLayout dots = list.findViewById(R.id.dots);
        assertEquals(2, dots.getChildCount());
        list.findViewById(R.id.device_viewpager).findViewById(R.id.image).performLongClick();
        ok();
        assertEquals(1, dots.getChildCount());
    }

    @Test
    public void aNewScanRunsItsFullTimeAfterAnEarlierOneStopped() {
        openList();
        // The scan started by openList runs for 3 s and is then stopped by the pause; the
        // add-device scan started after resume must still accept a tracker 4 s in, without showing
        // the empty-range message.
        idleFor(3);
        listController.pause().resume();
        idleFor(1);
        list.findViewById(R.id.btn_add_device).performClick();
        idleFor(4);
        new TrackerStandIn("AA:BB:CC:DD:EE:15", "Tracker", null, 85).advertise();
        assertEquals(1, ((ListView) list.findViewById(R.id.scan_list)).getAdapter().getCount());
        assertFalse(shown("No devices are available in the range"));
    }

    @Test
    public void lockPairedFromTheOlderScanScreenIsSavedAsLock() {
        openList();
        // DeviceScanActivity needs the LE feature flag; as in its own tests, its scan callback is
        // read after 6 s.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        TrackerStandIn lock = new TrackerStandIn("AA:BB:CC:DD:EE:16", "LOCK 16", null, 60);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        idleFor(6);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(lock.device, -60, new byte[]{2, 1, 6, 0});
        scan.findViewById(R.id.add_img).performClick();
        GridView found = scan.findViewById(R.id.new_devices_grid);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent intent = shadowOf(scan).getNextStartedActivity();
        DeviceControlActivity screen = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        idle();
        type(screen.findViewById(R.id.lay_setpin_tracker), "set", "246810");
        idle();
        // Index 3 is the type column, and a device paired from this screen is stored as "LOCK".
        assertEquals("LOCK", new DBHelper(app).getDevicesForEmail(EMAIL).get(3).get(0));
    }

    @Test
    public void deviceIsRemovedFromTheTrackerScreen() {
        MainActivity screen = pair(new TrackerStandIn("AA:BB:CC:DD:EE:08", "Tracker", null, 85), "246810");
        assertEquals(1, new DBHelper(app).numberOfRows());
        screen.findViewById(R.id.remove_device).performClick();
        ok();
        assertEquals(0, new DBHelper(app).numberOfRows());
        assertEquals(app.getString(R.string.remove_device_sucuss), latestMessage());
    }

    private void saveTracker(String address) {
        // Saves a LUGG tracker for the signed-in email with uuid "uuid-" plus the address.
        new DBHelper(app).insertContact("Old Bag", address, "uuid-" + address, "LUGG", "1", EMAIL, "Ann", "Lee", "yes");
    }

    @Test
    public void reachableLockOpensTheDeviceScreenConnectedToIt() {
        TrackerStandIn lock = new TrackerStandIn("AA:BB:CC:DD:EE:11", "Lock", null, 60);
        // The stored uuid is the one DeviceListAdapter.deviceUuid gives for this device.
        new DBHelper(app).insertContact("My Lock", lock.device.getAddress(), DeviceListAdapter.deviceUuid(lock.device),
                "LOCK", "1", EMAIL, "Ann", "Lee", "yes");
        openList();
        lock.advertise();
        list.findViewById(R.id.device_viewpager).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), intent.getComponent().getClassName());
        DeviceControlActivity screen = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        // The name shown comes from the saved row, and the firmware line comes from the lock's
        // reply.
        idleFor(3); // the passcode, then firmware, 3 s after connecting
        assertEquals("My Lock", ((TextView) screen.findViewById(R.id.devicename)).getText().toString());
        assertEquals("FW Version  : 10.2", ((TextView) screen.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void longPressDeletesASavedDeviceFromTheList() {
        // This row belongs to another email; it stays, and the list shows the no-device text
        // because the signed-in user has none.
        new DBHelper(app).insertContact("Bob's Bag", "AA:BB:CC:DD:EE:99", "uuid-bob", "LUGG", "2", "bob@mail.example", "Bob", "Lee", "yes");
        saveTracker("AA:BB:CC:DD:EE:09");
        openList();
        list.findViewById(R.id.device_viewpager).findViewById(R.id.image).performLongClick();
        ok();
        assertEquals("[Bob's Bag]", new DBHelper(app).getAllNames().toString());
        assertEquals(app.getString(R.string.mydevice_nodevice_str),
                ((TextView) list.findViewById(R.id.mydevices_txt)).getText().toString());
    }

    @Test
    public void afterADeleteTheDeviceLeftOpensWithItsOwnAddress() {
        // Two saved trackers, both out of range; after the first is deleted, tapping the pager
        // must open the remaining one.
        saveTracker("AA:BB:CC:DD:EE:19");
        saveTracker("AA:BB:CC:DD:EE:20");
        openList();
        View pager = list.findViewById(R.id.device_viewpager);
        pager.findViewById(R.id.image).performLongClick();
        ok();
        pager.findViewById(R.id.image).performClick();
        // This OK dismisses the not-reachable message, which then opens the screen for the device
        // that is left.
        ok();
        assertEquals("AA:BB:CC:DD:EE:20", shadowOf(list).getNextStartedActivity().getStringExtra("DEVICE_ADDRESS"));
    }

    @Test
    public void savedDeviceOutOfRangeOpensItsLastSeenScreen() {
        saveTracker("AA:BB:CC:DD:EE:10");
        openList();
        View page = list.findViewById(R.id.device_viewpager);
        // The saved tracker never advertises, so its page reads "Unreachable", and tapping it
        // shows the not-reachable message before DammyActivity opens with its address.
        assertEquals("Unreachable", ((TextView) page.findViewById(R.id.pager_reachable_text)).getText().toString());
        page.findViewById(R.id.image).performClick();
        assertEquals(app.getString(R.string.string_notreachable), latestMessage());
        ok();
        Intent lastSeen = shadowOf(list).getNextStartedActivity();
        assertEquals(DammyActivity.class.getName(), lastSeen.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:10", lastSeen.getStringExtra("DEVICE_ADDRESS"));
    }
}
