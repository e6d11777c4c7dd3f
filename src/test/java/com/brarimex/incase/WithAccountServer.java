package com.brarimex.incase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.brarimex.incase.incase.HttpHandler;
import com.brarimex.incase.incase.LoginActivity;
import com.brarimex.incase.proximity.ProximityService;
import com.brarimex.incase.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the account server stand-in around each test, with the app pointed at it. */
public abstract class WithAccountServer {
    protected AccountServer server;

    @Before
    public void startAccountServer() throws Exception {
        server = AccountServer.start(0);
        System.setProperty(HttpHandler.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopAccountServer() {
        server.stop();
        System.clearProperty(HttpHandler.SERVER_PROPERTY);
    }

    /**
     * The phone as the device list finds it after sign-in: the email saved, location granted,
     * Bluetooth on, and (the host's part of bindService) the service's own binder handed over.
     */
    protected static void signedInWithBluetooth(String email) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(LoginActivity.MY_PREFS_NAME, 0).edit().putString("email", email).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProximityService.class),
                Robolectric.setupService(ProximityService.class).onBind(new Intent(app, ProximityService.class)));
    }
}
