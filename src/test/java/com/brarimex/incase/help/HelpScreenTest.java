/*
 * Walks HelpScreen through its panels: a location panel when GPS is off, then add-device, charging
 * and Bluetooth panels, ending in ProximityActivity. open() sets the GPS provider state and resets
 * the privacy and help preferences before building the screen, so each build starts from the first
 * panel whatever an earlier build stored. assertOpenedDeviceList checks the hand-off: the screen
 * finishes, privacy acceptance is stored as "Accepted", and help_str holds the value that path
 * leaves.
 */
package com.brarimex.incase.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.brarimex.incase.R;
import com.brarimex.incase.incase.DammySettings;
import com.brarimex.incase.incase.HelpScreen;
import com.brarimex.incase.incase.SavedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    /**
     * Compared against the class name in the started intent's component.
     */
    private static final String PROXIMITY = "com.brarimex.incase.proximity.ProximityActivity";

    private HelpScreen open(boolean gpsOn) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        SavedPreferences saved = new SavedPreferences(app);
        // Resets acceptance to "NOT" and help_str to "unset", so the end of each path can be told
        // apart by the values it writes.
        saved.savePrivacyAceptance("Accept", "NOT");
        saved.save_help_bool("help_str", "unset");
        return Robolectric.buildActivity(HelpScreen.class).setup().get();
    }

    private static boolean shown(HelpScreen help, int id) {
        return help.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(HelpScreen help, int id) {
        help.findViewById(id).performClick();
    }

    private static void assertOpenedDeviceList(HelpScreen help, String helpStr) {
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(PROXIMITY, next.getComponent().getClassName());
        assertTrue(help.isFinishing());
        SavedPreferences saved = new SavedPreferences(help);
        assertEquals("Accepted", saved.loadPrivacyAceptance("Accept"));
        assertEquals(helpStr, saved.load_help_bool("help_str"));
    }

    @Test
    public void gpsOffShowsLocationPanel_cancelOrGrantedPermissionMovesOnToAddDevice() {
        HelpScreen help = open(false);
        assertTrue(shown(help, R.id.lay_help_loc));
        click(help, R.id.loc_cancel);
        assertTrue(shown(help, R.id.lay_help_adddevice));
        assertTrue(!shown(help, R.id.lay_help_loc));

        help = open(false);
        click(help, R.id.loc_ok);
        // OK on the location panel first shows a dialog; its positive button leads to the
        // coarse-location request with code 1001.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1001, shadowOf(help).getLastRequestedPermission().requestCode);
        // The permission is granted on the application before the result is delivered, so a check
        // of the permission inside the callback also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        help.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shown(help, R.id.lay_help_adddevice));
        assertTrue(!shown(help, R.id.lay_help_loc));

        // Coarse location was granted on the application above, so this time OK goes straight to
        // the location settings screen, started for result with code 1002.
        help = open(false);
        click(help, R.id.loc_ok);
        ShadowActivity.IntentForResult settings = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1002, settings.requestCode);
    }

    @Test
    public void addDeviceChargingNextWaitsForBluetoothThenOpensDeviceList() {
        // Bluetooth is off, so after the charging panel the screen waits on the Bluetooth panel.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HelpScreen help = open(true);
        assertTrue(shown(help, R.id.lay_help_adddevice));
        click(help, R.id.lay_adddevice);
        assertTrue(shown(help, R.id.lay_help_battery));
        click(help, R.id.battery_nxt_btn);
        assertTrue(!shown(help, R.id.lay_help_battery));

        // After 3 s the Bluetooth panel is showing and nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(help, R.id.lay_help_ble));
        assertNull(shadowOf(help).getNextStartedActivity());

        // Once the adapter reports on, one more second is enough for the device list to open, with
        // help_str set to "1".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpenedDeviceList(help, "1");
    }

    @Test
    public void chargingAndBluetoothBackButtonsOpenDeviceListAtOnce() {
        HelpScreen help = open(true);
        click(help, R.id.lay_adddevice);
        // Back on the charging panel opens the device list at once and stores help_str as "0".
        click(help, R.id.help_battery_back);
        assertOpenedDeviceList(help, "0");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        help = open(true);
        click(help, R.id.lay_adddevice);
        click(help, R.id.battery_nxt_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back on the Bluetooth panel also opens the device list at once, with "0", even though
        // Bluetooth is still off.
        click(help, R.id.help_bluetooth_back);
        assertOpenedDeviceList(help, "0");
    }

    @Test
    public void gearOpensSettings() {
        HelpScreen help = open(true);
        click(help, R.id.sett_img);
        assertEquals(DammySettings.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
