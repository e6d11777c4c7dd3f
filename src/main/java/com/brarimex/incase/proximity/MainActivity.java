/*
 * Drives the screen for one connected Bluetooth tracker: it shows the tracker's name, battery
 * level, firmware version and map location, and lets the user rename it, set or change its
 * six-digit passcode, ring it, share the passcode and remove it. Device traffic arrives as
 * broadcasts handled by mGattUpdateReceiver, whose data branch parses space-separated hex text and
 * drives the passcode, rename and version UI, while outgoing commands are built as checksummed
 * byte packets by editName and trackerSetPasscode and sent through the shared
 * ProximityActivity.binder_copy. onCreate restores up to five stored disconnect locations from the
 * LOC preferences, starts a ten-tick connection timeout on handle1 and binds every view through
 * initViews, which registers the receiver only after the views it updates exist. Much state is
 * shared through static fields (dialogs, toggles, map, passcode, location lists) that onDestroy
 * clears only while this instance still owns them.
 */
package com.brarimex.incase.proximity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.brarimex.incase.R;
import com.brarimex.incase.arcprogress.ArcProgress;
import com.brarimex.incase.incase.DBHelper;
import com.brarimex.incase.incase.GPSTracker;
import com.brarimex.incase.incase.LoginActivity;
import com.brarimex.incase.incase.PrivacyPolicy;
import com.brarimex.incase.incase.SavedPreferences;
import com.brarimex.incase.profile.multiconnect.BleMulticonnectProfileService;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for a single tracker identified by the name, address and UUID in its launching Intent; it
 * also receives the asynchronous map callback from the SupportMapFragment with id map.
 */
