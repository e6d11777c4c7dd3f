/*
 * Walks a first-run help flow through overlay panels stacked in one activity: a location prompt
 * when GPS is off, then an add-device panel, a charging panel and a Bluetooth panel. Clicks change
 * which panels are visible and set the shared counter i. A Handler-driven runnable polls every
 * second, and once i is 1 and Bluetooth is on it saves the acceptance and the help flag in
 * SavedPreferences and opens ProximityActivity. The location branch goes through a runtime
 * permission request or the system location settings, and both return paths show the add-device
 * panel. onDestroy removes any pending poll.
 */
package com.brarimex.incase.incase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.incase.R;

public class HelpScreen extends Activity implements View.OnClickListener {
    RelativeLayout lay_help_adddevice, lay_help_charging, lay_help_ble, lay_help_loc, lay_help_search;
    LinearLayout lay_adddevice;
    TextView add_device_text,bettary_text, bluetooth_text, loc_text, help_search_text,loc_bott_text, bettary_bott_text, bluetooth_bott_text, battery_nxt_btn, loc_cancel, loc_ok;
    ImageView  help_serch_icon,sett_img,help_battery_back, help_bluetooth_back;
    Typeface typeface;
    public SavedPreferences session;
    LocationManager manager;
    Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpscreen);
        session = new SavedPreferences(getApplicationContext());

        setupUI();
        lay_adddevice.setOnClickListener(this);
        battery_nxt_btn.setOnClickListener(this);
        loc_ok.setOnClickListener(this);
        loc_cancel.setOnClickListener(this);
        sett_img.setOnClickListener(this);
        help_battery_back.setOnClickListener(this);
        help_bluetooth_back.setOnClickListener(this);
        // Whether the GPS provider is enabled picks the first panel: the location prompt shows
        // only when it is off; otherwise the add-device panel shows at once.
        manager = (LocationManager)getSystemService( LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            lay_help_loc.setVisibility(View.VISIBLE);
        }else {
            lay_help_loc.setVisibility(View.GONE);
            lay_help_adddevice.setVisibility(View.VISIBLE);
        }

        // The handler must be assigned before runnable.run() is called below, because the first
        // run posts through it right away.
        handler = new Handler();
        // Polls every second; once the battery step is passed, waits for Bluetooth to be enabled
        runnable = new Runnable() {
            public void run() {

                Log.v("Click", "run "+ i);
                // i becomes 1 only after battery_nxt_btn is clicked, so until then each tick does
                // nothing but schedule the next one.
                if (i == 1){
                    BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
                    // When Bluetooth is on, the loop ends: the panels are hidden, i goes back to
                    // 0, and pending callbacks are removed. Acceptance is saved, help_str is set
                    // to "1", and ProximityActivity replaces this screen. Because nothing is
                    // re-posted on this branch, polling stops.
                    if (bleAdapter.isEnabled()) {
                        lay_help_ble.setVisibility(View.GONE);
                        lay_help_search.setVisibility(View.GONE);
                        i = 0;
                        handler.removeCallbacks(runnable);
                        session.savePrivacyAceptance("Accept", "Accepted");
                        Intent intent = new Intent();
                        intent.setClassName("com.brarimex.incase", "com.brarimex.incase.proximity.ProximityActivity");
                        session.save_help_bool("help_str", "1");
                        startActivity(intent);
                        finish();
                    }else {
                        // While Bluetooth is off, the search panel stays hidden and the Bluetooth
                        // panel shows. The check repeats every 1000 ms until the user turns
                        // Bluetooth on.
                        lay_help_search.setVisibility(View.GONE);
                        lay_help_ble.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 1000);
                    }
                }else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // This first call runs synchronously in onCreate and starts the loop; with i at 0 it only
        // posts the next tick.
        runnable.run();
    }

    /**
     * i is shared by onClick and the runnable: 0 means the battery step is not done yet, 1 means
     * it is. The Handler is created in onCreate, so both run on the main thread and no locking is
     * needed.
     */
    int i=0;
    boolean bool_var = false;
    /**
     * Must run before onCreate attaches listeners, because every view field stays null until
     * findViewById fills it here.
     */
    private void setupUI() {
        typeface = Typeface.createFromAsset(getAssets(),"fonts/sfns_display.ttf");
        lay_help_adddevice = (RelativeLayout) findViewById(R.id.lay_help_adddevice);
        lay_help_loc = (RelativeLayout) findViewById(R.id.lay_help_loc);
        lay_help_charging = (RelativeLayout) findViewById(R.id.lay_help_battery);
        lay_help_ble = (RelativeLayout) findViewById(R.id.lay_help_ble);
        lay_help_search = (RelativeLayout) findViewById(R.id.lay_help_search);
        lay_adddevice = (LinearLayout) findViewById(R.id.lay_adddevice);
        battery_nxt_btn = (TextView) findViewById(R.id.battery_nxt_btn);
        add_device_text = (TextView)findViewById(R.id.add_device_text);

        bettary_text = (TextView)findViewById(R.id.bettary_text);
        bettary_bott_text = (TextView)findViewById(R.id.bettary_bott_text);

        bluetooth_text = (TextView)findViewById(R.id.bluetooth_text);
        bluetooth_bott_text = (TextView)findViewById(R.id.bluetooth_bott_text);

        help_search_text = (TextView)findViewById(R.id.help_search_text);

        help_serch_icon = (ImageView)findViewById(R.id.help_search_icon);

        loc_text = (TextView)findViewById(R.id.loc_text);
        loc_bott_text = (TextView)findViewById(R.id.loc_bott_text);
        loc_cancel = (TextView)findViewById(R.id.loc_cancel);
        loc_ok = (TextView)findViewById(R.id.loc_ok);
        sett_img = (ImageView)findViewById(R.id.sett_img);

        help_battery_back = (ImageView)findViewById(R.id.help_battery_back);
        help_bluetooth_back = (ImageView)findViewById(R.id.help_bluetooth_back);

        add_device_text.setTypeface(typeface);
        bettary_text.setTypeface(typeface);
        add_device_text.setTypeface(typeface);
        bluetooth_text.setTypeface(typeface);
        bluetooth_bott_text.setTypeface(typeface);

        battery_nxt_btn.setTypeface(typeface);
        loc_text.setTypeface(typeface);
        loc_bott_text.setTypeface(typeface);
        loc_cancel.setTypeface(typeface);
        loc_ok.setTypeface(typeface);
        // The rotation starts at setup, whether or not the search panel is visible yet.
        Animation aniRotateClk = AnimationUtils.loadAnimation(this, R.anim.rotate_round_center_point);
        help_serch_icon.startAnimation(aniRotateClk);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel skips the location step and goes straight to the add-device panel, even
            // though GPS is still off.
            case R.id.loc_cancel:
                lay_help_adddevice.setVisibility(View.VISIBLE);
                lay_help_loc.setVisibility(View.GONE);
                break;
            // OK hands off to the permission or settings path. The panels change only when
            // onRequestPermissionsResult or onActivityResult comes back.
            case R.id.loc_ok:
                buildAlertMessageNoGps();
                break;
            case R.id.sett_img:
                Intent intent = new Intent(this, DammySettings.class);
                startActivity(intent);
                break;
            // Tapping add-device moves the flow on one step, to the charging panel.
            case R.id.lay_adddevice:
                lay_help_adddevice.setVisibility(View.GONE);
                lay_help_charging.setVisibility(View.VISIBLE);
                break;
            // Leaving from the battery panel skips the Bluetooth check. Acceptance is still saved,
            // but help_str is "0" instead of the "1" that the polling path writes.
            case R.id.help_battery_back:
                session.savePrivacyAceptance("Accept", "Accepted");
                Intent intent_ = new Intent();
                intent_.setClassName("com.brarimex.incase", "com.brarimex.incase.proximity.ProximityActivity");
                session.save_help_bool("help_str", "0");
                startActivity(intent_);
                finish();
                break;
            // With both panels hidden and i set to 1, the next tick, at most about a second later,
            // either shows the Bluetooth panel or goes on to ProximityActivity.
            case R.id.battery_nxt_btn:
                lay_help_adddevice.setVisibility(View.GONE);
                lay_help_charging.setVisibility(View.GONE);
                i = 1;
                break;
            // Same exit as the battery back button: help_str is "0" and ProximityActivity opens
            // without waiting for Bluetooth.
            case R.id.help_bluetooth_back:
                session.savePrivacyAceptance("Accept", "Accepted");
                Intent intent_2 = new Intent();
                intent_2.setClassName("com.brarimex.incase", "com.brarimex.incase.proximity.ProximityActivity");
                session.save_help_bool("help_str", "0");
                startActivity(intent_2);
                finish();
                break;
            default:
                break;
        }
    }

    Handler handler;
    Runnable runnable;
    @Override
    protected void onDestroy() {
        try {
            if (handler != null){
                handler.removeCallbacks(runnable);
            }

        }catch (Exception ex){

        }
        super.onDestroy();
    }

    private void buildAlertMessageNoGps() {
        // On API 23 and later, the dialog appears only when coarse location has not been granted.
        // Otherwise, and below 23, the system location settings open directly with request code 1002.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle("Location Permission");
            build.setMessage("The app needs location permissions. Please grant this permission to continue using the features of the app.");
            build.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Request code 1001 is the one onRequestPermissionsResult matches to
                    // handle the answer.
                    requestPermissions(
                            new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1001);

                }
            });
            build.setNegativeButton(android.R.string.no, null);
            build.show();
        }else{
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001:
                // An empty result array is handled like a denial. Either case falls back to the
                // location settings screen with code 1002, so the user can still turn location on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("", "coarse location permission granted");
                    lay_help_adddevice.setVisibility(View.VISIBLE);
                    lay_help_loc.setVisibility(View.GONE);

                } else {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1002);
                }
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Click", "onActivity "+ requestCode+" "+resultCode);
        // For request 1002, resultCode is ignored and the GPS provider is checked again. If it is
        // still off, a toast appears and the location panel stays up so the user can try again.
        if (requestCode == 1002){
            if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
               Toast.makeText(getApplicationContext(), "Location Not Turned ON Please try again.", Toast.LENGTH_SHORT).show();
            }else {
                lay_help_adddevice.setVisibility(View.VISIBLE);
                lay_help_loc.setVisibility(View.GONE);
            }
        }
    }
}