public class MainActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Keys for the launching Intent's extras; the device name extra is trimmed as soon as it is
     * read, so an Intent without it throws before the screen is built.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_UUID = "DEVICE_UUID";
    /**
     * A list id of 2 switches several flows: the close button finishes at once, the description
     * panel is forced visible, and a passcode received from the device is compared with the stored
     * one instead of being typed in.
     */
    public static final String EXTRAS_LIST_ID = "LIST_ID";

    // Provides the fragments for each of the sections.
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Filled in onCreate by deserialising the JSON text in the mService extra with Gson; the
     * device commands sent by this class go through ProximityActivity.binder_copy instead.
     */
    ProximityService.ProximityBinder mService;
    private String char_write;
    /**
     * Request code for the Bluetooth settings screen opened by askForBluetoothPermission;
     * onActivityResult finishes the activity when this request comes back cancelled.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private static final String TAG = MainActivity.class.getSimpleName();
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    int counter = 0;

    /**
     * context holds the application context until DummySectionFragment.onCreateView replaces it
     * with its activity, and is used for GPSTracker and input-method lookups; context1 records
     * which instance owns the shared statics so onDestroy only clears its own.
     */
    public static Context context, context1;
    /**
     * Non-cancelable connecting dialog shown in onCreate; discovering services dismisses it, and
     * updateRunner replaces it with the timeout dialog if it is still up after ten ticks.
     */
    public static ProgressDialog progress;
    public static int current_page = 1;
    private static int hascharac = 0;
    /**
     * Passcode last read from or sent to the device: set from the passcode reply, set by
     * trackerSetPasscode, compared with typed codes, placed in both share messages and saved under
     * the device address.
     */
    public static String passcode_temp;
    private static Fragment fragment;

    /**
     * Broadcast action for the alarm; its Alarm extra equal to Start (ignoring case) starts the
     * alarm sound and dialog, any other non-null value stops it.
     */
    public static final String ACTION_GATT_ALARM = "com.example.bluetooth.le.ACTION_GATT_ALARM";
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Overlay that stays up until the passcode reply arrives; while it or either PIN layout is
     * visible, and the list id is not 2, a disconnect shows the connection-failure dialog instead
     * of create_alert.
     */
    public static RelativeLayout lay_full_dialog;
    RelativeLayout lay_enterpin_tracker, lay_setpin_tracker;
    ImageView close, tracker_pairing_icon, findme, share_tracker;
    Button remove_device;

    private String mDeviceName;
    private String mDeviceAddress;
    private String mDeviceUuid;
    private int list_id = 0;
    /**
     * Assigned only by DummySectionFragment.onMapReady; markers and camera moves are drawn on
     * googleMap, not on this field.
     */
    private static GoogleMap mMap;


    private DBHelper dbHelper;

    public TextView enter_no;

    EditText pin_star, sett_pin;

    //Settings Layout
    LinearLayout lay_desc, lay_setting, lay_privacy;
    ImageView sett_back, settings, btn_clear;
    EditText sett_name;
    EditText enter_et1, enter_et2, enter_et3, enter_et4, enter_et5, enter_et6;
    public TextView no;
    TextView devicename, settings_title,
        edit_name_title, version, app_version, device_name, privacy, battery,
        battery_title, notification_text, last_address, reserve_title;
    ArcProgress arcProgress;
    Typeface font_sfsu_display, font_sfsu_bold;
    /**
     * Static so the alert methods can read them; their checked state is restored from the session
     * in initViews and each change is saved back under the device address.
     */
    public static ToggleButton togg_distance, togg_reserve_power;

    RelativeLayout dialog_mask, bottom_l2;
    EditText et1, et2, et3, et4, et5, et6;
    /**
     * Last reverse-geocoded address text, shown in last_address and refilled by getLocationAddress
     * on each battery reading.
     */
    public static String str_address = "";
    /**
     * Set to true each time alertBoxForBatteryLow shows its dialog.
     */
    public static boolean bool_batterynotofy = false;
    TextView loading_txt, date_str;
    /**
     * True from onStop until the next onResume; while true, disconnect and battery alerts are
     * posted as notifications instead of in-app dialogs.
     */
    public static boolean isPause = false;
    ImageView view_back;

    TextView share_email, share_message;
    Button share_cancel;

    AlertDialog alerttapDialog;
    AlertDialog.Builder tapDialogbuilder;
    MediaPlayer mp_alarm, mplayer_alert;
    /**
     * Guards the disconnect dialog in create_alert so several disconnect broadcasts show it only
     * once; its OK button resets it.
     */
    private boolean is_showing = false;

    //Maps
    static GoogleMap googleMap;
    private ViewGroup content1, content2;
    TextView left;
    /**
     * History cursor for the map slider: 1 means the live position is shown, and a value n above 1
     * means list index size - (n - 1) is shown. With three stored points, values 2, 3 and 4 show
     * indices 2, 1 and 0, newest first.
     */
    public static int map_slide_value = 1;
    /**
     * Ticks counted by updateRunner; reset to 0 in onCreate and again when it passes 9.
     */
    public static int timer_val = 0;
    TextView right;
    /**
     * Height in pixels of the share sheet bottom_l2, measured once after its first layout;
     * slideUpDown shifts the sheet by a quarter of it.
     */
    private int screenHeight2 = 0;
    /**
     * Whether the share sheet is open; each slideUpDown call flips it.
     */
    private boolean isOpen2 = false;
    /**
     * Lets only one name-length warning be open at a time: cleared when the warning is shown and
     * set again by its OK button, so repeated overflow keystrokes do not stack dialogs.
     */
    private boolean editextlength = true;
    /**
     * Turns false when the device's rename reply carries 00 in token 3; the next create_alert then
     * shows the rename-success text and sets it back to true.
     */
    private boolean bool_rename = true;

    /**
     * Parallel lists of stored disconnect locations for this device, one entry per index across
     * all three; higher indices are newer. Loaded in onCreate from the address-prefixed lat, long
     * and date keys numbered from 0.
     */
    static ArrayList<Double> lat_array, lang_array;
    static ArrayList<String> date_array;
    /**
     * LOC preferences file shared by every tracker; each key starts with the device address, so
     * each tracker keeps its own history count, entries and last position.
     */
    private SharedPreferences loc_preference;
    private String PREFS_LOC = "LOC";
    /**
     * Time the views were built, formatted like the stored history dates; shown under the map
     * whenever the live position is displayed.
     */
    String date_current = "";
    public MainActivity() {

    }

    /**
     * Reads the device identity from the Intent, restores the stored location history, shows the
     * connecting dialog, starts the timeout poll, binds the views, requests the map, centres on
     * the current GPS position and builds the alarm dialog. updateRunner is posted before
     * dialog_timeout is assigned further down; this works because the Handler runs it only after
     * onCreate returns on the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_tracker);

        Intent intent = getIntent();
        mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME).trim();
        mDeviceAddress = getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);
        mDeviceUuid = getIntent().getStringExtra(EXTRAS_DEVICE_UUID);
        list_id = getIntent().getIntExtra(EXTRAS_LIST_ID, 0);
        final String stringExtra = intent.getStringExtra("mService");

        // mBluetoothAdapter gates most buttons on this screen: with Bluetooth off they open the
        // enable-Bluetooth prompt instead of acting.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        Gson gson = new Gson();
        // The binder is rebuilt from the JSON string passed in the mService extra.
        mService = gson.fromJson(stringExtra, ProximityService.ProximityBinder.class);

        dbHelper = new DBHelper(this);

        // New lists are assigned to the static fields so entries from a tracker opened earlier are
        // not mixed into this device's history.
        lat_array = new ArrayList<Double>();
        date_array = new ArrayList<String>();
        date_array.clear();
        lat_array.clear();
        lang_array = new ArrayList<Double>();
        lang_array.clear();
        // Every opening starts the slider on the live position.
        map_slide_value = 1;
        try {
            loc_preference = this.getSharedPreferences(PREFS_LOC, Context.MODE_PRIVATE);
            // arry_size holds how many history entries exist for this address; 0 leaves the lists
            // empty. An absent entry reads as 0, while a non-numeric one throws and the catch
            // below ends loading, keeping the entries added before it.
            int size = loc_preference.getInt(mDeviceAddress+"arry_size",0);
            if(size > 0){
                for(int i=0; i<size; i++) {
                    double lat_val = Double.parseDouble(loc_preference.getString(mDeviceAddress + "lat" + i, "0"));
                    double lang_val = Double.parseDouble(loc_preference.getString(mDeviceAddress + "long" + i, "0"));
                    String date_val = loc_preference.getString(mDeviceAddress + "date" + i, "0");


                    lat_array.add(lat_val);
                    lang_array.add(lang_val);
                    date_array.add(date_val);
                    Log.v("Click", "lat "+ Double.parseDouble(loc_preference.getString(mDeviceAddress + "lat" + i, "0")));
                }
            }
            Log.v("Click", "Address size "+size);
        }catch (Exception e1){}

        // Fonts are loaded before initViews, which applies font_sfsu_display to most labels; the
        // change-passcode dialog uses it too.
        font_sfsu_display = Typeface.createFromAsset(getAssets(), "fonts/sfns_display.ttf");
        font_sfsu_bold = Typeface.createFromAsset(getAssets(), "fonts/sfns_display_bold.ttf");
        context = getApplicationContext();
        context1 = this;

        progress = new ProgressDialog(this);
        // Not cancelable, so the connecting dialog stays until services are discovered or the
        // timeout replaces it.
        progress.setCancelable(false);
        progress.setMessage("Connecting...");
        try {
            if (progress != null) {
                progress.show();
            }
        } catch (Exception e) {

        }

        timer_val = 0;
        // First tick after 100 ms, then updateRunner reposts itself every second; the tenth tick
        // comes about 9.1 seconds after launch, when the timeout dialog appears if the connecting
        // dialog is still showing.
        handle1.postDelayed(updateRunner, 100);

        // Setup Fragments
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Must run before anything below touches devicename, last_address, right or the settings
        // fields, which stay null until bound there.
        initViews();

        // Maps Setup
        try {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // getMapAsync later calls onMapReady on this activity, which sets googleMap; until
            // then handleNewLocation draws nothing.
            supportMapFragment.getMapAsync(this);
        } catch (Exception e4) {

        }
        // The arrow into the stored history is shown only when at least one location is stored for
        // this address.
        int size = loc_preference.getInt(mDeviceAddress+"arry_size",0);
        if(size > 0){
            right.setVisibility(View.VISIBLE);
        }
        // Updating Current Location
        try {
            // Redraws only when googleMap is already set; getLocationAddress still fills
            // last_address from the GPS position either way.
            if (googleMap != null)
                googleMap.clear();
            GPSTracker gps = new GPSTracker(context);
            double lat = gps.getLatitude();
            double lng = gps.getLongitude();
            Log.v("Click", lat + "Location " + lng);
            getLocationAddress(lat, lng);
            handleNewLocation(lat, lng);
        } catch (Exception e5) {
            Log.v("Click", "Exception in getting location");
        }

        try {
            Log.v("Click", "List Id value: " + list_id);
            // The session's COUNT value must parse as an integer; otherwise the catch below skips
            // the rest of this block, including filling the name labels and the list id 2 layout
            // switch.
            String str1 = ProximityActivity.session.loadSavedPreferencescount("COUNT");
            int count_dev = Integer.parseInt(str1);


            for (int i = 0; i < count_dev; i++) {
                String str2 = ProximityActivity.session.loadSavedPreferences("DEVICEADDRESS_" + (i + 1));

            }

            devicename.setText(mDeviceName);
            device_name.setText(mDeviceName);
            last_address.setText(str_address);
            sett_name.setText(mDeviceName);
            // Puts the cursor after the last character of the restored name.
            sett_name.setSelection(mDeviceName.length());
            // With list id 2 the description panel is shown, the settings panel hidden and the
            // keyboard closed.
            if (list_id == 2) {
                try {
                    hideKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lay_desc.setVisibility(View.VISIBLE);
                lay_setting.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }

        lay_setpin_tracker = (RelativeLayout) findViewById(R.id.lay_setpin_tracker);
        lay_enterpin_tracker = (RelativeLayout) findViewById(R.id.lay_enterpin_tracker);



        // Assigned before updateRunner first runs, since that Runnable only runs after onCreate
        // returns.
        dialog_timeout = new CustomDialogForTimeout(this);
        dialog_timeout.setCancelable(false);

        tapDialogbuilder = new AlertDialog.Builder(this);
        // Alarm dialog built once and reused by openAlertForTap; YES pauses the alarm player when
        // it is playing and otherwise dismisses, and AlertDialog buttons close the dialog after
        // their handler runs.
        tapDialogbuilder.setTitle(mDeviceName.trim() + " alarm activated")
                .setMessage("Do you want to turn it off?")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.v("TAG", "finish 4");
                        if (mp_alarm != null && mp_alarm.isPlaying()){
                            mp_alarm.pause();
                        }else {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                });

        alerttapDialog = tapDialogbuilder.create();
    }

    /**
     * Replaces everything on googleMap with one non-draggable marker at the given point and zooms
     * the camera to level 18 on it; does nothing while the map is not ready. Static so the
     * fragment callback and the slider listeners can use it.
     */
    private static void handleNewLocation(double latitude, double longitude) {
        if (googleMap != null) {
            Log.v("Click", latitude + " handleNewLocation " + longitude);
            LatLng latLng = new LatLng(latitude, longitude);
            final MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .draggable(false);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
            googleMap.clear();
            googleMap.addMarker(options);

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(18f));

        }
    }

    /**
     * Reverse-geocodes one result for the coordinates into str_address and last_address. The first
     * address line wins when present, with a full stop added; otherwise the text is built from
     * locality, admin area, country and postal code, any of which may print as null. An empty
     * result list or a geocoder failure lands in the catch, which blanks the label.
     */
    private void getLocationAddress(double Latitude, double Longitude) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {

            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);

            String add = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();
            String knownName = addresses.get(0).getFeatureName();

            if (add != null) {
                str_address = add + ".";
            } else {
                str_address = city + ", " + state + "," + country + ", " + postalCode + ".";
            }

            Log.v("Click", "Location " + str_address);
            last_address.setText(str_address);
        } catch (Exception e) {
            last_address.setText("");
            e.printStackTrace();

        }
    }

    /**
     * Binds every view, applies fonts and sizes, wires both PIN layouts, attaches all listeners,
     * restores the two alert toggles and finally registers the receiver. Registering last means no
     * broadcast reaches mGattUpdateReceiver before the views it updates are bound.
     */
    private void initViews() {

        lay_full_dialog = (RelativeLayout) findViewById(R.id.lay_full_dialog);
        close = (ImageView) findViewById(R.id.close);
        // tracker_pairing_icon
        tracker_pairing_icon = (ImageView) findViewById(R.id.tracker_pairing_icon);
        // The pairing icon keeps rotating from the moment the views are bound.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_round_center_point);
        tracker_pairing_icon.startAnimation(animation);
        remove_device = (Button) findViewById(R.id.remove_device);

        //Setting Layout

        sett_back = (ImageView) findViewById(R.id.setting_back);
        view_back = (ImageView) findViewById(R.id.view_back);

        lay_desc = (LinearLayout) findViewById(R.id.lay_description);
        lay_setting = (LinearLayout) findViewById(R.id.lay_settings);
        lay_privacy = (LinearLayout) findViewById(R.id.lay_privacy);
        settings_title = (TextView) findViewById(R.id.settings_title);
        edit_name_title = (TextView) findViewById(R.id.edit_name_title);
        devicename = (TextView) findViewById(R.id.devicename);
        device_name = (TextView) findViewById(R.id.device_name);
        last_address = (TextView) findViewById(R.id.last_address);

        settings = (ImageView) findViewById(R.id.settings);
        version = (TextView) findViewById(R.id.version);
        app_version = (TextView) findViewById(R.id.app_version);
        privacy = (TextView) findViewById(R.id.privacy);
        battery = (TextView) findViewById(R.id.battery);
        arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
        arcProgress.setProgress(0);
        battery_title = (TextView) findViewById(R.id.battery_title);
        notification_text = (TextView) findViewById(R.id.notification_text);
        reserve_title = (TextView) findViewById(R.id.reserve_title);
        sett_name = (EditText) findViewById(R.id.sett_name);
        btn_clear = (ImageView) findViewById(R.id.btn_clear);
        findme = (ImageView) findViewById(R.id.findme);
        togg_reserve_power = (ToggleButton) findViewById(R.id.togg_reserve_power);
        togg_distance = (ToggleButton) findViewById(R.id.togg_distance);

        TextView low_power_suubtext = (TextView) findViewById(R.id.low_power_suubtext);
        TextView dist_alert_text = (TextView) findViewById(R.id.dist_alert_text);
        TextView distance_title = (TextView) findViewById(R.id.distance_title);


        TextView loc_header = (TextView) findViewById(R.id.loc_header);
        loading_txt = (TextView) findViewById(R.id.loading_txt);
        loading_txt.setTypeface(font_sfsu_display);
        loc_header.setTypeface(font_sfsu_display);
        loc_header.setTextSize(14);
        devicename.setTypeface(font_sfsu_display);
        devicename.setTextSize(20);
        distance_title.setTypeface(font_sfsu_display);
        distance_title.setTextSize(16);
        low_power_suubtext.setTypeface(font_sfsu_display);
        dist_alert_text.setTypeface(font_sfsu_display);
        dist_alert_text.setTextSize(12);
        settings_title.setTypeface(font_sfsu_display);
        settings_title.setTextSize(20);
        edit_name_title.setTypeface(font_sfsu_display);
        edit_name_title.setTextSize(16);
        devicename.setTypeface(font_sfsu_display);
        device_name.setTypeface(font_sfsu_display);
        last_address.setTypeface(font_sfsu_display);
        last_address.setTextSize(12);
        version.setTypeface(font_sfsu_display);
        app_version.setTypeface(font_sfsu_display);
        privacy.setTypeface(font_sfsu_display);
        sett_name.setTypeface(font_sfsu_display);
        sett_name.setTextSize(16);
        notification_text.setTypeface(font_sfsu_display);
        notification_text.setTextSize(14);
        reserve_title.setTypeface(font_sfsu_display);
        reserve_title.setTextSize(16);

        sett_pin = (EditText) findViewById(R.id.sett_pin);
        sett_pin.setTypeface(font_sfsu_display);
        sett_pin.setTextSize(16);
        pin_star = (EditText) findViewById(R.id.pin_star);
        pin_star.setTypeface(font_sfsu_display);
        pin_star.setTextSize(16);

        share_tracker = (ImageView) findViewById(R.id.share_tracker);

        //Maps Popup
        content2 = (ViewGroup) findViewById(R.id.content2);
        content1 = (ViewGroup) findViewById(R.id.content);

        bottom_l2 = (RelativeLayout) findViewById(R.id.bottom_l2);
        dialog_mask = (RelativeLayout) findViewById(R.id.dialog_mask);
        share_email = (TextView) findViewById(R.id.share_email);
        share_message = (TextView) findViewById(R.id.share_message);
        share_cancel = (Button) findViewById(R.id.share_cancel);

        //Maps Slider
        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        date_str = (TextView) findViewById(R.id.date_str);
        date_str.setTypeface(font_sfsu_display);
        date_str.setTextSize(12);

        // Uses the default locale and the same pattern as the dates stored with each history
        // entry, so live and stored labels look alike.
        DateFormat df = new SimpleDateFormat("MMMM dd, yyyy | hh:mm a");
        Date dateobj = new Date();
        date_current = df.format(dateobj);
        date_str.setText(date_current);

        //Underline
        privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both PIN layouts get their boxes and listeners before the receiver is registered, since
        // the passcode reply focuses et1 or enter_et1.
        setpin_setupUi();
        enterpin_setupUi();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // List id 2 closes at once; otherwise a confirmation dialog asks first.
                if (list_id == 2) {
                    finish();
                } else {
                    alertBoxForClose(getResources().getString(R.string.alertfor_close));
                }
            }
        });
        // Removal needs Bluetooth on and at least one stored device for the logged-in email from
        // LoginActivity's preferences. After confirmation the row id is looked up by this
        // tracker's UUID and deleted; a lookup that cannot be parsed, or any other failure, shows
        // the removal-failed dialog, and success shows a dialog whose OK finishes the activity.
        remove_device.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBluetoothAdapter.isEnabled()) {
                    if (dbHelper != null) {
                        SharedPreferences pref1 = getApplicationContext().getSharedPreferences(LoginActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
                        String email_txt = pref1.getString("email", "");

                        ArrayList<ArrayList<String>> allarrays = new ArrayList<ArrayList<String>>();
                        allarrays = dbHelper.getDevicesForEmail(email_txt);
                        if (allarrays.size() > 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.setMessage(getResources().getString(R.string.device_delete)).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int ids) {

                                            try {
                                                String id = dbHelper.getid(mDeviceUuid);

                                                dbHelper.deleteContact(Integer.parseInt(id));
                                                simpleAlertforRemoveDevice();
                                            } catch (Exception e) {
                                                showAlertForDeleteFailed("Error Removing Device", "There was a problem removing the device from memory. Please try again.");
                                            }
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            showAlertForDeleteFailed("Error Removing Device", "There was a problem removing the device from memory. Please try again.");
                        }
                    } else {
                        showAlertForDeleteFailed("Error Removing Device", "There was a problem removing the device from memory. Please try again.");
                    }
                } else {
                    askForBluetoothPermission();
                }
            }
        });

        // Steps one entry back in history. The entry at k - map_slide_value is drawn in
        // onAnimationEnd, so the map changes after the slide; the cursor then grows and the arrow
        // hides once all stored entries have been shown. Example: with k = 2, cursor 1 shows index
        // 1, cursor 2 shows index 0 and the cursor becomes 3, which is above k, so right hides.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                // k is read at click time; the disconnect handler writes only to preferences and
                // leaves these lists alone, so k matches the count loaded in onCreate.
                final int k = lat_array.size();

                if (k >= map_slide_value) {
                    Animation RightSwipe = AnimationUtils.loadAnimation(MainActivity.this, R.anim.left_slide_map);
                    content1.startAnimation(RightSwipe);
                    RightSwipe.setAnimationListener(new Animation.AnimationListener() {
                                                                      public void onAnimationStart(Animation animation) {
                                                                          Log.v("Click", "Anim Start");
                                                                      }
                                                                      public void onAnimationEnd(Animation animation) {
                                                                          handleNewLocation(lat_array.get(k - map_slide_value), lang_array.get(k - map_slide_value));
                                                                          date_str.setText("" + date_array.get(k - map_slide_value));
                                                                          map_slide_value++;
                                                                          if(map_slide_value > k){
                                                                              right.setVisibility(View.GONE);
                                                                          }
                                                                          Log.v("Click", k + " k Right map " + map_slide_value);
                                                                      }
                                                                      public void onAnimationRepeat(Animation animation) {
                                                                          Log.v("Click", "Anim onAnimationRepeat");
                                                                      }
                                                                  });


                }
                // Shown after every click on right, whether or not a step was taken.
                left.setVisibility(View.VISIBLE);
                date_str.setVisibility(View.VISIBLE);
            }
        });

        // Steps one entry forward toward the present. At cursor 2, where the newest stored entry
        // is shown, it returns to the live position and the cursor goes back to 1; otherwise it
        // shows index k - (cursor - 2) and decrements. Example with k = 3 and cursor 4 (index 0
        // shown): left shows index 1 and leaves cursor 3. An index outside the lists is caught and
        // only logged.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final int k = lat_array.size();

                // The GPS position is read before the animation starts, so returning to the live
                // view uses the position at the moment of the click.
                GPSTracker gps = new GPSTracker(context);
                final double lat = gps.getLatitude();
                final double lng = gps.getLongitude();
                Animation RightSwipe = AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_slide_map);
                content1.startAnimation(RightSwipe);
                RightSwipe.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {

                        if (map_slide_value -2 == 0){
                            // Back at the newest entry: show the current location
                            map_slide_value--;
                            left.setVisibility(View.GONE);
                            date_str.setText(""+date_current);
                            right.setVisibility(View.VISIBLE);
                                try {
                                    Log.v("Click", lat + "Location " + lng);
                                    handleNewLocation(lat, lng);
                                } catch (Exception e5) {
                                    Log.v("Click", "Exception in getting location");
                                }

                        }else {
                            try {
                                handleNewLocation(lat_array.get(k - (map_slide_value - 2)), lang_array.get(k - (map_slide_value - 2)));
                                date_str.setText("" + date_array.get(k - (map_slide_value - 2)));
                                map_slide_value--;
                                right.setVisibility(View.VISIBLE);
                            }catch (Exception e){
                                Log.v("Click", "Exception in getting location");
                            }
                        }
                        Log.v("Click", k + " k left map " + map_slide_value);
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Runs at click time, ahead of the animation end, so the date text and the left
                // arrow change immediately when heading back to the live position.
                if (map_slide_value -2 == 0){
                    date_str.setText(""+date_current);
                    left.setVisibility(View.GONE);
                }

            }
        });

        //Share Button Device Name Listener
        share_tracker.setOnClickListener(new View.OnClickListener() {
            // The share sheet opens only when the name field has text; otherwise an alert asks for
            // a name and the keyboard is closed.
            public void onClick(View arg0) {

                if (sett_name.getText().toString().length() > 0) {
                    slideUpDown(MainActivity.this);

                } else {
                    show_alert_dialog("Please enter a name for your Luggage Tracker");
                    try {
                        hideKeyboard(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Measures bottom_l2 after its first layout pass and then removes itself, so screenHeight2
        // keeps that first height.
        ViewTreeObserver vto = bottom_l2.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                screenHeight2 = bottom_l2.getHeight();
                Log.v("TAG", "drawer.getHeight() = " + screenHeight2);
                bottom_l2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Tapping the dimmed mask behind an open share sheet closes the sheet.
        dialog_mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (dialog_mask.getVisibility() == View.VISIBLE) {
                    slideUpDown(MainActivity.this);
                }
            }
        });

        // Builds a plain-text share holding the device name and passcode_temp, limited to the
        // package given in setPackage and offered through a chooser, then closes the sheet. A null
        // device name falls back to a fixed label.
        share_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String name;

                if (mDeviceName != null) {
                    name = mDeviceName;
                } else {
                    name = "Luggage Tracker";
                }

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.setPackage("com.google.android.gm");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Incase Smart " + name + " Passcode");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I would like to share my Incase Smart " + name + " Passcode with you. Please download the Incase Smart app below and enter the following Passcode When prompted for a Passcode " + passcode_temp + ".");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                slideUpDown(MainActivity.this);
            }
        });

        // Opens the SMS composer through ACTION_VIEW with the mms-sms type and the same text in
        // the sms_body extra, then closes the sheet.
        share_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                String name;

                if (mDeviceName != null) {
                    name = mDeviceName;
                } else {
                    name = "Luggage Tracker";
                }

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", "I would like to share my Incase Smart " + name + " Passcode with you. Please download the Incase Smart app below and enter the following Passcode When prompted for a Passcode " + passcode_temp + ".");
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
                slideUpDown(MainActivity.this);
            }
        });

        share_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                slideUpDown(MainActivity.this);
            }
        });

        // Leaving for the privacy screen also hides the name cursor and clear button, as when name
        // editing ends.
        privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                sett_name.setCursorVisible(false);
                btn_clear.setVisibility(View.GONE);
                Intent i = new Intent(MainActivity.this, PrivacyPolicy.class);
                startActivity(i);
            }
        });

       // The passcode field and the masked indicator both open the change-passcode dialog, and
       // only while Bluetooth is on.
       sett_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBluetoothAdapter.isEnabled()) {
                    CustomDialogSetPassCode cdd = new CustomDialogSetPassCode(MainActivity.this);
                    cdd.show();
                } else {
                    askForBluetoothPermission();
                }
            }
        });

        pin_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBluetoothAdapter.isEnabled()) {
                    CustomDialogSetPassCode cdd = new CustomDialogSetPassCode(MainActivity.this);
                    cdd.show();
                } else {
                    askForBluetoothPermission();
                }
            }
        });

        // Leaving settings: a non-empty name that differs from the current one, ignoring case, is
        // sent to the device with editName and then stored in mDeviceName, the database and both
        // labels; an unchanged name just slides back; an empty name keeps the panel open with a
        // Name Required alert. Example: current Bag and typed bag count as unchanged.
        // onBackPressed applies the same rules.
        sett_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(mBluetoothAdapter.isEnabled()) {
                    sett_name.setCursorVisible(false);
                    btn_clear.setVisibility(View.GONE);
                    final String new_name = sett_name.getText().toString().trim();
                    Log.v("Click", "new " + new_name + "device " + mDeviceName);
                    if (new_name != null && new_name.length() >= 1 && !mDeviceName.trim().equalsIgnoreCase(new_name.trim())) {
                        try {
                            hideKeyboard(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lay_setting.setVisibility(View.INVISIBLE);
                        lay_desc.setVisibility(View.VISIBLE);
                        Animation RightSwipe = AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_slide);
                        lay_setting.startAnimation(RightSwipe);



                        // The rename packet goes out before the local name changes; the device's
                        // reply then decides the message the next disconnect shows.
                        editName(new_name.trim());
                        mDeviceName = new_name.trim();
                        dbHelper.updateName(mDeviceUuid, new_name.trim());
                        device_name.setText(new_name.trim());
                        devicename.setText(new_name.trim());
                    } else if (mDeviceName.trim().equalsIgnoreCase(new_name.trim())) {
                        try {
                            hideKeyboard(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lay_setting.setVisibility(View.INVISIBLE);
                        lay_desc.setVisibility(View.VISIBLE);
                        Animation RightSwipe = AnimationUtils.loadAnimation(MainActivity.this, R.anim.right_slide);
                        lay_setting.startAnimation(RightSwipe);
                    } else{
                        sett_name.setCursorVisible(true);
                        btn_clear.setVisibility(View.GONE);
                        show_alert_dialog("Name Required", "Please enter a name for your Luggage Tracker");
                    }
                }else{
                    askForBluetoothPermission();
                }
            }
        });

        // Saves the current GPS position under address+lat and address+long, keys separate from
        // the numbered history entries, then closes the screen.
        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mBluetoothAdapter.isEnabled()) {
                    GPSTracker gps = new GPSTracker(context);
                    double lat = gps.getLatitude();
                    double lng = gps.getLongitude();
                    Log.v("Click", lat + "Location " + lng);
                    Log.v("Click", mDeviceAddress + "lat");
                    SharedPreferences.Editor e = loc_preference.edit();
                    e.putString(mDeviceAddress + "lat", "" + lat);
                    e.putString(mDeviceAddress + "long", "" + lng);
                    e.commit();
                    finish();
                }else{
                    askForBluetoothPermission();
                }
            }
        });

        // Slides the settings panel in; lay_desc is hidden only when the animation ends, so it
        // stays visible underneath during the slide.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(mBluetoothAdapter.isEnabled()) {
                    // Narrow padding while not editing; the touch listener widens the right
                    // padding to make room for the clear button.
                    sett_name.setPadding(10,0,0,0);
                    lay_setting.setVisibility(View.VISIBLE);
                    Animation LeftSwipe = AnimationUtils.loadAnimation(MainActivity.this, R.anim.left_slide);
                    lay_setting.startAnimation(LeftSwipe);
                    LeftSwipe.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lay_desc.setVisibility(View.GONE);
                        }
                    });
                }else{
                    askForBluetoothPermission();
                }
            }
        });

        // Keeps the name to at most 16 characters, the number of name bytes editName sends. A 17th
        // character is removed by cutting the final character, and that setText re-enters this
        // watcher with the shorter text; a lone space is cleared. Otherwise the cursor is moved to
        // the end.
        sett_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = sett_name.getText().toString();

                if (str.equalsIgnoreCase(" ")) {
                    sett_name.setText("");
                }
                if (str.length() > 16) {

                    sett_name.setText(str.substring(0, str.length() - 1));

                    if(editextlength) {
                        editextlength = false;
                        alertBox(getResources().getString(R.string.edittextLength)); // pops up alert
                    }
                } else if (sett_name.getText().toString().length() > 0) {
                    sett_name.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("ABCD", "beforeTextChanged " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Returns false so the EditText still handles the touch and places its cursor; the extra
        // right padding keeps the text clear of btn_clear.
        sett_name.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mBluetoothAdapter.isEnabled()) {
                    sett_name.setCursorVisible(true);
                    btn_clear.setVisibility(View.VISIBLE);
                    sett_name.setPadding(10, 0, 110, 0);
                }else{
                    askForBluetoothPermission();
                }
                return false;
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sett_name.setText("");
            }
        });

        // Toggles the immediate alert on ProximityActivity.device_connected through binder_copy;
        // nothing is sent when either is null, and any exception is swallowed.
        findme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mBluetoothAdapter.isEnabled()) {
                    try {
                        Gson gson = new Gson();
                        String json = SavedPreferences.preferences1.getString("" + mDeviceAddress, "");
                        BluetoothDevice device_test = gson.fromJson(json, BluetoothDevice.class);

                        if (ProximityActivity.binder_copy != null && ProximityActivity.device_connected != null) {
                            ProximityActivity.binder_copy.toggleImmediateAlert(ProximityActivity.device_connected);
                        }
                    } catch (Exception e) {
                    }
                }else{
                    askForBluetoothPermission();
                }
            }
        });

        // The version label comes from the package manager; on failure it keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            app_version.setText("App Version : " + version);
        } catch (Exception e) {
        }

        // Only the saved text true, ignoring case, turns a toggle on. Both toggles are restored
        // before their listeners are attached below, so restoring does not save the values again.
        if (ProximityActivity.session.loadLinkLoss(mDeviceAddress + "Link").equalsIgnoreCase("true")) {
            togg_distance.setChecked(true);
        }else{
            togg_distance.setChecked(false);
        }

        if (ProximityActivity.session.loadLinkLoss(mDeviceAddress + "Power").equalsIgnoreCase("true")) {
            togg_reserve_power.setChecked(true);
        }else{
            togg_reserve_power.setChecked(false);
        }

        // Each change is saved under the device address as the text true or false; create_alert
        // reads the Link key and create_alertForBattery the Power key.
        togg_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                ProximityActivity.session.saveLinkloss(mDeviceAddress + "Link", arg1 + "");
                Log.v("Lock", "Toggle linkloss: "+arg1);
            }
        });

        togg_reserve_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                ProximityActivity.session.savePowerNotify(mDeviceAddress + "Power", arg1 + "");
                Log.v("Lock", "Toggle power: "+arg1);
            }
        });
        // Listens for the four actions of makeGattUpdateIntentFilter; onDestroy unregisters it.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Wires the six single-character boxes for typing the passcode already held by the device.
     * Typing moves focus forward box by box, DEL moves it back, and each change in the sixth box
     * joins the six characters and compares them with passcode_temp, ignoring case.
     */
    private void enterpin_setupUi() {
        enter_no = (TextView) findViewById(R.id.enterpin_close);
        enter_et1 = (EditText) findViewById(R.id.enter_et1);
        enter_et2 = (EditText) findViewById(R.id.enter_et2);
        enter_et3 = (EditText) findViewById(R.id.enter_et3);
        enter_et4 = (EditText) findViewById(R.id.enter_et4);
        enter_et5 = (EditText) findViewById(R.id.enter_et5);
        enter_et6 = (EditText) findViewById(R.id.enter_et6);

        TextView txt_data_tracker = (TextView) findViewById(R.id.txt_data_tracker);
        txt_data_tracker.setTypeface(font_sfsu_display);

        // Focusing the first box shows the soft keyboard through the input method service of the
        // static context.
        enter_et1.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                enter_et1.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(enter_et1, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Any box that gains focus becomes focusable and shows its cursor; boxes 2 to 6 react only
        // on gaining focus.
        enter_et2.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    enter_et2.setFocusable(true);
                    enter_et2.setCursorVisible(true);
                }
            }
        });

        enter_et3.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    enter_et3.setFocusable(true);
                    enter_et3.setCursorVisible(true);
                }
            }
        });

        enter_et4.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    enter_et4.setFocusable(true);
                    enter_et4.setCursorVisible(true);
                }
            }
        });
        enter_et5.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    enter_et5.setFocusable(true);
                    enter_et5.setCursorVisible(true);
                }
            }
        });

        enter_et6.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    enter_et6.setFocusable(true);
                    enter_et6.setCursorVisible(true);
                }
            }
        });

        // afterTextChanged also fires for programmatic setText, so clearing this box from code
        // moves focus to the next box as well.
        enter_et1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enter_et2.setFocusable(true);
                enter_et2.setCursorVisible(true);
                enter_et2.requestFocus();
            }
        });
        // Returning false lets the EditText handle the key too. DEL on the first box clears it and
        // keeps focus there.
        enter_et1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et1" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        enter_et1.setText("");
                        enter_et1.requestFocus();
                        enter_et1.setFocusable(true);
                        enter_et1.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        // DEL clears this box and steps back one. setText fires this box's watcher, which moves
        // focus forward, so requestFocus on the previous box has to come after setText to take
        // effect.
        enter_et2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et2" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        enter_et2.setText("");
                        enter_et1.requestFocus();
                        enter_et1.setFocusable(true);
                        enter_et1.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        enter_et3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et3" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        enter_et3.setText("");
                        enter_et2.requestFocus();
                        enter_et2.setFocusable(true);
                        enter_et2.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        enter_et4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et4" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        enter_et4.setText("");
                        enter_et3.requestFocus();
                        enter_et3.setFocusable(true);
                        enter_et3.setCursorVisible(true);
                    }
                }
                return false;
            }
        });
        enter_et5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et5" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        enter_et5.setText("");
                        enter_et4.requestFocus();
                        enter_et4.setFocusable(true);
                        enter_et4.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        enter_et6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et6" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        enter_et6.setText("");
                        enter_et5.requestFocus();
                        enter_et5.setFocusable(true);
                        enter_et5.setCursorVisible(true);
                    }
                }
                return false;
            }
        });


        // Same forward step as the first box; each watcher moves focus to the following box after
        // any change.
        enter_et2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enter_et3.setFocusable(true);

                enter_et3.setCursorVisible(true);
                enter_et3.requestFocus();
            }
        });

        enter_et3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enter_et4.setFocusable(true);
                enter_et4.setCursorVisible(true);

                enter_et4.requestFocus();
            }
        });

        enter_et4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enter_et5.setFocusable(true);
                enter_et5.setCursorVisible(true);

                enter_et5.requestFocus();
            }
        });

        enter_et5.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enter_et6.setFocusable(true);

                enter_et6.setCursorVisible(true);
                enter_et6.requestFocus();
            }
        });

        enter_et6.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Joins the six boxes after trimming each. With six characters the code is checked; a
            // single character in this box with fewer than six in total means an earlier box is
            // empty, so all are cleared and a length warning appears. Example: boxes 1, 2, empty,
            // 4, 5, 6 give 12456, five characters, so the second branch runs.
            @Override
            public void afterTextChanged(Editable s) {
                String pwd = enter_et1.getText().toString().trim() + enter_et2.getText().toString().trim() + enter_et3.getText().toString().trim() + enter_et4.getText().toString().trim() + enter_et5.getText().toString().trim() + enter_et6.getText().toString().trim();

                int cnt1 = pwd.length();
                Log.v("Click", "Passcode entered, length " + cnt1);
                if (cnt1 == 6) {
                    try {
                        // passcode_temp is null until a passcode reply or set has happened; the
                        // catch below then hides the entry layout.
                        if (passcode_temp.equalsIgnoreCase(pwd)) {
                            try {
                                hideKeyboard(MainActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lay_enterpin_tracker.setVisibility(View.GONE);

                            // On a match the device is added to the database for this user unless
                            // its UUID is already there, and pin_star marks the passcode as known.
                            saveDB();
                            pin_star.setVisibility(View.VISIBLE);
                            simpleAlertDialod("Passcode Authentication successful");
                        } else {
                            // Clearing the boxes re-enters each watcher, pushing focus forward,
                            // and clearing the sixth re-enters this watcher with an empty string
                            // that matches neither branch; focus is moved back to the first box
                            // afterwards.
                            enter_et1.setText("");
                            enter_et2.setText("");
                            enter_et3.setText("");
                            enter_et4.setText("");
                            enter_et5.setText("");
                            enter_et6.setText("");

                            enter_et1.requestFocus();
                            enter_et1.setFocusable(true);
                            enter_et1.setCursorVisible(true);


                            // OK on this dialog shows the entry layout again; Cancel leaves it as
                            // it is.
                            simpleAlertWrongPIN();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        lay_enterpin_tracker.setVisibility(View.GONE);
                    }
                }else if (s.length() == 1) {

                    // Same clearing and refocusing as after a wrong code, followed by the
                    // six-digit warning.
                    enter_et1.setText("");
                    enter_et2.setText("");
                    enter_et3.setText("");
                    enter_et4.setText("");
                    enter_et5.setText("");
                    enter_et6.setText("");

                    enter_et1.setFocusable(true);
                    enter_et1.setCursorVisible(true);
                    enter_et1.requestFocus();

                    alertMassage("Passcode length should be 6 digits.");
                }
            }
        });
        // Each box holds one character, so six filled boxes give a six-character code.
        int maxLength = 1;

        enter_et1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        enter_et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        enter_et3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        enter_et4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        enter_et5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        enter_et6.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // Closing the entry layout asks for confirmation and finishes the activity on OK.
        enter_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBoxForClose(getResources().getString(R.string.alertfor_close));

            }
        });

    }

    /**
     * Wires the six boxes for choosing a first passcode when the device reply contains six FF
     * tokens. Navigation matches the entry boxes; once the sixth box completes six characters the
     * code is sent with trackerSetPasscode and the layout hides, and the outcome is reported later
     * by the 02 82 reply.
     */
    private void setpin_setupUi() {
        no = (TextView) findViewById(R.id.btn_no);
        et1 = (EditText) findViewById(R.id.set_et1);
        et2 = (EditText) findViewById(R.id.set_et2);
        et3 = (EditText) findViewById(R.id.set_et3);
        et4 = (EditText) findViewById(R.id.set_et4);
        et5 = (EditText) findViewById(R.id.set_et5);
        et6 = (EditText) findViewById(R.id.set_et6);

        // Focusing the first box shows the soft keyboard, as in the entry layout.
        et1.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                et1.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et1, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        et2.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    et2.setFocusable(true);
                    et2.setCursorVisible(true);
                }
            }
        });

        et3.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    et3.setFocusable(true);
                    et3.setCursorVisible(true);
                }
            }
        });

        et4.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    et4.setFocusable(true);
                    et4.setCursorVisible(true);
                }
            }
        });
        et5.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    et5.setFocusable(true);
                    et5.setCursorVisible(true);
                }
            }
        });

        et6.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    et6.setFocusable(true);
                    et6.setCursorVisible(true);
                }
            }
        });
        int maxLength = 1;

        // One character per box, so six boxes hold exactly a six-digit code.
        et1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        et6.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        et1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("Click", "onTextChanged et1");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("Click", "beforeTextChanged et1" + s.toString() + " i " + start + " i1 " + count + " i2 " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("Click", "afterTextChanged et1");
                et2.setFocusable(true);
                et2.setCursorVisible(true);
                et2.requestFocus();
            }
        });
        // Returning false lets the EditText handle the key as well; DEL on the first box clears it
        // and keeps focus there.
        et1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                Log.v("Click", "top et1" + i);
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et1" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        et1.setText("");
                        et1.requestFocus();
                        et1.setFocusable(true);
                        et1.setCursorVisible(true);
                    }
                }
                return false;
            }
        });
        // Clearing with setText triggers this box's watcher, which moves focus forward, so the
        // requestFocus on the previous box must come after it.
        et2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et2" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        et2.setText("");
                        et1.requestFocus();
                        et1.setFocusable(true);
                        et1.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        et3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et3" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        et3.setText("");
                        et2.requestFocus();
                        et2.setFocusable(true);
                        et2.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        et4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et4" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        et4.setText("");
                        et3.requestFocus();
                        et3.setFocusable(true);
                        et3.setCursorVisible(true);
                    }
                }
                return false;
            }
        });
        et5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et5" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        et5.setText("");
                        et4.requestFocus();
                        et4.setFocusable(true);
                        et4.setCursorVisible(true);
                    }
                }
                return false;
            }
        });

        et6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("Click", "back et6" + i);
                    if (i == KeyEvent.KEYCODE_DEL) {
                        et6.setText("");
                        et5.requestFocus();
                        et5.setFocusable(true);
                        et5.setCursorVisible(true);
                    }
                }
                return false;
            }
        });


        et2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("Click", "beforeTextChanged et2 " + s.toString() + " i " + start + " i1 " + count + " i2 " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                et3.setFocusable(true);

                et3.setCursorVisible(true);
                et3.requestFocus();
            }
        });

        et3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("Click", "beforeTextChanged et3 " + s.toString() + " i " + start + " i1 " + count + " i2 " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                et4.setFocusable(true);
                et4.setCursorVisible(true);

                et4.requestFocus();
            }
        });

        et4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("Click", "beforeTextChanged et4 " + s.toString() + " i " + start + " i1 " + count + " i2 " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                et5.setFocusable(true);
                et5.setCursorVisible(true);

                et5.requestFocus();
            }
        });

        et5.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("Click", "beforeTextChanged et5 " + s.toString() + " i " + start + " i1 " + count + " i2 " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                et6.setFocusable(true);

                et6.setCursorVisible(true);
                et6.requestFocus();
            }
        });

        et6.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("Click", "beforeTextChanged et6 " + s.toString() + " i " + start + " i1 " + count + " i2 " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each of the six boxes is trimmed, so a box holding a space counts as empty.
                String old = et1.getText().toString().trim() + et2.getText().toString().trim() + et3.getText().toString().trim() + et4.getText().toString().trim() + et5.getText().toString().trim() + et6.getText().toString().trim();
                if (old.length() == 6) {
                    int first;
                    first = Integer.parseInt(old);
                    // trackerSetPasscode reads each of the six characters as a decimal digit and
                    // builds the packet from them.
                    trackerSetPasscode(old);
                    passcode_temp = old;
                    try {
                        hideKeyboard(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The layout hides as soon as the packet is handed over; success or failure
                    // arrives later in the receiver.
                    lay_setpin_tracker.setVisibility(View.GONE);
                } else if (s.length() == 1) {
                    // A character in the last box with fewer than six in total only warns; the
                    // boxes keep their contents.
                    alertMassage("Passcode length should be 6 digits.");
                }

            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBoxForClose(getResources().getString(R.string.alertfor_close));
            }
        });
    }

    /**
     * Back leaves the activity only from the description panel. From settings it applies the same
     * rename rules as sett_back and also closes the share sheet if open; an empty name keeps the
     * user in settings with an alert.
     */
    @Override
    public void onBackPressed() {
        if (lay_desc.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            sett_name.setCursorVisible(false);
            btn_clear.setVisibility(View.GONE);
            String new_name = sett_name.getText().toString().trim();
            Log.v("Click", "new " + new_name + "device " + mDeviceName);
            if (new_name != null && new_name.length() >= 1 && !mDeviceName.trim().equalsIgnoreCase(new_name.trim())) {
                try {
                    hideKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (content2.getVisibility() == View.VISIBLE) {
                    slideUpDown(this);
                }
                lay_setting.setVisibility(View.INVISIBLE);
                lay_desc.setVisibility(View.VISIBLE);
                Animation RightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_slide);
                lay_setting.startAnimation(RightSwipe);
                editName(new_name.trim());
                mDeviceName = new_name.trim();
                dbHelper.updateName(mDeviceUuid, new_name.trim());
                device_name.setText(new_name.trim());
                devicename.setText(new_name.trim());
            } else if (mDeviceName.trim().equalsIgnoreCase(new_name.trim())) {
                try {
                    hideKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (content2.getVisibility() == View.VISIBLE) {
                    slideUpDown(this);
                }
                lay_setting.setVisibility(View.INVISIBLE);
                lay_desc.setVisibility(View.VISIBLE);
                Animation RightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_slide);
                lay_setting.startAnimation(RightSwipe);
            } else {
                show_alert_dialog("Name Required", "Please enter a name for your Luggage Tracker");
            }
        }
    }

    /**
     * Callback implemented by DummySectionFragment, whose update shows a toast with its section
     * number.
     */
    public interface Updateable {
        public void update();
    }

    /**
     * Three-page adapter that creates a DummySectionFragment per position and remembers it in a
     * map. The map and fragment manager are static, so each new adapter replaces the ones held for
     * any earlier adapter.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        private static Map<Integer, Fragment> mFragmentTags;
        private static FragmentManager mFragmentManager;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentTags = new HashMap<Integer, Fragment>();

        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment myFragment = DummySectionFragment.newInstance(position);
            // Kept so getFragment can return the page; the entry is replaced whenever the pager
            // asks for that position again.
            mFragmentTags.put(position, myFragment);
            return myFragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.

            return 3;
        }

        @Override
        public int getItemPosition(Object item) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt.
            return POSITION_NONE;
        }

        public Fragment getFragment(int position) {
            return mFragmentTags.get(position);
        }
    }

    /**
     * Page fragment that inflates maps_view_pager and, as a map callback, centres the shared map
     * on the current GPS position.
     */
    public static class DummySectionFragment extends Fragment implements Updateable, OnMapReadyCallback {

        private static int k = 0;
        public static final String ARG_SECTION_NUMBER = "section_number";

        public static Fragment newInstance(int position) {
            // k is static, so it holds the position of the most recently created fragment; the
            // per-instance value is the argument, stored one-based, so position 0 becomes section
            // 1.
            k = position;
            Fragment fragmentFirst = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, position + 1);
            fragmentFirst.setArguments(args);
            return fragmentFirst;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }

        @Override
        public void onResume() {
            super.onResume();

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.maps_view_pager, container, false);
            getArguments().getInt(ARG_SECTION_NUMBER);
            // Replaces the outer static context with this fragment's activity, which GPSTracker
            // and the keyboard code then use.
            context = getActivity();

            return rootView;
        }

        @Override
        public void update() {
            int connectedval = getArguments().getInt(ARG_SECTION_NUMBER);

            Toast.makeText(getActivity(), "Update!" + connectedval, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stores the map in mMap, while handleNewLocation draws on googleMap, so the marker
            // appears only once the activity's own onMapReady has set that field.
            mMap = googleMap;

            GPSTracker gps = new GPSTracker(context);
            double lat = gps.getLatitude();
            double lng = gps.getLongitude();

            handleNewLocation(lat, lng);
        }
    }


    /**
     * Hides the soft keyboard using the window token of the focused view; with nothing focused a
     * new unattached View supplies the token.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds this tracker to the local database for the logged-in email unless its UUID is already
     * among that user's rows, compared ignoring case. The device list comes back as parallel
     * lists: the size of the first gives the row count and the third supplies the value compared
     * with mDeviceUuid. Name fields absent from preferences default to Yes, and
     * ProximityActivity.device_type supplies the type.
     */
    private void saveDB() {


        if (mDeviceName != null) {
            SharedPreferences pref1 = getApplicationContext().getSharedPreferences(LoginActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
            String email_txt = pref1.getString("email", "");

            ArrayList<ArrayList<String>> allarrays = new ArrayList<ArrayList<String>>();
            allarrays = dbHelper.getDevicesForEmail(email_txt);

            int is_exist = 0;

            // Both the table row count and the user's device list must be non-empty before any
            // comparison; otherwise is_exist stays 0 and the device is inserted.
            if (dbHelper.numberOfRows() > 0) {
                if (allarrays.size() > 0) {
                    ArrayList<String> alluuids = new ArrayList<String>();
                    alluuids.clear();
                    for (int i = 0; i < allarrays.get(0).size(); i++) {
                        alluuids.add(allarrays.get(2).get(i));
                    }

                    for (int i = 0; i < alluuids.size(); i++) {
                        if (alluuids.get(i).equalsIgnoreCase(mDeviceUuid.toString())) {
                            is_exist = 1;
                        }
                    }
                }
            }
            if (is_exist == 0) {
                Log.v("InCam", "add " + mDeviceUuid.toString());
                String news_value = pref1.getString("enable_news", "");
                String fname = pref1.getString("fname", "Yes");
                String lanme = pref1.getString("lname", "Yes");
                String uid = pref1.getString("user_id", "Yes");
                dbHelper.insertContact(mDeviceName, mDeviceAddress, mDeviceUuid, ProximityActivity.device_type, uid, email_txt, fname, lanme, news_value);
            } else {
                Log.v("Click", "Device Already Saved " + mDeviceUuid);
            }
        }
    }

    /**
     * Non-cancelable OK dialog with centred custom text; sets bool_batterynotofy before showing.
     */
    private void alertBoxForBatteryLow(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        TextView myMsg = new TextView(MainActivity.this);
        myMsg.setText(msg);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg.setPadding(5, 5, 5, 5);
        myMsg.setTextSize(16);
        alertDialogBuilder.setView(myMsg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        bool_batterynotofy = true;
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in the foreground, disconnect and battery alerts return to in-app dialogs.
        isPause = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until onResume, alerts are posted as notifications.
        isPause = true;
    }

    /**
     * Stops the timeout poll and any pending passcode request, clears the shared statics only
     * while context1 still points at this instance so a newer MainActivity keeps its dialogs and
     * map, unregisters the receiver and disconnects the shared device. Failures of the last two
     * steps are swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("Click", "onDestroy====");
        handle1.removeCallbacksAndMessages(null);
        if (context1 == this) {
            context1 = null;
            progress = null;
            lay_full_dialog = null;
            togg_distance = togg_reserve_power = null;
            googleMap = null;
        }
        try {
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
        }
        try {
            ProximityActivity.binder_copy.disconnect(ProximityActivity.device_connected);
        } catch (Exception e) {

        }
    }


    /**
     * Handles the four device broadcasts. Alarm starts or stops the alarm, disconnect stores the
     * location and alerts, services-discovered closes the connecting dialog and asks for the
     * passcode three seconds later, and data-available parses replies as space-separated hex text
     * matched by substrings such as 02 82, with values read from token 3 onward.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (ACTION_GATT_ALARM.equals(action)) {
                Log.v("Click", "ACTION_GATT_ALARM ");
                // A null Alarm extra is ignored, so the alarm keeps its current state.
                final String str = intent.getStringExtra("Alarm");

                if (str != null) {
                    openAlertForTap(str);
                }

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                try {
                    // Stops the timeout poll so the timeout dialog cannot appear after the
                    // disconnect alert.
                    handle1.removeCallbacks(updateRunner);
                    try {
                        GPSTracker gps = new GPSTracker(context);
                        double lat = gps.getLatitude();
                        double lng = gps.getLongitude();
                        Log.v("Click", lat + "Location " + lng);
                        // If either coordinate is exactly 0 the position is treated as unusable
                        // and nothing is stored.
                        if(lat != 0 && lng != 0) {
                            Log.v("Click", lat + "Location " + lng);
                            Log.v("Click", mDeviceAddress + "lat");
                            SharedPreferences.Editor e = loc_preference.edit();
                            // last_lat and last_long hold the position from this disconnect,
                            // separate from the numbered history slots.
                            e.putString(mDeviceAddress + "last_lat", "" + lat);
                            e.putString(mDeviceAddress + "last_long", "" + lng);

                            DateFormat df = new SimpleDateFormat("MMMM dd, yyyy | hh:mm a");
                            Date dateobj = new Date();
                            String datestr = df.format(dateobj);
                            Log.v("Click", "Date: " + datestr);
                            Log.v("Click", "lang_array.size()  "+lang_array.size());
                            // Keep the last five disconnect locations; once full, drop the oldest and append the new one
                                for (int i = 0; i <= lang_array.size(); i++) {
                                    // With fewer than five entries, slots 0 to size-1 are
                                    // rewritten from the lists and the new position is appended at
                                    // slot size. With five, each slot below 4 takes the next newer
                                    // entry and slot 4 takes the new position, dropping the
                                    // oldest. Example: stored A, B, C, D, E becomes B, C, D, E,
                                    // new. The in-memory lists are left as loaded in onCreate.
                                    if(lang_array.size() < 5) {
                                        if (i == lang_array.size()) {
                                            Log.v("Click", lat + "i==lang_array.size()  " + lng);
                                            e.putString(mDeviceAddress + "lat" + i, "" + lat);
                                            e.putString(mDeviceAddress + "long" + i, "" + lng);
                                            e.putString(mDeviceAddress + "date" + i, "" + datestr);


                                        } else if (lang_array.size() < 5) {
                                            Log.v("Click", lat_array.get(i) + " <5 " + i + " " + lang_array.get(i));
                                            e.putString(mDeviceAddress + "lat" + i, ""+ String.valueOf(lat_array.get(i)));
                                            e.putString(mDeviceAddress + "long" + i, "" + String.valueOf(lang_array.get(i)));
                                            e.putString(mDeviceAddress + "date" + i, "" + date_array.get(i));

                                        }
                                    } else if(i < 4) {
                                        Log.v("Click", lat_array.get(i + 1) + " <5 else " + i + " " + lang_array.get(i + 1));
                                        e.putString(mDeviceAddress + "lat" + i, ""+ String.valueOf(lat_array.get(i+1)));
                                        e.putString(mDeviceAddress + "long" + i,  ""+String.valueOf(lang_array.get(i + 1)));
                                        e.putString(mDeviceAddress + "date" + i,  ""+date_array.get(i + 1));
                                    }else if(i == 4){
                                        Log.v("Click", lat + "i==lang_array.size()  " + i);
                                        e.putString(mDeviceAddress + "lat" + i, "" + lat);
                                        e.putString(mDeviceAddress + "long" + i, "" + lng);
                                        e.putString(mDeviceAddress + "date" + i, "" + datestr);
                                    }
                                }
                            // The stored count grows by one up to five and then stays at five.
                            if(lang_array.size() < 5) {
                                e.putInt(mDeviceAddress+"arry_size", lang_array.size() + 1);
                                e.commit();
                            }else {
                                e.putInt(mDeviceAddress+"arry_size", lang_array.size());
                                e.commit();
                            }
                            } else {
                                Log.v("Click", "Lat Lng is: Zero");
                            }

                    } catch (Exception e5) {
                        Log.v("Click", "Exception Location Storing");
                    }
                    // While the overlay or either PIN layout is visible and the list id is not 2,
                    // a disconnect shows the connection-failure dialog; otherwise create_alert
                    // reports a lost connection or a completed rename.
                    if (((lay_full_dialog.getVisibility() == View.VISIBLE) || (lay_enterpin_tracker.getVisibility() == View.VISIBLE) || (lay_setpin_tracker.getVisibility() == View.VISIBLE)) && list_id != 2) {
                        openAlertForConnectionFail();
                    } else {
                        create_alert();
                    }
                } catch (Exception e) {

                }

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                String str = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

                // Dismissing the connecting dialog here also keeps updateRunner from showing the
                // timeout dialog, since it checks progress.isShowing first.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                Log.v("Click", "Servics Discovered MainActivity");

                // The passcode request waits three seconds on handle1; onDestroy's
                // removeCallbacksAndMessages cancels it if the screen closes first.
                handle1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProximityActivity.binder_copy.getPasscode(ProximityActivity.device_connected);
                    }
                }, 3000);
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

                String str = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

                // Text starting with Z carries a percentage: Z45 shows 45% and sets the arc to 45,
                // and a value below 20 plays and shows the low-battery alert. A battery read is
                // requested first, and the map and address are refreshed from GPS on every such
                // message.
                if (str.startsWith("Z")) {
                    if (BleMulticonnectProfileService.managers_value != null) {
                        BleMulticonnectProfileService.managers_value.pairinternalReadBatteryLevel();
                    }
                    battery.setText(str.replace("Z", "") + "%");
                    arcProgress.setProgress(Integer.parseInt(str.replace("Z", "")));
                    int i = Integer.parseInt(str.replace("Z", "").trim());
                    if (i < 20) {
                        String str_bat = "Your " + mDeviceName + " battery \u00a0is less than 20%.";
                        simpleBatteryAlert(str_bat);
                    }

                    try {
                        if (googleMap != null)
                            googleMap.clear();
                        GPSTracker gps = new GPSTracker(context);
                        double lat = gps.getLatitude();
                        double lng = gps.getLongitude();
                        Log.v("Click", lat + "Location " + lng);

                        getLocationAddress(lat, lng);
                        handleNewLocation(lat, lng);
                    } catch (Exception e5) {
                        Log.v("Click", "Exception in getting location");
                    }


                }
                Log.v("Click", "ACTION_DATA_AVAILABLE " + str);
                // Split on single spaces; the handlers below read token 3 and later, so a matched
                // reply must carry at least that many tokens.
                String[] str_array = str.split(" ");

                // Rename reply: token 3 equal to 00 clears bool_rename so the next disconnect
                // shows the rename-success message; any other value keeps the lost-connection
                // message.
                if (str.contains("02 81")) {
                    if (str_array[3].equalsIgnoreCase("00")) {
                        Log.v("Click", "Rename Succuss");
                        bool_rename = false;
                    } else {
                        bool_rename = true;
                        Log.v("Click", "Rename Fail");
                    }
                } else if (str.contains("02 82")) {
                    try {
                        hideKeyboard(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (str_array[3].equalsIgnoreCase("00")) {
                        pin_star.setVisibility(View.VISIBLE);
                        ProximityActivity.session.savePassword(mDeviceAddress, passcode_temp);
                        saveDB();
                        Log.v("Click", "Set Succuss");
                        simpleAlertDialod("Passcode Updated Successfully");
                    } else {
                        Log.v("Click", "Set Fail");
                        simpleAlertWrongPIN();
                    }
                } else if (str.contains("07 83")) {
                    // no action for these responses
                } else if (str.contains("02 84")) {

                } else if (str.contains("02 85")) {

                } else if (str.contains("02 86")) {
                } else if (str.contains("07 87")) {
                    // Passcode reply: the firmware version is requested first, and the overlay and
                    // timeout dialog are removed. Whichever branch runs below, passcode_temp is
                    // then saved under the device address.
                    ProximityActivity.binder_copy.getFirmware(ProximityActivity.device_connected);

                    lay_full_dialog.setVisibility(View.GONE);
                    if (dialog_timeout != null && dialog_timeout.isShowing()) {
                        dialog_timeout.dismiss();
                    }

                    if (str.contains("FF FF FF FF FF FF")) {

                        passcode_temp = "\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff";
                        if (list_id != 2) {
                            lay_setpin_tracker.setVisibility(View.VISIBLE);
                            et1.requestFocus();
                        } else {
                            String str1 = ProximityActivity.session.loadPreferencePassword(mDeviceAddress);
                            if (str1.equalsIgnoreCase(passcode_temp)) {
                                pin_star.setVisibility(View.VISIBLE);
                            } else {
                                simpleAlertForPasswordChanged(getResources().getString(R.string.pin_altered_tracker));
                            }
                        }
                    } else {

                        // Takes the second character of each of tokens 3 to 8. Example: tokens 01
                        // 02 03 04 05 06 give 123456.
                        passcode_temp = str_array[3].substring(1) + str_array[4].substring(1) + str_array[5].substring(1) + str_array[6].substring(1) + str_array[7].substring(1) + str_array[8].substring(1);
                        Log.v("Click", "passcode_temp received");

                        // Without list id 2 the user must type the code into the entry layout;
                        // with list id 2 it is compared with the stored one, and a mismatch shows
                        // an alert whose OK finishes the activity.
                        if (list_id != 2) {
                            lay_enterpin_tracker.setVisibility(View.VISIBLE);
                            enter_et1.requestFocus();
                        } else {
                            pin_star.setVisibility(View.VISIBLE);
                            String str1 = ProximityActivity.session.loadPreferencePassword(mDeviceAddress);
                            if (!str1.equalsIgnoreCase(passcode_temp)) {
                                simpleAlertForPasswordChanged(getResources().getString(R.string.pin_altered_tracker));
                            }
                        }

                    }
                    ProximityActivity.session.savePassword(mDeviceAddress, passcode_temp);
                } else if (str.contains("03 88")) {
                    // Firmware text is token 3 times ten, a dot, then token 4, both parsed as
                    // decimal. Example: tokens 01 and 05 give FW Version  : 10.5. A battery read
                    // is then requested.
                    version.setText("FW Version  : " + (Integer.parseInt(str_array[3]) * 10) + "." + Integer.parseInt(str_array[4]));

                    if (BleMulticonnectProfileService.managers_value != null) {
                        BleMulticonnectProfileService.managers_value.battinternalReadBatteryLevel();
                    }
                }
            }
        }

    };

    /**
     * Filter for the alarm, disconnect, services-discovered and data-available actions handled by
     * mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_ALARM);
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Turns each pair of hex digits into one char, high digit first. Example: 4142 gives AB. The
     * input needs an even length, since the second digit of the last pair is read at i + 1, and a
     * non-hex digit throws IllegalArgumentException from hexToInt.
     */
    String hexToAscii(String hexStr) {
        int length = hexStr.length();

        StringBuilder builder = new StringBuilder(length / 2);

        for (int i = 0; i < length; i += 2) {
            char c1 = hexStr.charAt(i);
            char c2 = hexStr.charAt(i + 1);
            char output = (char) ((hexToInt(c1) << 4) | hexToInt(c2));
            builder.append(output);
        }

        return builder.toString();
    }

    /**
     * Value of one hex digit in either case, so c and C both give 12; any other character throws
     * IllegalArgumentException.
     */
    private static int hexToInt(char ch) {
        if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        }
        if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        }
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        }
        throw new IllegalArgumentException(String.valueOf(ch));
    }

    /**
     * Non-cancelable OK dialog with the message centred in a custom TextView.
     */
    private void alertBoxForBack(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        TextView myMsg = new TextView(MainActivity.this);
        myMsg.setText(msg);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg.setPadding(5, 5, 5, 5);
        myMsg.setTextSize(16);
        alertDialogBuilder.setView(myMsg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds and sends the 20-byte rename packet: three header bytes, sixteen name bytes and a
     * checksum in the last byte. Shorter names are padded with spaces and only the first 16
     * characters are sent, which is why sett_name stops at 16.
     */
    void editName(String str) {
        String name_str = str;

        Log.v("String Length: ", name_str + "-" + name_str.length());

        // Pad the name with spaces so that all 16 name bytes are filled
        if (name_str.length() < 16) {
            // The loop runs through 16 inclusive, so a 5-character name gets 12 spaces and becomes
            // 17 long; the 16-byte copy below ignores the last one.
            for (int i = name_str.length(); i <= 16; i++) {
                name_str += " ";
            }
        }

        int i = 0;
        byte[] value = new byte[20];
        //Starting of packet
        value[i++] = (byte) 0xAA;
        //length of packet
        value[i++] = (byte) 0x11;
        // Device code (tracker)
        value[i++] = (byte) 0x01;

        // One byte per name character
        for (int j = 0; j < 16; j++) {
            char in = name_str.charAt(j);
            // %02x prints the character code; for codes up to 0xFF that is two digits and exactly
            // one byte. Example: A gives 41 and byte 0x41. A larger code prints more digits and
            // only the first byte of them is kept.
            String hx = String.format("%02x", (int) in);
            value[i++] = hexStringToByteArray(hx)[0];
            Log.v("UUID", in + "String is: " + hx);
        }

        //Checksum over all bytes after the start byte
        int p_len = 1;
        int len2 = value.length;
        int sum = 0;
        // Adds bytes 1 to 19 as unsigned values; byte 19 is still 0 here, so it adds nothing.
        for (int no = len2; p_len < no; p_len++) {
            sum += (value[p_len] & 0xff);

        }

        // caliculate gives the amount that lifts the sum to the next multiple of 256, so bytes 1
        // to 19 then total a multiple of 256.
        int cal = caliculate(sum);
        Log.v("UUID", "cal is: " + cal);
        String hex_check = String.format("%02x", cal);
        Log.v("UUID", "Hexa is: " + hex_check);
        // The two-digit hex form becomes one byte again; the value already lies in 0 to 255.
        value[value.length - 1] = hexStringToByteArray(hex_check)[0];
        Log.v("UUID", cal + "String is: " + (byte) Integer.parseInt(hex_check, 16));

        // Sent through ProximityActivity.binder_copy to the shared connected device, which must
        // both be set.
        ProximityActivity.binder_copy.editName(ProximityActivity.device_connected, value);

    }

    /**
     * Builds and sends the 10-byte set-passcode packet: three header bytes, one byte per passcode
     * digit holding its numeric value, and a checksum in the last byte. The input needs at least
     * six decimal digits. Example: 123456 gives digit bytes 01 to 06; bytes 1 to 8 sum to 7 + 2 +
     * 21 = 30, so the checksum is 256 - 30 = 226 (0xE2). passcode_temp is updated before sending,
     * even when no device is connected.
     */
    void trackerSetPasscode(String pwd) {
        String passcode_str = pwd;
        passcode_temp = pwd;
        //Starting of packet
        int i = 0;
        byte[] value = new byte[10];
        value[i++] = (byte) 0xAA;

        value[i++] = (byte) 0x07;

        value[i++] = (byte) 0x02;


        // i is 3 after the header, so i - 3 through i + 2 read characters 0 to 5.
        int in1 = Integer.parseInt("" + passcode_str.charAt(i - 3));
        // Going to hex text and back keeps the digit value, so 9 stays 9.
        String hx1 = Integer.toHexString(in1);

        value[3] = (byte) Integer.parseInt(hx1, 16);

        int in2 = Integer.parseInt("" + passcode_str.charAt(i - 2));
        String hx2 = Integer.toHexString(in2);
        value[4] = (byte) Integer.parseInt(hx2, 16);

        int in3 = Integer.parseInt("" + passcode_str.charAt(i - 1));
        String hx3 = Integer.toHexString(in3);
        value[5] = (byte) Integer.parseInt(hx3, 16);

        int in4 = Integer.parseInt("" + passcode_str.charAt(i));
        String hx4 = Integer.toHexString(in4);
        value[6] = (byte) Integer.parseInt(hx4, 16);

        int in5 = Integer.parseInt("" + passcode_str.charAt(i + 1));
        String hx5 = Integer.toHexString(in5);
        value[7] = (byte) Integer.parseInt(hx5, 16);

        int in6 = Integer.parseInt("" + passcode_str.charAt(i + 2));
        String hx6 = Integer.toHexString(in6);
        value[8] = (byte) Integer.parseInt(hx6, 16);

        int p_len = 1;
        int len2 = value.length;
        int sum = 0;
        // Adds bytes 1 to 9; byte 9 is still 0 here.
        for (int no = len2; p_len < no; p_len++) {
            sum += (value[p_len] & 0xff);
        }

        int cal = caliculate(sum);
        Log.v("UUID", "cal is: " + cal);
        // toHexString and parseInt with radix 16 round-trip the checksum, which is in 0 to 255,
        // before the cast to byte.
        String hex_check = Integer.toHexString(cal);
        value[value.length - 1] = (byte) Integer.parseInt(hex_check, 16);

        // Without a binder or connected device nothing is sent, only logged; the device's answer
        // arrives later as a 02 82 data broadcast.
        if (ProximityActivity.binder_copy != null && ProximityActivity.device_connected != null) {
            ProximityActivity.binder_copy.setPasscode(ProximityActivity.device_connected, value);
        } else {
            Log.v("Error", "Please connect Once again");
        }


    }

    /**
     * Two hex characters per output byte, high nibble first. Example: d4 gives one byte 0xD4,
     * which is -44 as a signed byte. Expects an even number of characters.
     */
    public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Distance from checksum up to the next multiple of 256, in 0 to 255. Example: 300 gives 2 *
     * 256 - 300 = 212, and 512 gives 0.
     */
    int caliculate(int checksum) {
        int cal = Math.round((check(checksum, 256) * 256) - checksum);
        return cal;
    }

    /**
     * Ceiling of x / mod for non-negative x. Example: check(300, 256) is 2 and check(256, 256) is
     * 1.
     */
    int check(int x, int mod) {
        if ((x % mod) != 0) {
            return ((x / mod) + 1);
        } else {
            return (x / mod);
        }

    }

    /**
     * Cancelable dialog asking for the passcode; OK only closes it.
     */
    private void simpleAlertForBack() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("Please enter Passcode for your Incase Smart Tracker");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Replaces any earlier alert player, plays the alert sound only when the reserve-power toggle
     * is on, and shows a dialog whose OK stops the sound. Each call shows its own dialog, so every
     * reading below 20 adds one.
     */
    private void simpleBatteryAlert(String str) {
        if (mplayer_alert != null)
            mplayer_alert.release();
        mplayer_alert = MediaPlayer.create(getApplicationContext(), R.raw.high);
        try {
            mplayer_alert.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (togg_reserve_power.isChecked()) {
                mplayer_alert.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("" + str);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (mplayer_alert != null && mplayer_alert.isPlaying())
                    mplayer_alert.stop();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Plain OK dialog used for the passcode success messages.
     */
    private void simpleAlertDialod(String str) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("" + str);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * OK finishes the activity; used when the device's passcode does not match the stored one.
     */
    private void simpleAlertForPasswordChanged(String str) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("" + str);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * OK shows the entry layout again for another try; Cancel only closes the dialog.
     */
    private void simpleAlertWrongPIN() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage("You have entered incorrect Passcode. Would you like to try again?");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                lay_enterpin_tracker.setVisibility(View.VISIBLE);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Toggles the share sheet. Opening shows the mask, moves bottom_l2 up by a quarter of its
     * measured height, shows content2 and plays bottom_up; closing plays top_down and hides
     * content2 and the mask when it ends. Example: a 400-pixel sheet moves up 100 pixels. isOpen2
     * flips immediately, before the closing animation finishes.
     */
    protected void slideUpDown(MainActivity fragmentActivity) {

        if (!isOpen2) {
            dialog_mask.setVisibility(View.VISIBLE);

            Log.v("TAG", "getTop = " + (bottom_l2.getTop() - screenHeight2 * 25 / 100));
            Log.v("TAG", "getBottom = " + (bottom_l2.getBottom() - screenHeight2 * 25 / 100));
            Log.v("TAG", "(screenHeight * 25/100) = " + (screenHeight2 * 25 / 100));
            bottom_l2.layout(bottom_l2.getLeft(), bottom_l2.getTop() - screenHeight2 * 25 / 100,
                    bottom_l2.getRight(), bottom_l2.getBottom() - screenHeight2 * 25 / 100);
            content2.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(fragmentActivity, R.anim.bottom_up);

            bottom_l2.startAnimation(bottomUp);

            isOpen2 = true;
        } else {
            isOpen2 = false;
            Animation bottomDown = AnimationUtils.loadAnimation(fragmentActivity, R.anim.top_down);
            Animation top_down = AnimationUtils.loadAnimation(fragmentActivity, R.anim.top_down);

            bottomDown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Log.v("TAG", "getTop = " + (bottom_l2.getTop() + screenHeight2 * 25 / 100));
                    Log.v("TAG", "getBottom = " + (bottom_l2.getBottom() + screenHeight2 * 25 / 100));
                    content2.setVisibility(View.GONE);
                    dialog_mask.setVisibility(View.GONE);


                }
            });
            bottom_l2.startAnimation(bottomDown);
        }
    }

    /**
     * Reports a disconnect. The text is the rename-success message once after an acknowledged
     * rename and the lost-connection message otherwise. In the background it posts notification 0
     * opening ProximityActivity, with sound when togg_distance is on; in the foreground it plays
     * the sound if the saved Link setting is true and shows one non-cancelable dialog whose OK
     * releases the player and finishes the activity.
     */
    void create_alert() {
        String str_title;
        if (!bool_rename) {
            bool_rename = true;
            str_title = mDeviceName + " has been updated successfully. Please reconnect to continue.";
        } else {
            str_title = "The connection to " + mDeviceName + " has been lost. Please reconnect to your device.";
        }

        if (isPause) {

            Intent intent1 = new Intent(MainActivity.this, ProximityActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A time-based request code keeps this PendingIntent distinct from ones created at
            // other moments.
            PendingIntent pIntent = PendingIntent.getActivity(MainActivity.this, (int) System.currentTimeMillis(), intent1, 0);
            Log.v("Click", "Connection toggle " + ProximityActivity.session.loadLinkLoss(mDeviceAddress + "Link"));
            if (togg_distance.isChecked()) {
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.high);

                Notification noti = new Notification.Builder(this)
                        .setContentTitle("Incase")
                        .setContentText(str_title)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pIntent)
                        .setSound(soundUri)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                // Id 0 is shared with create_alertForBattery, so a newer notification from either
                // method replaces the older one.
                notificationManager.notify(0, noti);
            } else {
                Notification noti = new Notification.Builder(this)
                        .setContentTitle("Incase")
                        .setContentText(str_title)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pIntent)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, noti);
            }

        } else {
            // A new player is created on each foreground call and released only by this dialog's
            // OK.
            final MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.high);
            if (ProximityActivity.session.loadLinkLoss(mDeviceAddress + "Link").equalsIgnoreCase("true")) {
                mp.start();
            }
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setMessage(str_title).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog, int id) {
                            Log.v("TAG", "finish 4");
                            is_showing = false;
                            if (mp != null && mp.isPlaying())
                                mp.stop();
                            if (mp != null)
                                mp.release();
                            finish();
                        }
                    });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            try {
                // is_showing blocks a second copy when several disconnect broadcasts arrive before
                // OK is pressed.
                if(!is_showing) {
                    is_showing = true;
                    alertDialog.show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Low-battery counterpart of create_alert, using the saved Power setting for sound; its
     * dialog's OK stops the sound and finishes the activity.
     */
    void create_alertForBattery() {

        if (isPause) {

            Intent intent1 = new Intent(MainActivity.this, ProximityActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(MainActivity.this, (int) System.currentTimeMillis(), intent1, 0);

            if (ProximityActivity.session.loadLinkLoss(mDeviceAddress + "Power").equalsIgnoreCase("true")) {

                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.high);

                Notification noti = new Notification.Builder(this)
                        .setContentTitle("Incase")
                        .setContentText("Your " + mDeviceName + " battery \u00a0is less than 20%.")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pIntent)
                        .setSound(soundUri)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, noti);

            } else {
                Notification noti = new Notification.Builder(this)
                        .setContentTitle("Incase")
                        .setContentText("Your " + mDeviceName + " battery \u00a0is less than 20%.")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pIntent)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, noti);
            }

        } else {
            final MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.high);
            if (ProximityActivity.session.loadLinkLoss(mDeviceAddress + "Power").equalsIgnoreCase("true")) {
                mp.start();
            }

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setMessage("Your " + mDeviceName + " battery \u00a0is less than 20%.").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Log.v("TAG", "finish 4");
                            if (mp != null && mp.isPlaying())
                                mp.stop();
                            finish();
                        }
                    });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        }
    }

    //Alarm Alert
    private void openAlertForTap(String str) {

        // Start in any case replaces and plays the alarm player and shows the shared alarm dialog
        // if it is not already up; any other value stops and releases a current player and clears
        // the field.
        if (str.equalsIgnoreCase("Start")) {
            if (mp_alarm != null)
                mp_alarm.release();
            mp_alarm = MediaPlayer.create(this, R.raw.high);

            mp_alarm.start();

            try {
                if (alerttapDialog == null || !alerttapDialog.isShowing()) {
                    alerttapDialog.show();
                }
            } catch (Exception e) {
            }
        } else if (mp_alarm != null) {
            mp_alarm.stop();
            mp_alarm.release();
            mp_alarm = null;
        }
    }

    /**
     * Non-cancelable dialog; the name-length message gets a Warning title, and OK sets
     * editextlength again so the next overflow can warn.
     */
    private void alertBox(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        if(getResources().getString(R.string.edittextLength).equalsIgnoreCase(msg)){
            alertDialogBuilder.setTitle("Warning");
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        editextlength = true;
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Created in onCreate, shown by updateRunner after the timeout, and dismissed when the
     * passcode reply arrives.
     */
    private CustomDialogForTimeout dialog_timeout;

    /**
     * Title-less dialog with connection troubleshooting text; its close label finishes the
     * activity, not only the dialog.
     */
    public class CustomDialogForTimeout extends Dialog {
        public Activity c;
        public TextView close, timeout_text;

        public CustomDialogForTimeout(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_timeout_dialog);
            close = (TextView) findViewById(R.id.close);
            timeout_text = (TextView) findViewById(R.id.timeout_text);
            timeout_text.setText("We're having issues connecting with your Incase Smart product.\n\n"+
                    "Please go to your Android Settings App> Bluetooth, unpair your previous connected IncaseSmart products by pressing settings gear and then Unpair from the Paired device screen.\n\n"+
                    "Press/hold the power button for 5s to reset your device. It will pair automatically when you are connected to IncaseSmart product.");
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Non-cancelable confirmation after deletion; OK finishes the activity.
     */
    void simpleAlertforRemoveDevice() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.remove_device_sucuss)).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int ids) {
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * OK-only support-library dialog; on Lollipop and later it uses the Material alert theme, and
     * OK does nothing beyond closing.
     */
    public void show_alert_dialog(String message) {
        Log.v("TAG", "in dialog");

        android.support.v7.app.AlertDialog.Builder mydialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mydialog = new android.support.v7.app.AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else {
            mydialog = new android.support.v7.app.AlertDialog.Builder(this);
        }
        mydialog.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Same as the one-argument form plus a title.
     */
    public void show_alert_dialog(String title, String message) {
        Log.v("TAG", "in dialog");

        android.support.v7.app.AlertDialog.Builder mydialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mydialog = new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            mydialog = new android.support.v7.app.AlertDialog.Builder(this);
        }
        mydialog.setTitle(title);
        mydialog.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * OK finishes the activity; Cancel only closes the dialog.
     */
    private void alertBoxForClose(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();

                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Non-cancelable dialog used for the six-digit length warning.
     */
    private void alertMassage(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Message names the device twice; OK finishes the activity.
     */
    private void openAlertForConnectionFail() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        String connect_fail_str1 = "We\u2019re having problems connecting to ";
        String connect_fail_str2 = " Please ensure you are close to your ";
        String connect_fail_str3 = " and try again. If problems persist, please contact our support team.";
        alertDialogBuilder.setMessage(connect_fail_str1 + mDeviceName + "." + connect_fail_str2 + mDeviceName + connect_fail_str3)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Shown by the change-passcode dialog when the current and new codes are equal.
     */
    private void alertForSamePasscode() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("Set a New Passcode");
        alertDialogBuilder.setMessage(getResources().getString(R.string.alert_same_passcode))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Titled non-cancelable dialog; OK only closes it.
     */
    private void showAlertForDeleteFailed(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int ids) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Change-passcode dialog with six boxes for the current code and six for the new one. Focus
     * moves forward through all twelve as characters are typed and back on DEL; each change in the
     * last new box checks both codes. Equal codes clear everything and warn; otherwise a current
     * code equal to passcode_temp sends the new one with trackerSetPasscode, a mismatch shows a
     * toast, and the dialog closes in either case.
     */
    public class CustomDialogSetPassCode extends Dialog implements
            android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        public Button yes, no;
        EditText et1, et2, et3, et4, et5, et6, new_et1, new_et2, new_et3, new_et4, new_et5, new_et6;
        TextView text_data;

        public CustomDialogSetPassCode(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog_tracker);
            yes = (Button) findViewById(R.id.btn_yes);
            no = (Button) findViewById(R.id.btn_no);
            et1 = (EditText) findViewById(R.id.set_et1);
            et2 = (EditText) findViewById(R.id.set_et2);
            et3 = (EditText) findViewById(R.id.set_et3);
            et4 = (EditText) findViewById(R.id.set_et4);
            et5 = (EditText) findViewById(R.id.set_et5);
            et6 = (EditText) findViewById(R.id.set_et6);
            new_et1 = (EditText) findViewById(R.id.new_et1);
            new_et2 = (EditText) findViewById(R.id.new_et2);
            new_et3 = (EditText) findViewById(R.id.new_et3);
            new_et4 = (EditText) findViewById(R.id.new_et4);
            new_et5 = (EditText) findViewById(R.id.new_et5);
            new_et6 = (EditText) findViewById(R.id.new_et6);
            // Focus starts on the first current-code box.
            et1.requestFocus();

            et1.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasfocus) {
                    et1.setCursorVisible(true);
                    // Uses the input method service of the outer static context to show the
                    // keyboard.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et1, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            et2.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasfocus) {
                    if (hasfocus) {
                        et2.setFocusable(true);
                        et2.setCursorVisible(true);
                    }
                }
            });

            et3.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasfocus) {
                    if (hasfocus) {
                        et3.setFocusable(true);
                        et3.setCursorVisible(true);
                    }
                }
            });

            et4.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasfocus) {
                    if (hasfocus) {
                        et4.setFocusable(true);
                        et4.setCursorVisible(true);
                    }
                }
            });
            et5.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasfocus) {
                    if (hasfocus) {
                        et5.setFocusable(true);
                        et5.setCursorVisible(true);
                    }
                }
            });

            et6.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasfocus) {
                    if (hasfocus) {
                        et6.setFocusable(true);
                        et6.setCursorVisible(true);
                    }
                }
            });


            new_et1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et1.setFocusable(true);
                    new_et1.setCursorVisible(true);
                }
            });

            new_et2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et2.setFocusable(true);
                    new_et2.setCursorVisible(true);
                }
            });
            new_et3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et3.setFocusable(true);
                    new_et3.setCursorVisible(true);
                }
            });
            new_et4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et4.setFocusable(true);
                    new_et4.setCursorVisible(true);
                }
            });
            new_et5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et5.setFocusable(true);
                    new_et5.setCursorVisible(true);
                }
            });
            new_et6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et6.setFocusable(true);
                    new_et6.setCursorVisible(true);

                }
            });

            et1.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    et2.setFocusable(true);
                    et2.setCursorVisible(true);
                    et2.requestFocus();
                }
            });
            // Returning false lets the EditText handle the key; DEL on the first box clears it and
            // keeps focus there.
            et1.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et1" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            et1.setText("");
                            et1.requestFocus();
                            et1.setFocusable(true);
                            et1.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });
            // setText fires this box's watcher, which moves focus forward, so requestFocus on the
            // previous box comes after it.
            et2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et2" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            et2.setText("");
                            et1.requestFocus();
                            et1.setFocusable(true);
                            et1.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });
            et3.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et3" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            et3.setText("");
                            et2.requestFocus();
                            et2.setFocusable(true);
                            et2.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });
            et4.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et4" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            et4.setText("");
                            et3.requestFocus();
                            et3.setFocusable(true);
                            et3.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            et5.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et5" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            et5.setText("");
                            et4.requestFocus();
                            et4.setFocusable(true);
                            et4.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            et6.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et6" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            et6.setText("");
                            et5.requestFocus();
                            et5.setFocusable(true);
                            et5.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            et2.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    et3.setFocusable(true);

                    et3.setCursorVisible(true);
                    et3.requestFocus();
                }
            });

            et3.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    et4.setFocusable(true);
                    et4.setCursorVisible(true);

                    et4.requestFocus();
                }
            });

            et4.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    et5.setFocusable(true);
                    et5.setCursorVisible(true);

                    et5.requestFocus();
                }
            });

            et5.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    et6.setFocusable(true);

                    et6.setCursorVisible(true);
                    et6.requestFocus();
                }
            });

            et6.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filling the last current-code box jumps to the first new-code box.
                    new_et1.setFocusable(true);
                    new_et1.setCursorVisible(true);
                    new_et1.requestFocus();
                }
            });

            new_et1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new_et1.setFocusable(true);
                    new_et1.setCursorVisible(true);
                }
            });
            new_et1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    new_et2.setFocusable(true);
                    new_et2.setCursorVisible(true);
                    new_et2.requestFocus();
                }
            });

            // DEL in the first new box steps back to the last current box, linking the two rows.
            new_et1.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et1" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            new_et1.setText("");
                            et6.requestFocus();
                            et6.setFocusable(true);
                            et6.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            new_et2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et2" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            new_et2.setText("");
                            new_et1.requestFocus();
                            new_et1.setFocusable(true);
                            new_et1.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            new_et3.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et3" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            new_et3.setText("");
                            new_et2.requestFocus();
                            new_et2.setFocusable(true);
                            new_et2.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            new_et4.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et4" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            new_et4.setText("");
                            new_et3.requestFocus();
                            new_et3.setFocusable(true);
                            new_et3.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            new_et5.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et5" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            new_et5.setText("");
                            new_et4.requestFocus();
                            new_et4.setFocusable(true);
                            new_et4.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            new_et6.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v("Click", "back et6" + i);
                        if (i == KeyEvent.KEYCODE_DEL) {
                            new_et6.setText("");
                            new_et5.requestFocus();
                            new_et5.setFocusable(true);
                            new_et5.setCursorVisible(true);
                        }
                    }
                    return false;
                }
            });

            new_et2.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    new_et3.setFocusable(true);

                    new_et3.setCursorVisible(true);
                    new_et3.requestFocus();
                }
            });

            new_et3.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    new_et4.setFocusable(true);
                    new_et4.setCursorVisible(true);

                    new_et4.requestFocus();
                }
            });

            new_et4.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    new_et5.setFocusable(true);
                    new_et5.setCursorVisible(true);

                    new_et5.requestFocus();
                }
            });

            new_et5.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    new_et6.setFocusable(true);

                    new_et6.setCursorVisible(true);
                    new_et6.requestFocus();
                }
            });

            new_et6.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each box is trimmed, so a box holding a space counts as empty.
                    String old = et1.getText().toString().trim() + et2.getText().toString().trim() + et3.getText().toString().trim() + et4.getText().toString().trim() + et5.getText().toString().trim() + et6.getText().toString().trim();
                    String new_ = new_et1.getText().toString().trim() + new_et2.getText().toString().trim() + new_et3.getText().toString().trim() + new_et4.getText().toString().trim() + new_et5.getText().toString().trim() + new_et6.getText().toString().trim();

                    // Both codes are compared as integers; with six digits each this matches
                    // comparing the text, so 123456 against 123456 is a repeat.
                    if (old.length() == 6 && new_.length() == 6) {
                        int old_passcode, new_passcode;
                        old_passcode = Integer.parseInt(old);
                        new_passcode = Integer.parseInt(new_);
                        if (old_passcode == new_passcode) {
                            et1.setText("");
                            et2.setText("");
                            et3.setText("");
                            et4.setText("");
                            et5.setText("");
                            et6.setText("");
                            new_et1.setText("");
                            new_et2.setText("");
                            new_et3.setText("");
                            new_et4.setText("");
                            new_et5.setText("");
                            new_et6.setText("");

                            et1.requestFocus();
                            et1.setFocusable(true);
                            et1.setCursorVisible(true);
                            alertForSamePasscode();
                        } else {
                            // passcode_temp holds the code last read from or sent to the device;
                            // the change is confirmed later by the 02 82 reply in the receiver.
                            if (old.equalsIgnoreCase(passcode_temp)) {
                                trackerSetPasscode(new_);
                            } else {
                                Toast.makeText(getApplicationContext(), "Entered incorrect passcode", Toast.LENGTH_SHORT).show();
                            }
                            dismiss();
                        }
                    } else if (s.length() == 1) {

                        // A character in the last new box while either code has fewer than six
                        // characters only warns; nothing is cleared.
                        alertMassage("Passcode length should be 6 digits.");
                    }

                }
            });

            et1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    et1.setFocusable(true);
                    et1.setCursorVisible(true);
                }
            });

            new_et1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new_et1.setFocusable(true);
                    new_et1.setCursorVisible(true);
                }
            });

            text_data = (TextView) findViewById(R.id.txt_data);
            // Uses the font loaded by the outer activity in onCreate.
            text_data.setTypeface(font_sfsu_display);

            int maxLength = 1;

            // One character per box in both rows, so six filled boxes give a six-digit code.
            et1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            new_et1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            new_et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            et3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            new_et3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            et4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            new_et4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            et5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            new_et5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            et6.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            new_et6.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }

        /**
         * Only the button with id btn_no acts, closing the dialog; other clicks fall through with
         * no effect.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_no:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * OK opens the system Bluetooth settings for a result with REQUEST_ENABLE_BT; Cancel only
     * closes the dialog.
     */
    private void askForBluetoothPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setMessage("Please enable Bluetooth from Settings");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS), REQUEST_ENABLE_BT);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    /**
     * A cancelled REQUEST_ENABLE_BT result finishes the activity, an OK result returns without
     * further work, and other requests go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode
                == Activity.RESULT_CANCELED) {
            finish();
            return;
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Main-thread handler for updateRunner and the delayed passcode request; as an instance field
     * it exists before onCreate posts to it.
     */
    Handler handle1 = new Handler();
    // Polls once a second; after ten ticks swaps the connecting dialog for the timeout dialog
    final private Runnable updateRunner = new Runnable() {
        @Override
        public void run() {
            Log.v("Click" , "Timer val "+ timer_val);
            timer_val++;
            // On the tenth tick the counter resets and the Runnable stops reposting itself; the
            // timeout dialog replaces the connecting dialog only if that dialog is still showing,
            // because discovering services dismisses it.
            if(timer_val > 9) {
                timer_val = 0;
                if (progress.isShowing()) {
                    if (dialog_timeout == null || !dialog_timeout.isShowing()) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        dialog_timeout.show();
                    }
                }
                handle1.removeCallbacks(updateRunner);
            }else {
                handle1.postDelayed(updateRunner, 1000);
            }
        }
    };

    /**
     * Receives the map from the fragment with id map, stores it in the static googleMap used by
     * handleNewLocation, and draws the current GPS position.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        GPSTracker gps = new GPSTracker(context);

        handleNewLocation(gps.getLatitude(), gps.getLongitude());
    }
}
