/*
 * Runs the main device screen, which has two panels. One is a pager of devices saved in the local
 * database for the stored email. The other is an "Add New Device" list filled from BLE scans. Each
 * resume reloads four parallel static lists (names, addresses, UUIDs, types) from DBHelper,
 * rebuilds the pager and its dots, and starts a filtered, batched low-latency scan that stops
 * itself after SCAN_DURATION. Tapping a device opens a control activity or passes a
 * BluetoothDevice to onDeviceSelected, depending on its stored type and on whether its UUID
 * appears in reachableArray. Bluetooth, location and network checks lead through settings screens
 * and back into startScan via onActivityResult, and a background task sends the stored news
 * preference to a server.
 */
package com.brarimex.incase.proximity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brarimex.incase.R;
import com.brarimex.incase.incase.CustomViewPager;
import com.brarimex.incase.incase.DBHelper;
import com.brarimex.incase.incase.DammyActivity;
import com.brarimex.incase.incase.DeviceControlActivity;
import com.brarimex.incase.incase.DeviceControlActivityNew;
import com.brarimex.incase.incase.HttpHandler;
import com.brarimex.incase.incase.PrivacyPolicy;
import com.brarimex.incase.incase.SavedPreferences;
import com.brarimex.incase.incase.SettingsActivity;
import com.brarimex.incase.profile.multiconnect.BleMulticonnectProfileService;
import com.brarimex.incase.profile.multiconnect.BleMulticonnectProfileServiceReadyActivity;
import com.brarimex.incase.scanner.DeviceListAdapter;
import com.brarimex.incase.scanner.ExtendedBluetoothDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to ProximityService through the multiconnect base class and passes itself to
 * DeviceListAdapter as an IUpdatePager, so that adapter can call onPagerupdate to have the pager
 * redrawn.
 */
public class ProximityActivity extends
        BleMulticonnectProfileServiceReadyActivity<ProximityService.ProximityBinder>
        implements DeviceListAdapter.IUpdatePager {
    private final static String TAG = "ProximityActivity";

    /**
     * Matched in onRequestPermissionsResult; its value only has to differ from the other request
     * codes used by this activity.
     */
    private static final int REQUEST_PERMISSION_REQ_CODE = 34; // any number
    /**
     * Sent with the Bluetooth settings intent; onActivityResult returns early on RESULT_CANCELED
     * and starts a scan plus the location check on RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Sent with the location settings intent; on return, a scan starts only if a network is also
     * connected.
     */
    public static final int REQUEST_ENABLE_LOCATION = 101;
    /**
     * Sent with the Wi-Fi settings intent; on return, a scan starts if one is not already running,
     * whatever the result code.
     */
    public static final int REQUEST_ENABLE_NETWORK = 102;

    /**
     * Milliseconds. startScan posts a runnable with this delay that stops the scan, so one scan
     * lasts at most 7 s unless stopScan runs earlier.
     */
    private static final long SCAN_DURATION = 7000;

    private BluetoothAdapter mBluetoothAdapter;
    private DeviceListAdapter mAdapter;
    private GridView my_gridview;
    private CustomMyDevicesAdapter mydeviceAdapter;
    private View mPermissionRationale;
    private Button mScanButton;
    /**
     * Static so other code can reach the arrows; mScan_fwd is shown only in My Devices mode when
     * at least one saved device exists.
     */
    public static ImageView mScan_fwd, mScan_back;
    private Typeface typeface;
    private ImageView btn_add_device;

    /**
     * Set to "LOCK", "LUGG" or another type string just before leaving this screen for a device,
     * so the next screen can read which kind was picked.
     */
    public static String device_type;
    private LinearLayout add_device_ll;
    private LinearLayout my_scan_ll;
    private CustomViewPager view_pager;
    private List<ImageView> dots;
    private RelativeLayout lay_add_new_device_text;
    /**
     * Name of the private SharedPreferences file read through pref for "email" and "enable_news".
     */
    public static String MY_PREFS_NAME = "data_values";
    /**
     * Persists the "help_str" flag across activity instances; see str_help.
     */
    public static SavedPreferences session;
    private String status;

    /**
     * Parallel lists: index i in allDeviceNames, allDeviceAddess, allUuids and allDeviceTypes
     * describes one saved device. reachableArray holds UUIDs that are compared case-insensitively
     * with allUuids to mark a device Reachable. Being static, they outlive this instance and are
     * replaced in onCreateView.
     */
    public static ArrayList<String> allDeviceNames = new ArrayList<String>(), allDeviceAddess = new ArrayList<String>(),
            allDeviceTypes = new ArrayList<String>(), allUuids = new ArrayList<String>(), reachableArray = new ArrayList<String>();
    /**
     * Set in onServiceBinded so the ProximityService binder can be reached statically; here it is
     * only logged.
     */
    public static ProximityService.ProximityBinder binder_copy;

    private SavedPreferences sharedPreferences;

    private DBHelper dbHelper;
    private String email_txt;
    private ListView gridview;
    private SharedPreferences pref;
    /**
     * "1" means the activity should come back in "Add New Device" mode and skip the saved-device
     * reload on the next resume. It is set when a scan-list tap finds Bluetooth off, and onResume
     * resets it to "0".
     */
    private String str_help = "0";
    /**
     * Set to 1 whenever the Add New Device panel is opened from either add button.
     */
    public static int scan_int = 0;
    /**
     * Records where a connection attempt began: 1 for a saved LUGG device (from the grid or the
     * pager), 2 for a tap in the scan result list.
     */
    public static int mydevice_connect = 0;
    /**
     * Index into the parallel lists of the saved LUGG device whose connection was just requested.
     */
    public static int mydevice_position = 0;
    /**
     * Last device handed to a connection path or reported by onDeviceConnected; static so other
     * screens can read it.
     */
    public static BluetoothDevice device_connected;
    private ParcelUuid mUuid;
    private TextView text_addnew_device, mydevices_txt, add_device_txt,
            privacy, app_version;
    private PagerAdapter pager_adapter;
    private ImageButton view_pager_left, viewpager_right;
    /**
     * Full-screen loading overlay. It is shown at creation when str_help is "1" and hidden when
     * the scan times out or the scanner fails to start.
     */
    public static RelativeLayout simpleProgressBar;
    private Context mContext;
    private List<BluetoothDevice> mDevices;
    private TextView scan_bottom_text;
    private ImageView scan_mydevice_logo;
    private ImageView scan_mydevice_menu;
    private TextView scan_title;
    /**
     * Starts true, so the first resume with Bluetooth off shows no prompt. onResume then sets it
     * false, so later resumes with Bluetooth off do show the Bluetooth settings dialog.
     */
    public boolean blue_enable = true;
    /**
     * Full-screen scan dialog shown while the Add New Device panel searches. Closing it or letting
     * the scan time out returns to My Devices.
     */
    public static CustomDialogForScan customDialogForScan;
    public static ProgressDialog progress_addnewdevices;
    private LinearLayout dotsLayout;
    /**
     * Last instance created, returned by getInstance.
     */
    private static ProximityActivity proximityActivity_instance;

    /**
     * Carries only the delayed stop runnable from startScan. stopScan clears every callback on it,
     * which cancels a pending timeout.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set true only after scanner.startScan returns without throwing, and false in stopScan. Most
     * entry points check it so a second scan is not started.
     */
    private boolean mIsScanning = false;

    /**
     * Called by the base activity to build the UI. It creates the dialogs, loads the help flag,
     * resets the shared lists and then wires all views through setGUI.
     */
    @Override
    protected void onCreateView(final Bundle savedInstanceState) {
        // Set the layout
        setContentView(R.layout.scan_main);
        Log.v("ABCD", "OnCreate");
        progress_addnewdevices = new ProgressDialog(this);
        progress_addnewdevices.setMessage("Loading..");

        progress_addnewdevices.setCancelable(false);
        customDialogForScan = new CustomDialogForScan(this);
        customDialogForScan.setCancelable(false);
        // Published before any view work, so getInstance returns this activity for the rest of its
        // life.
        proximityActivity_instance = this;
        session = new SavedPreferences(getApplicationContext());

        // Loaded before setGUI because setGUI reads str_help to decide whether to open straight
        // into the scanner panel.
        str_help = session.load_help_bool("help_str");
        simpleProgressBar = (RelativeLayout) findViewById(R.id.lay_loading);
        if (str_help.equalsIgnoreCase("1")) {

            simpleProgressBar.setVisibility(View.VISIBLE);
        }

        pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        dbHelper = new DBHelper(ProximityActivity.this);
        // New list objects replace any left by an earlier instance, since these fields are static.
        // The adapters built in setGUI then start from empty data.
        allUuids = new ArrayList<String>();
        allDeviceNames = new ArrayList<String>();
        allDeviceTypes = new ArrayList<String>();
        allDeviceAddess = new ArrayList<String>();
        reachableArray = new ArrayList<String>();

        // Must run last: it builds adapters over the lists created just above and reads str_help.
        setGUI();
    }

    /**
     * Each return to the screen re-checks the location permission. With it granted, the method
     * checks Bluetooth and location, reloads saved devices unless the help flag is set, then
     * starts a scan and the news update. Without the permission, only the request runs, and
     * scanning waits for onRequestPermissionsResult.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.v("ABCD", "onREudme ");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request runs only when no rationale is due; when the user has denied before and
            // a rationale is expected, nothing is requested here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
        } else {
            // Bluetooth on leads to the location and network checks, which may start a scan.
            // Bluetooth off prompts only once blue_enable is false. For example, the first resume
            // sets blue_enable false without prompting, and the second resume with Bluetooth still
            // off shows the dialog.
            if (mBluetoothAdapter.isEnabled()) {
                try {
                    askForLocationPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!blue_enable) {
                askForBluetoothPermission();
            }

            try {
                // Closing a leftover scan dialog makes the screen reopen in My Devices mode.
                if (customDialogForScan != null) {
                    if (customDialogForScan.isShowing()) {
                        customDialogForScan.dismiss();
                    }
                }
            } catch (Exception e) {
            }

            blue_enable = false;


            Log.v("ABCD", "----" + str_help);
            try {
                // With the help flag at "1" the current lists and the scanner panel from setGUI
                // are kept, so the Add New Device view survives this resume.
                if (!str_help.equalsIgnoreCase("1")) {
                    reachableArray.clear();
                    allUuids.clear();
                    allDeviceNames.clear();
                    allDeviceTypes.clear();
                    allDeviceAddess.clear();


                    // Saved devices are stored per account email; an empty string is used when
                    // none is stored.
                    String email_txt = pref.getString("email", "");
                    ArrayList<ArrayList<String>> allarrays = new ArrayList<>();

                    // Returns four parallel lists indexed 0 names, 1 addresses, 2 UUIDs, 3 types,
                    // as read below. For two saved devices, get(0) might be ["Bag","Lock"] and
                    // get(3) ["LUGG","LOCK"].
                    allarrays = dbHelper.getDevicesForEmail(email_txt);
                    Log.v("Values: ", "Address: " + allarrays);

                    mScan_back.setVisibility(View.INVISIBLE);
                    scan_bottom_text.setVisibility(View.INVISIBLE);
                    scan_title.setVisibility(View.INVISIBLE);
                    // A non-empty result shows the forward arrow to the add panel; an empty one
                    // shows the add-new-device prompt instead.
                    if (allarrays.size() > 0) {
                        mScan_fwd.setVisibility(View.VISIBLE);
                        lay_add_new_device_text.setVisibility(View.GONE);
                    } else {
                        mScan_fwd.setVisibility(View.INVISIBLE);

                        lay_add_new_device_text.setVisibility(View.VISIBLE);
                    }
                    scan_mydevice_logo.setVisibility(View.VISIBLE);
                    scan_mydevice_menu.setVisibility(View.VISIBLE);
                    scan_title.setText("My Devices");
                    gridview.setVisibility(View.GONE);
                    add_device_ll.setVisibility(View.GONE);
                    my_scan_ll.setVisibility(View.VISIBLE);
                    // The loop length is taken from the names list, so all four inner lists must
                    // be at least that long or get(i) throws and the outer catch runs.
                    if (dbHelper.numberOfRows() > 0 && allarrays.size() > 0) {
                        for (int i = 0; i < allarrays.get(0).size(); i++) {

                            allDeviceNames.add(allarrays.get(0).get(i));
                            allDeviceAddess.add(allarrays.get(1).get(i));
                            allUuids.add(allarrays.get(2).get(i));
                            allDeviceTypes.add(allarrays.get(3).get(i));
                        }
                        Log.v("Click", "UUids " + allUuids);
                        my_gridview.setVisibility(View.GONE);
                        view_pager.setVisibility(View.VISIBLE);
                        mydeviceAdapter = new CustomMyDevicesAdapter(getApplicationContext(), 1, allDeviceNames, allUuids, allDeviceTypes);
                        my_gridview.setAdapter(mydeviceAdapter);

                        addDots(allDeviceNames.size());
                        // The current page is read before setAdapter, because replacing a
                        // ViewPager adapter moves it back to page 0. setCurrentItem(k) then
                        // restores the page the user was on.
                        int k = 0;

                        try {
                            if (view_pager != null) {
                                k = view_pager.getCurrentItem();
                            }
                        } catch (Exception e) {
                        }
                        pager_adapter = new ViewPagerAdapter(getApplicationContext(), allDeviceNames, allDeviceTypes);
                        view_pager.setAdapter(pager_adapter);
                        view_pager.setCurrentItem(k);
                        mydevices_txt.setText(getString(R.string.mydevices_str));
                    } else {
                        my_gridview.setVisibility(View.GONE);
                        view_pager.setVisibility(View.GONE);
                        mydevices_txt.setText(getString(R.string.mydevice_nodevice_str));
                        // Zero pages clears the dot row entirely.
                        addDots(0);
                    }
                    Log.v("ABCD", "----end " + str_help);
                }
            } catch (Exception e) {
                // A failed reload still clears the help flag, so the next resume tries the reload
                // again.
                session.save_help_bool("help_str", "0");
            }
            // The flag is consumed here on every successful path, so it affects at most one
            // resume.
            session.save_help_bool("help_str", "0");
            str_help = "0";

            // A fresh scan-result adapter replaces the one from setGUI before the new scan begins.
            mAdapter = new DeviceListAdapter(getApplicationContext(), this);
            gridview.setAdapter(mAdapter);
            // A long press on a saved-device grid item offers deletion of that index.
            my_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    alertForDeleteDevice(ProximityActivity.this, position);
                    return true;
                }
            });


            if (!mIsScanning) {
                startScan();
            }
            // The news-preference request is sent on every resume that gets past the permission
            // check.
            new JsonData().execute();
        }
    }

    /**
     * The OK button opens the system Bluetooth settings for a result. onActivityResult resumes
     * scanning on RESULT_OK; Cancel only closes the dialog.
     */
    private void askForBluetoothPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ProximityActivity.this);
        dialog.setMessage("Please enable Bluetooth from Settings");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                Intent myIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(myIntent, REQUEST_ENABLE_BT);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Finds every view and installs all listeners. It also builds initial adapters over the
     * still-empty lists, so onResume can later swap in filled ones.
     */
    private void setGUI() {
        dotsLayout = (LinearLayout) findViewById(R.id.dots);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/sfns_display.ttf");
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Later code calls isEnabled on this adapter without a null check, so the device must have
        // a Bluetooth adapter.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        gridview = (ListView) findViewById(R.id.scan_list);
        my_gridview = (GridView) findViewById(R.id.my_scan_list);

        scan_title = (TextView) findViewById(R.id.scan_title);
        add_device_txt = (TextView) findViewById(R.id.add_device_txt);
        privacy = (TextView) findViewById(R.id.privacy);
        app_version = (TextView) findViewById(R.id.app_version);
        mydevices_txt = (TextView) findViewById(R.id.mydevices_txt);
        my_scan_ll = (LinearLayout) findViewById(R.id.my_scan_ll);
        add_device_ll = (LinearLayout) findViewById(R.id.add_device_ll);
        view_pager = (CustomViewPager) findViewById(R.id.device_viewpager);
        view_pager_left = (ImageButton) findViewById(R.id.viewpager_left);
        viewpager_right = (ImageButton) findViewById(R.id.viewpager_right);

        // Keeps the dots and arrows in step with swipes. For count = 3, page 0 hides left and
        // shows right, page 1 shows both, and page 2 shows left and hides right. With one page or
        // none, both arrows are hidden.
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.v("UUAD", "----------------- postion " + i);
                int count = allDeviceNames.size();
                selectDot(i, count);
                if (count > 1) {
                    if (count - 1 > i) {
                        viewpager_right.setVisibility(View.VISIBLE);
                    }
                    if (i > 0) {
                        view_pager_left.setVisibility(View.VISIBLE);
                    }
                    if (i == 0) {
                        view_pager_left.setVisibility(View.GONE);
                    }

                    if (count - 1 == i) {
                        viewpager_right.setVisibility(View.GONE);
                    }
                } else {
                    view_pager_left.setVisibility(View.GONE);
                    viewpager_right.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        view_pager_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back; reaching page 0 hides the left arrow, and the right arrow
                // is shown because a later page now exists.
                int k = view_pager.getCurrentItem();
                if (k > 0) {
                    view_pager.setCurrentItem((k - 1));

                    if ((k - 1) == 0) {
                        view_pager_left.setVisibility(View.GONE);
                    }
                    viewpager_right.setVisibility(View.VISIBLE);
                }
            }
        });

        viewpager_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page forward only when a later page exists. For count = 3 at k = 1, it
                // moves to 2, hides the right arrow because 2 is the last index, and shows the
                // left arrow.
                int k = view_pager.getCurrentItem();
                int count = allDeviceNames.size();

                if ((count - 1) > k) {
                    view_pager.setCurrentItem((k + 1));
                    if ((count - 1) == (k + 1)) {
                        viewpager_right.setVisibility(View.GONE);
                    }
                    view_pager_left.setVisibility(View.VISIBLE);
                }
            }
        });
        // The grid stays hidden; saved devices are shown through the pager, while the grid adapter
        // still serves the reachability lookups in its click handler.
        my_gridview.setVisibility(View.GONE);

        privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        scan_title.setTypeface(typeface);
        add_device_txt.setTypeface(typeface);
        mydevices_txt.setTypeface(typeface);
        privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(ProximityActivity.this, PrivacyPolicy.class);
                startActivity(i);
            }
        });
        try {
            // If the package lookup throws, the version text is left as the layout set it.
            app_version.setText("App Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
        mydeviceAdapter = new CustomMyDevicesAdapter(getApplicationContext(), 1, allDeviceNames, allUuids, allDeviceTypes);
        my_gridview.setAdapter(mydeviceAdapter);
        pager_adapter = new ViewPagerAdapter(getApplicationContext(), allDeviceNames, allDeviceTypes);
        view_pager.setAdapter(pager_adapter);
        mAdapter = new DeviceListAdapter(getApplicationContext(), this);
        gridview.setAdapter(mAdapter);
        // A tap on a scan result stops any running scan and marks the connection as coming from
        // the scan list. It then hands the result's device to onDeviceSelected. If Bluetooth is
        // off, it prompts and sets the help flag, so the next resume keeps this panel.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (mBluetoothAdapter.isEnabled()) {
                    if (mIsScanning)
                        stopScan();
                    mydevice_connect = 2;
                    device_type = "LUGG";
                    final ExtendedBluetoothDevice d = (ExtendedBluetoothDevice) mAdapter.getItem(position);
                    // A result without a device or name cannot be connected. The scan is
                    // restarted, and the view falls back to My Devices with the same steps as the
                    // back arrow.
                    if (d.device != null && d.name != null) {
                        onDeviceSelected(d.device, d.name);
                        device_connected = d.device;
                    } else {
                        Toast.makeText(getApplicationContext(), "Device not available. Please re-scan.", Toast.LENGTH_SHORT).show();

                        if (!mIsScanning) {
                            startScan();
                        }

                        mScan_back.setVisibility(View.INVISIBLE);
                        scan_bottom_text.setVisibility(View.INVISIBLE);
                        scan_title.setVisibility(View.INVISIBLE);
                        if (allDeviceNames != null) {
                            if (allDeviceNames.size() > 0) {
                                mScan_fwd.setVisibility(View.VISIBLE);
                                lay_add_new_device_text.setVisibility(View.GONE);
                            } else {
                                mScan_fwd.setVisibility(View.INVISIBLE);
                                lay_add_new_device_text.setVisibility(View.VISIBLE);
                            }
                        }
                        scan_mydevice_logo.setVisibility(View.VISIBLE);
                        scan_mydevice_menu.setVisibility(View.VISIBLE);
                        scan_title.setText("My Devices");
                        add_device_ll.setVisibility(View.GONE);
                        my_scan_ll.setVisibility(View.VISIBLE);
                        Animation RightSwipe = AnimationUtils.loadAnimation(ProximityActivity.this, R.anim.right_slide);
                        add_device_ll.startAnimation(RightSwipe);
                    }
                } else {
                    askForBluetoothPermission();
                    str_help = "1";
                }
            }
        });

        // A tap on a saved device chooses its route by the type stored at that index. LOCK opens
        // DeviceControlActivity, LUGG connects through onDeviceSelected, and NoviConnected opens
        // DeviceControlActivityNew. An unreachable device gets a dialog instead.
        my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reachability is read from the row's text, which CustomMyDevicesAdapter.getView
                // sets to "Reachable" or "Unreachable" by matching the UUID against
                // reachableArray.
                TextView delete = (TextView) arg1.findViewById(R.id.delete);
                String reachability = delete.getText().toString();
                Log.v("Click", allDeviceTypes + "Device Type " + allDeviceTypes.get(position));
                if (reachability.equalsIgnoreCase("Reachable")) {
                    if (mIsScanning)
                        stopScan();
                    // LIST_ID 2 marks a launch for a reachable saved device; the unreachable path
                    // sends -1.
                    if (allDeviceTypes.get(position).equalsIgnoreCase("LOCK")) {
                        device_type = "LOCK";
                        final Intent intent = new Intent(ProximityActivity.this, DeviceControlActivity.class);
                        intent.putExtra("DEVICE_NAME", allDeviceNames.get(position));
                        intent.putExtra("DEVICE_ADDRESS", allDeviceAddess.get(position));
                        intent.putExtra("DEVICE_UUID", allUuids.get(position));
                        intent.putExtra("LIST_ID", 2);
                        startActivity(intent);
                    } else if (allDeviceTypes.get(position).equalsIgnoreCase("LUGG")) {
                        mydevice_connect = 1;
                        mydevice_position = position;
                        ExtendedBluetoothDevice item = null;
                        try {
                            item = (ExtendedBluetoothDevice) mAdapter.getItem(1);
                        } catch (Exception e) {

                        }
                        // The device was stored as JSON under its trimmed address. With no stored
                        // entry, the empty default makes Gson return null, and no connection is
                        // attempted.
                        String json = SavedPreferences.preferences1.getString("" + allDeviceAddess.get(position).trim(), "");
                        Gson gson = new Gson();
                        BluetoothDevice device1 = gson.fromJson(json, BluetoothDevice.class);
                        Log.v("Click", "position " + position);
                        if (device1 != null) {
                            onDeviceSelected(device1, device1.getName());
                        }
                    } else if (allDeviceTypes.get(position).equalsIgnoreCase("NoviConnected")) {
                        device_type = "TUMI";
                        final Intent intent = new Intent(ProximityActivity.this, DeviceControlActivityNew.class);
                        intent.putExtra("DEVICE_NAME", allDeviceNames.get(position));
                        intent.putExtra("DEVICE_ADDRESS", allDeviceAddess.get(position));
                        intent.putExtra("DEVICE_UUID", allUuids.get(position));
                        intent.putExtra("LIST_ID", 2);

                        Gson gson = new Gson();

                        // This lookup does not trim the address, unlike the LUGG branch; the
                        // decoded device is stored in device_connected before the control screen
                        // opens.
                        String json = SavedPreferences.preferences1.getString("" + allDeviceAddess.get(position), "");
                        BluetoothDevice ble_device = gson.fromJson(json, BluetoothDevice.class);
                        Log.v("Click", "binder_copy " + binder_copy);
                        device_connected = ble_device;
                        startActivity(intent);

                    }
                } else {
                    // An unreachable device can still be opened: OK starts DammyActivity with the
                    // same three extras and LIST_ID -1, and Cancel only dismisses.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProximityActivity.this);
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.string_notreachable))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int ids) {
                                    Intent intent = new Intent(ProximityActivity.this, DammyActivity.class);
                                    intent.putExtra("DEVICE_NAME", allDeviceNames.get(position));
                                    intent.putExtra("DEVICE_ADDRESS", allDeviceAddess.get(position));
                                    intent.putExtra("DEVICE_UUID", allUuids.get(position));
                                    intent.putExtra("LIST_ID", -1);
                                    startActivity(intent);
                                }
                            });


                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        mScanButton = (Button) findViewById(R.id.scan_btn);
        mScan_fwd = (ImageView) findViewById(R.id.scan_fwd);
        btn_add_device = (ImageView) findViewById(R.id.btn_add_device);
        text_addnew_device = (TextView) findViewById(R.id.text_addnew_device);
        lay_add_new_device_text = (RelativeLayout) findViewById(R.id.lay_add_new_device_text);
        scan_mydevice_logo = (ImageView) findViewById(R.id.scan_mydevice_logo);
        scan_mydevice_menu = (ImageView) findViewById(R.id.scan_mydevice_menu);
        scan_bottom_text = (TextView) findViewById(R.id.scan_bottom_text);
        mScan_back = (ImageView) findViewById(R.id.scan_back);
        scan_bottom_text.setTypeface(typeface);

        // restore the scanner state
        if (str_help.equalsIgnoreCase("1")) {

            // Reached only when the help flag was "1" at creation. The screen opens in Add New
            // Device mode with the scan list visible and the My Devices controls hidden.
            mAdapter.notifyDataSetChanged();
            mScan_back.setVisibility(View.VISIBLE);
            scan_title.setVisibility(View.VISIBLE);
            scan_bottom_text.setVisibility(View.VISIBLE);

            mScan_fwd.setVisibility(View.INVISIBLE);

            lay_add_new_device_text.setVisibility(View.GONE);
            scan_mydevice_logo.setVisibility(View.GONE);
            scan_mydevice_menu.setVisibility(View.GONE);
            scan_title.setText("Add New Device");
            gridview.setVisibility(View.VISIBLE);
            add_device_ll.setVisibility(View.VISIBLE);
        }

        scan_mydevice_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon opens SettingsActivity; it is hidden while the add panel is shown.
                Intent i = new Intent(ProximityActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button toggles: stopScan sets its label back to scan, and startScan sets it
                // to cancel once permission is held.
                if (mIsScanning)
                    stopScan();
                else
                    startScan();
            }
        });

        mScan_fwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // Opens the Add New Device panel. It starts a scan if idle, shows the scan dialog
                // and switches titles and visibility. If showing the dialog throws, the back arrow
                // is shown so the user can still leave the panel.
                if (mBluetoothAdapter.isEnabled()) {
                    if (!mIsScanning)
                        startScan();
                    try {
                        if (progress_addnewdevices != null) {
                            if (!progress_addnewdevices.isShowing()) {
                            }
                        }
                        if (customDialogForScan != null) {
                            if (!customDialogForScan.isShowing()) {
                                customDialogForScan.show();
                                mScan_back.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        mScan_back.setVisibility(View.VISIBLE);
                    }
                    scan_int = 1;
                    mAdapter.notifyDataSetChanged();
                    scan_title.setVisibility(View.VISIBLE);
                    scan_bottom_text.setVisibility(View.VISIBLE);
                    mScan_fwd.setVisibility(View.INVISIBLE);
                    lay_add_new_device_text.setVisibility(View.GONE);
                    scan_mydevice_logo.setVisibility(View.GONE);
                    scan_mydevice_menu.setVisibility(View.GONE);
                    scan_title.setText("Add New Device");
                    gridview.setVisibility(View.VISIBLE);
                    add_device_ll.setVisibility(View.VISIBLE);
                    Animation LeftSwipe = AnimationUtils.loadAnimation(ProximityActivity.this, R.anim.left_slide);
                    add_device_ll.startAnimation(LeftSwipe);
                } else {
                    askForBluetoothPermission();
                }
            }
        });
        btn_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Does the same as the forward arrow, for the add-device button in the empty-list
                // prompt.
                if (mBluetoothAdapter.isEnabled()) {
                    if (!mIsScanning)
                        startScan();

                    try {
                        if (progress_addnewdevices != null) {
                            if (!progress_addnewdevices.isShowing()) {
                            }
                        }
                        if (customDialogForScan != null) {
                            if (!customDialogForScan.isShowing()) {
                                customDialogForScan.show();
                                mScan_back.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        mScan_back.setVisibility(View.VISIBLE);
                    }
                    scan_int = 1;
                    mAdapter.notifyDataSetChanged();
                    scan_title.setVisibility(View.VISIBLE);
                    scan_bottom_text.setVisibility(View.VISIBLE);
                    mScan_fwd.setVisibility(View.INVISIBLE);
                    lay_add_new_device_text.setVisibility(View.GONE);
                    scan_mydevice_logo.setVisibility(View.GONE);
                    scan_mydevice_menu.setVisibility(View.GONE);
                    scan_title.setText("Add New Device");
                    gridview.setVisibility(View.VISIBLE);
                    add_device_ll.setVisibility(View.VISIBLE);
                    Animation LeftSwipe = AnimationUtils.loadAnimation(ProximityActivity.this, R.anim.left_slide);
                    add_device_ll.startAnimation(LeftSwipe);
                } else {
                    askForBluetoothPermission();
                }
            }
        });


        mScan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Returns to My Devices mode and starts a scan if idle, so reachability keeps
                // updating. The forward arrow or the empty prompt is chosen by whether any saved
                // names exist.
                if (mBluetoothAdapter.isEnabled()) {
                    if (!mIsScanning)
                        startScan();


                    mScan_back.setVisibility(View.INVISIBLE);
                    scan_bottom_text.setVisibility(View.INVISIBLE);
                    scan_title.setVisibility(View.INVISIBLE);
                    if (allDeviceNames != null) {
                        if (allDeviceNames.size() > 0) {
                            mScan_fwd.setVisibility(View.VISIBLE);
                            lay_add_new_device_text.setVisibility(View.GONE);
                        } else {
                            mScan_fwd.setVisibility(View.INVISIBLE);
                            lay_add_new_device_text.setVisibility(View.VISIBLE);
                        }
                    }
                    scan_mydevice_logo.setVisibility(View.VISIBLE);
                    scan_mydevice_menu.setVisibility(View.VISIBLE);
                    scan_title.setText("My Devices");
                    add_device_ll.setVisibility(View.GONE);
                    my_scan_ll.setVisibility(View.VISIBLE);
                    Animation RightSwipe = AnimationUtils.loadAnimation(ProximityActivity.this, R.anim.right_slide);
                    add_device_ll.startAnimation(RightSwipe);
                } else {
                    askForBluetoothPermission();

                }
            }
        });
    }

    @Override
    protected int getLoggerProfileTitle() {
        return R.string.proximity_feature_title;
    }

    /**
     * The binder is kept only in the static field; onServiceUnbinded leaves it as it was.
     */
    @Override
    protected void onServiceBinded(final ProximityService.ProximityBinder binder) {
        binder_copy = binder;
    }

    @Override
    protected void onServiceUnbinded() {
        // nothing to do here
    }

    @Override
    protected Class<? extends BleMulticonnectProfileService> getServiceClass() {
        return ProximityService.class;
    }

    @Override
    protected int getAboutTextId() {
        return R.string.proximity_about_text;
    }

    /**
     * Returned to the base class as its filter UUID; startScan below builds its own filter list.
     */
    @Override
    protected UUID getFilterUUID() {
        return ProximityManager.LINKLOSS_SERVICE_UUID;
    }

    @Override
    public void onDeviceConnecting(final BluetoothDevice device) {
        // TODO do we need to do anything here?
    }

    /**
     * Records the connected device in the shared static so other screens see the latest
     * connection.
     */
    @Override
    public void onDeviceConnected(final BluetoothDevice device) {
        device_connected = device;

    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        // nothing to do here
    }

    @Override
    public void onDeviceDisconnecting(final BluetoothDevice device) {
        // TODO do we need to do anything here?
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        Log.v("Click", "Device Disconnected PA");
    }

    @Override
    public void onDeviceNotSupported(final BluetoothDevice device) {
        super.onDeviceNotSupported(device);
    }

    @Override
    public void onLinklossOccur(final BluetoothDevice device) {
    }

    @Override
    public void onBatteryValueReceived(BluetoothDevice device, final int value) {
    }

    private void showLinklossDialog(final String name) {
        try {
            LinklossFragment dialog = LinklossFragment.getInstance(name);
            dialog.show(getSupportFragmentManager(), "scan_fragment");
        }
        catch(Exception e)
        {

        }
    }

    @Override
    protected void onDestroy() {
        // The scan is stopped on destroy as well, so the scanner callback does not outlive the
        // activity.
        super.onDestroy();

        if (mIsScanning)
            stopScan();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only the location request is handled. The grant check reads just the first result
        // because one permission was asked, and a grant starts scanning at once.
        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    if (!mIsScanning)
                        startScan();

                } else {

                    Toast.makeText(this, R.string.no_required_permission, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Starts a BLE scan once the coarse location permission is held; without it, the method
     * requests it, or shows the rationale view, and returns. On success it refreshes the three
     * adapters, switches the button to cancel and arms a stop after SCAN_DURATION.
     */
    private void startScan() {

        Log.v("ABCD", "Strat Scan -------------------");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    && mPermissionRationale != null
                    && mPermissionRationale.getVisibility() == View.GONE) {
                mPermissionRationale.setVisibility(View.VISIBLE);
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
            }
        } else {
            if (mPermissionRationale != null)
                mPermissionRationale.setVisibility(View.GONE);


            // All three adapters redraw before results arrive, so reachability labels reflect the
            // current reachableArray.
            mAdapter.notifyDataSetChanged();
            mydeviceAdapter.notifyDataSetChanged();
            pager_adapter.notifyDataSetChanged();
            mScanButton.setText(R.string.scanner_action_cancel);
            try {
                final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                // A report delay of 1000 ms makes the scanner deliver results in one-second
                // batches to onBatchScanResults rather than one by one to onScanResult. Hardware
                // batching is turned off so the batching is done by the library.
                final ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(1000)
                        .setUseHardwareBatchingIfSupported(false).build();
                final List<ScanFilter> filters = new ArrayList<>();

                // Three service UUID filters; a device passes if it advertises any one of them.
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("00001803-0000-1000-8000-00805f9b34fb")).build());
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).build());
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("00001C00-D102-11E1-9B23-00025B00A5A5")).build());
                scanner.startScan(filters, settings, scanCallback);
            } catch (Exception e) {
                // If the scanner cannot start, the button and loading overlay are reset and
                // mIsScanning stays false, so no timeout is posted.
                mScanButton.setText(R.string.scanner_action_scan);
                simpleProgressBar.setVisibility(View.GONE);
                return;
            }
            mIsScanning = true;
            // Stop the scan after SCAN_DURATION.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs SCAN_DURATION after the start unless stopScan cleared it first; the
                    // mIsScanning check skips it if the scan already ended.
                    if (mIsScanning) {
                        Log.v("UUAD", " Stop Sacn");
                        stopScan();
                        // If the loading overlay is still up when time runs out and the scan
                        // adapter holds no entries, the user is told that nothing is in range.
                        if (simpleProgressBar.getVisibility() == View.VISIBLE) {
                            simpleProgressBar.setVisibility(View.GONE);
                            if (mAdapter.getCount() <= 0)
                                show_alert_dialog("No devices are available in the range");
                        }
                        // An open scan dialog at timeout means the search gave nothing to pick; it
                        // is closed, and the same "no devices" alert is shown, whose OK returns to
                        // My Devices.
                        try {
                            if (customDialogForScan != null) {
                                if (customDialogForScan.isShowing()) {
                                    customDialogForScan.dismiss();
                                    show_alert_dialog("No devices are available in the range");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }, SCAN_DURATION);
        }

    }

    private void stopScan() {
        // Clearing with a null token removes every pending callback on mHandler, including the
        // stop timeout, even when no scan is running.
        mHandler.removeCallbacksAndMessages(null);
        if (mIsScanning) {
            mScanButton.setText(R.string.scanner_action_scan);

            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            mIsScanning = false;
        }
    }

    /**
     * Asks for confirmation, then deletes the database row for the UUID at position. It then
     * reloads the saved lists exactly as onResume does, rebuilds the pager and dots and restarts
     * scanning. Any exception along the way shows the failure dialog.
     */
    private void alertForDeleteDevice(Context context, final int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProximityActivity.this);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.device_delete))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int ids) {
                        try {
                            if (dbHelper != null) {
                                // The row id comes back as a string and is parsed to int; a
                                // non-numeric or missing id throws and reaches the failure dialog.
                                String id = dbHelper.getid(allUuids.get(position));
                                dbHelper.deleteContact(Integer.parseInt(id));

                                // The success dialog is shown before the lists are reloaded; the
                                // reload runs behind it.
                                simpleAlertforRemoveDevice();
                                reachableArray.clear();
                                allUuids.clear();
                                allDeviceNames.clear();
                                allDeviceTypes.clear();
                                allDeviceAddess.clear();

                                String email_txt = pref.getString("email", "");
                                ArrayList<ArrayList<String>> allarrays = new ArrayList<>();

                                allarrays = dbHelper.getDevicesForEmail(email_txt);
                                Log.v("Values: ", "Address: " + allarrays);

                                if (allarrays.size() > 0) {
                                    mScan_fwd.setVisibility(View.VISIBLE);
                                    lay_add_new_device_text.setVisibility(View.GONE);
                                } else {
                                    mScan_fwd.setVisibility(View.INVISIBLE);
                                    lay_add_new_device_text.setVisibility(View.VISIBLE);
                                }
                                // The same four-list copy as onResume. The pager adapter is
                                // replaced rather than notified so the removed page disappears.
                                if (dbHelper.numberOfRows() > 0 && allarrays.size() > 0) {
                                    for (int i = 0; i < allarrays.get(0).size(); i++) {
                                        allDeviceNames.add(allarrays.get(0).get(i));
                                        allDeviceAddess.add(allarrays.get(1).get(i));
                                        allUuids.add(allarrays.get(2).get(i));
                                        allDeviceTypes.add(allarrays.get(3).get(i));
                                    }
                                    my_gridview.setVisibility(View.GONE);
                                    view_pager.setVisibility(View.VISIBLE);
                                    mydeviceAdapter = new CustomMyDevicesAdapter(getApplicationContext(), 1, allDeviceNames, allUuids, allDeviceTypes);
                                    my_gridview.setAdapter(mydeviceAdapter);
                                    pager_adapter = new ViewPagerAdapter(getApplicationContext(), allDeviceNames, allDeviceTypes);
                                    view_pager.setAdapter(pager_adapter);
                                    mAdapter.updatepager();
                                    mydevices_txt.setText(getString(R.string.mydevices_str));
                                } else {
                                    my_gridview.setVisibility(View.GONE);
                                    view_pager.setVisibility(View.GONE);
                                    mydevices_txt.setText(getString(R.string.mydevice_nodevice_str));
                                }
                                // The dot count follows the reloaded name list; zero removes all
                                // dots.
                                addDots(allDeviceNames.size());
                                if (!mIsScanning)
                                    startScan();
                                mAdapter.clearDevices();
                            } else {
                                showAlertForDeleteFailed("Error Removing Device", "There was a problem removing the device from memory. Please try again.");
                            }

                        } catch (Exception e) {
                            showAlertForDeleteFailed("Error Removing Device", "There was a problem removing the device from memory. Please try again.");
                            Log.v(TAG, " ERROR");
                        }
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A titled message with an OK button that only closes it, used for both failure cases when
     * deleting.
     */
    private void showAlertForDeleteFailed(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProximityActivity.this);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int ids) {
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Handles the settings screens opened by this class. A Bluetooth OK starts a scan and the
     * location and network check, a location return scans only when a network is connected, and a
     * Wi-Fi return scans if idle. Any other request code goes to the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            return;
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {

            if (!mIsScanning) {
                startScan();
            }
            try {
                askForLocationPermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            if (isNetworkAvailable()) {

                if (!mIsScanning)
                    startScan();
            }

        } else if (requestCode == REQUEST_ENABLE_NETWORK) {
            if (!mIsScanning)
                startScan();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks, in order, location services then network. Location off opens a dialog leading to
     * location settings. Location on with a network starts a scan if idle. Location on without a
     * network offers Wi-Fi settings.
     */
    private void askForLocationPermission() {

        Log.v("Click", "Location Service " + locationServicesEnabled(getApplicationContext()));

        try {
            if (!locationServicesEnabled(getApplicationContext())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ProximityActivity.this);
                dialog.setMessage("Please enable Location Services");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(myIntent, REQUEST_ENABLE_LOCATION);


                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                dialog.show();
            } else {
                if (isNetworkAvailable()) {
                    if (!mIsScanning)
                        startScan();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ProximityActivity.this);
                    dialog.setMessage("Please enable wifi from Settings");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(myIntent, REQUEST_ENABLE_NETWORK);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports location as enabled when either the GPS or the network provider is on; a provider
     * whose check throws counts as off.
     */
    public static boolean locationServicesEnabled(Context context) {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e("Click", "Exception gps_enabled");
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e("Click", "Exception network_enabled");
        }

        // For example, GPS off and the network provider on gives false || true, which is true.
        return gps_enabled || network_enabled;
    }

    /**
     * Callback for scan results. Batched results are passed to the device list adapter
     * together with the saved devices adapter.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            // do nothing
            Log.v("Click", "do nothing");
        }

        // Receives the one-second batches set up in startScan and passes them, together with the
        // saved-devices adapter, to DeviceListAdapter.update.
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {

            Log.v("UUAD", "Scan onBatchScanResults------");
            mAdapter.update(results, mydeviceAdapter);
        }

        @Override
        public void onScanFailed(final int errorCode) {

            // a scan error occurred
        }
    };

    /**
     * True only when an active network exists and reports connected. getActiveNetworkInfo returns
     * null with no network, which gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Leaving the screen stops scanning and cancels the pending timeout; onResume starts a new
     * scan.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (mIsScanning) {
                stopScan();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Called by DeviceListAdapter to redraw the pager. A new ViewPagerAdapter is set so every page
     * re-reads reachableArray. The saved position is restored because setAdapter resets the pager
     * to page 0, and then the dots and arrows are updated.
     */
    @Override
    public void onPagerupdate() {

        int pos = view_pager.getCurrentItem();
        Log.v("UUAD", "Position " + pos);
        pager_adapter = new ViewPagerAdapter(getApplicationContext(), allDeviceNames, allDeviceTypes);
        view_pager.setAdapter(pager_adapter);
        view_pager.setCurrentItem(pos);
        int count = allDeviceNames.size();
        selectDot(pos, count);
        if (count > 1) {
            if (count - 1 > pos) {
                viewpager_right.setVisibility(View.VISIBLE);
            }
            if (pos == 0) {
                view_pager_left.setVisibility(View.GONE);
            }

            if (count - 1 == pos) {
                viewpager_right.setVisibility(View.GONE);
            }
        } else {
            view_pager_left.setVisibility(View.GONE);
            viewpager_right.setVisibility(View.GONE);
        }

    }

    /**
     * May return null before the first onCreateView, and afterwards returns the last instance
     * created.
     */
    public static ProximityActivity getInstance() {
        return proximityActivity_instance;
    }

    /**
     * Builds one page per saved device, with name, type icon and reachability. It reads allUuids
     * and reachableArray directly, and its click handlers index the static lists by the pager's
     * current item.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        ArrayList<String> device;
        ArrayList<String> device_address;
        ArrayList<String> type;
        // Declare Variables
        Context context;
        LayoutInflater inflater;

        public ViewPagerAdapter(Context context, ArrayList<String> devicename, ArrayList<String> type) {
            this.context = context;
            this.device = devicename;
            this.device_address = device_address;
            this.type = type;
        }

        @Override
        public int getCount() {
            // The page count follows the type list passed in, which onResume and the delete flow
            // pass as the live static allDeviceTypes.
            return type.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the RelativeLayout roots returned by instantiateItem, so the object and
            // the view are the same instance.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

            TextView txtname = (TextView) itemView.findViewById(R.id.text);

            TextView pager_reachable_text = (TextView) itemView.findViewById(R.id.pager_reachable_text);

            txtname.setTypeface(typeface);
            pager_reachable_text.setTypeface(typeface);

            txtname.setText(device.get(position));

            ImageView imgdevice = (ImageView) itemView.findViewById(R.id.image);
            ImageView dot_img = (ImageView) itemView.findViewById(R.id.dot_img);

            // The icon is chosen case-insensitively by type: LOCK and one other recognised type
            // get their own drawables, and any other value gets the luggage tracker image.
            if (type.get(position).equalsIgnoreCase("LOCK")) {
                imgdevice.setImageResource(R.drawable.lock_large);
            } else if (type.get(position).equalsIgnoreCase("TUMI")) {
                imgdevice.setImageResource(R.drawable.briefcase);
            } else {
                imgdevice.setImageResource(R.drawable.luggage_tracker);
            }


            // With no UUIDs loaded, the reachability label is hidden. Otherwise the page's UUID is
            // searched case-insensitively in reachableArray, and any match marks it Reachable with
            // the paired icon.
            if (allUuids.size() > 0) {
                int k = 0;
                System.out.println("reachable array size::" + reachableArray.size());
                for (int j = 0; j < reachableArray.size(); j++) {
                    if (reachableArray.get(j).equalsIgnoreCase(allUuids.get(position))) {
                        System.out.println("matching the array____________________");
                        k = 1;
                    }
                }

                pager_reachable_text.setVisibility(View.VISIBLE);
                if (k == 1) {
                    System.out.println("device matching_________________");
                    pager_reachable_text.setText("Reachable");
                    dot_img.setBackgroundResource(R.drawable.paired_icon);
                } else {
                    System.out.println("in else block___________________________");
                    pager_reachable_text.setText("Unreachable");
                    dot_img.setBackgroundResource(R.drawable.unreachable_icon);
                    pager_reachable_text.setVisibility(View.VISIBLE);
                }
            } else {
                Log.v("INFO", "nottttttttttttttttttttttttttttttttttttttttttttt");
                pager_reachable_text.setVisibility(View.GONE);
            }

            // Long press deletes the page currently shown, read from the pager rather than the
            // position this page was built for.
            imgdevice.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View arg0) {
                    alertForDeleteDevice(ProximityActivity.this, view_pager.getCurrentItem());
                    return false;
                }

            });

            // Tapping a page's image repeats the saved-grid click logic for the current page. It
            // checks reachability against reachableArray instead of a row label, and it prompts
            // for Bluetooth when the adapter is off.
            imgdevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBluetoothAdapter.isEnabled()) {
                        Log.v("Click", "Click of view pager");
                        // The current item is used instead of the instantiateItem position, since
                        // neighbouring pages are built before they are shown.
                        int position = view_pager.getCurrentItem();
                        String reachability = "";
                        try {
                            for (int it = 0; it < reachableArray.size(); it++) {
                                if (allUuids.get(position).equalsIgnoreCase(reachableArray.get(it))) {
                                    reachability = "Reachable";
                                }
                            }
                        } catch (Exception e) {

                        }
                        Log.v("Pager", reachableArray.size() + "----" + reachability);
                        if (reachability.equalsIgnoreCase("Reachable")) {

                            // Any exception in the route below, such as an index past the list
                            // end, is swallowed and the tap does nothing.
                            try {
                                if (allDeviceNames.get(position) != null) {
                                    if (mIsScanning)
                                        stopScan();
                                    if (allDeviceTypes.get(position).equalsIgnoreCase("LOCK")) {
                                        device_type = "LOCK";
                                        final Intent intent = new Intent(ProximityActivity.this, DeviceControlActivity.class);
                                        intent.putExtra("DEVICE_NAME", allDeviceNames.get(position));
                                        intent.putExtra("DEVICE_ADDRESS", allDeviceAddess.get(position));
                                        intent.putExtra("DEVICE_UUID", allUuids.get(position));
                                        intent.putExtra("LIST_ID", 2);
                                        startActivity(intent);
                                    } else if (allDeviceTypes.get(position).equalsIgnoreCase("LUGG")) {
                                        mydevice_connect = 1;

                                        mydevice_position = position;
                                        ExtendedBluetoothDevice item;
                                        try {
                                            item = (ExtendedBluetoothDevice) mAdapter.getItem(1);
                                        } catch (Exception e) {

                                        }
                                        String json = SavedPreferences.preferences1.getString("" + allDeviceAddess.get(position).trim(), "");
                                        Gson gson = new Gson();
                                        BluetoothDevice device1 = gson.fromJson(json, BluetoothDevice.class);
                                        Log.v("Click", "position " + position);
                                        if (device1 != null) {
                                            onDeviceSelected(device1, device1.getName());
                                        }

                                    } else if (allDeviceTypes.get(position).equalsIgnoreCase("TUMI")) {
                                        // This type opens DeviceControlActivityNew and records the
                                        // decoded stored device, as the NoviConnected branch of
                                        // the grid does.
                                        device_type = "TUMI";
                                        final Intent intent = new Intent(ProximityActivity.this, DeviceControlActivityNew.class);
                                        intent.putExtra("DEVICE_NAME", allDeviceNames.get(position));
                                        intent.putExtra("DEVICE_ADDRESS", allDeviceAddess.get(position));
                                        intent.putExtra("DEVICE_UUID", allUuids.get(position));
                                        intent.putExtra("LIST_ID", 2);
                                        Gson gson = new Gson();

                                        String json = SavedPreferences.preferences1.getString("" + allDeviceAddess.get(position), "");
                                        BluetoothDevice ble_device = gson.fromJson(json, BluetoothDevice.class);
                                        Log.v("Click", "binder_copy " + binder_copy);
                                        device_connected = ble_device;
                                        startActivity(intent);
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Device not available. Please re-scan", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProximityActivity.this);
                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder
                                    .setMessage(getResources().getString(R.string.string_notreachable))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int ids) {
                                            Intent intent = new Intent(ProximityActivity.this, DammyActivity.class);
                                            intent.putExtra("DEVICE_NAME", allDeviceNames.get(position));
                                            intent.putExtra("DEVICE_ADDRESS", allDeviceAddess.get(position));
                                            intent.putExtra("DEVICE_UUID", allUuids.get(position));
                                            intent.putExtra("LIST_ID", -1);
                                            startActivity(intent);
                                        }
                                    });


                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {

                        askForBluetoothPermission();
                    }
                }
            });
            // Add viewpager_item.xml to ViewPager
            ((CustomViewPager) container).addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove viewpager_item.xml from ViewPager
            ((CustomViewPager) container).removeView((RelativeLayout) object);

        }
    }

    /**
     * Back presses are ignored: super is not called, so the activity is not finished from here.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Grid adapter for saved devices. It copies the given names, UUIDs and types at construction,
     * so later changes to the static lists show only after a new adapter is built, as onResume and
     * the delete flow do.
     */
    public class CustomMyDevicesAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> devicesList = new ArrayList<String>();
        private ArrayList<String> deviceUuids = new ArrayList<String>();
        private ArrayList<String> deviceTypes = new ArrayList<String>();

        private LayoutInflater inflater;


        /**
         * Null UUID or type lists leave the copies empty; an empty UUID copy makes getView hide
         * the reachability label.
         */
        public CustomMyDevicesAdapter(Context context, int textViewResourceId, ArrayList<String> lables,
                                      ArrayList<String> uuids, ArrayList<String> types) {
            super(context, textViewResourceId, lables);
            this.context = context;
            devicesList.clear();
            devicesList.addAll(lables);
            deviceUuids.clear();
            deviceTypes.clear();
            if (uuids != null) {
                deviceUuids.addAll(uuids);
            }
            if (types != null) {
                deviceTypes.addAll(types);

            }
            Log.v("TEST", "devicesList---------" + devicesList.size());
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public int getPosition(String s) {
            return super.getPosition(s);
        }

        /**
         * Inflates a fresh grid_item for each call. It sets the name, picks an icon by type (LOCK,
         * LUGG, BANK, or a default) and labels the row Reachable or Unreachable, which the grid
         * click handler later reads back.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup par) {
            System.out.println("in adapter");
            View item = inflater.inflate(R.layout.grid_item, par, false);

            TextView nameView = (TextView) item.findViewById(R.id.device_name);
            ImageView image = (ImageView) item.findViewById(R.id.image);
            ImageView dot_img = (ImageView) item.findViewById(R.id.dot_img);
            nameView.setTypeface(typeface);
            try {
                nameView.setText("" + devicesList.get(position));
                if (deviceTypes.get(position).equalsIgnoreCase("LOCK")) {

                    image.setBackgroundResource(R.drawable.lock_add_new);
                } else if (deviceTypes.get(position).equalsIgnoreCase("LUGG")) {
                    image.setBackgroundResource(R.drawable.luggage_tracker_add_new);

                } else if (deviceTypes.get(position).equalsIgnoreCase("BANK")) {
                    image.setBackgroundResource(R.drawable.briefcase_add_new);

                } else {
                    image.setBackgroundResource(R.drawable.case_icon);
                }
                // Smaller text is used only when the single entry is the "saved devices not
                // available" string; otherwise 15 is used. For example, a list holding just that
                // message gets size 12.
                if (devicesList.size() == 1) {
                    if (devicesList.get(position).equals("" + getResources().getString(R.string.saved_devices_not_available))) {
                        nameView.setTextSize(12);
                    } else {
                        nameView.setTextSize(15);
                    }

                } else {
                    nameView.setTextSize(15);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView reachable_text = (TextView) item.findViewById(R.id.delete);


            System.out.println("deviceuuids size::" + deviceUuids.size());
            // A UUID found in reachableArray, compared case-insensitively, gives "Reachable" and a
            // yellow dot; otherwise "Unreachable" and a red dot.
            if (deviceUuids.size() > 0) {
                int k = 0;
                System.out.println("reachable array size::" + reachableArray.size());
                for (int j = 0; j < reachableArray.size(); j++) {
                    if (reachableArray.get(j).equalsIgnoreCase(deviceUuids.get(position))) {
                        System.out.println("matching the array____________________");
                        k = 1;
                    }
                }

                reachable_text.setVisibility(View.VISIBLE);
                if (k == 1) {
                    System.out.println("device matching_________________");
                    nameView.setText(devicesList.get(position).toString());
                    reachable_text.setText("Reachable");
                    dot_img.setBackgroundResource(R.drawable.yellow_circle);
                } else {
                    System.out.println("in else block___________________________");
                    nameView.setText(devicesList.get(position));
                    reachable_text.setText("Unreachable");
                    dot_img.setBackgroundResource(R.drawable.red_circle);
                    reachable_text.setVisibility(View.VISIBLE);
                }
            } else {
                Log.v("INFO", "nottttttttttttttttttttttttttttttttttttttttttttt");
                reachable_text.setVisibility(View.GONE);
            }


            return item;
        }

    }

    /**
     * Confirms a successful removal; OK only closes the dialog.
     */
    void simpleAlertforRemoveDevice() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(this.getResources().getString(R.string.remove_device_sucuss))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int ids) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Full-screen scan dialog with a transparent background and no title. Its close button returns
     * the activity to My Devices mode without stopping the scan, and the later timeout then finds
     * the dialog closed and shows no alert.
     */
    public class CustomDialogForScan extends Dialog implements android.view.View.OnClickListener {

        public Activity activity;
        public Dialog dialog;
        ImageView scan_pairing_icon, scan_close;

        public CustomDialogForScan(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog_forscan);
            // MATCH_PARENT on both sides with a transparent background lets the dialog cover the
            // whole screen over the activity.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            scan_close = (ImageView) findViewById(R.id.scan_close_progress);

            scan_close.setOnClickListener(this);
        }

        /**
         * Every click dismisses the dialog at the end; only the close button first restores the My
         * Devices view.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.scan_close_progress:
                    try {
                        mScan_back.setVisibility(View.INVISIBLE);
                        scan_bottom_text.setVisibility(View.INVISIBLE);
                        scan_title.setVisibility(View.INVISIBLE);
                        if (allDeviceNames != null) {
                            if (allDeviceNames.size() > 0) {
                                mScan_fwd.setVisibility(View.VISIBLE);
                                lay_add_new_device_text.setVisibility(View.GONE);
                            } else {
                                mScan_fwd.setVisibility(View.INVISIBLE);
                                lay_add_new_device_text.setVisibility(View.VISIBLE);
                            }
                        }
                        scan_mydevice_logo.setVisibility(View.VISIBLE);
                        scan_mydevice_menu.setVisibility(View.VISIBLE);
                        scan_title.setText("My Devices");
                        add_device_ll.setVisibility(View.GONE);
                        my_scan_ll.setVisibility(View.VISIBLE);
                        Animation RightSwipe = AnimationUtils.loadAnimation(ProximityActivity.this, R.anim.right_slide);
                        add_device_ll.startAnimation(RightSwipe);
                    } catch (Exception e) {
                        // If restoring the view throws, the host activity is finished rather than
                        // being left half switched.
                        activity.finish();

                    }
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class JsonData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Defaults are used when the preferences lack a value: news "yes" and a placeholder
            // email.
            String news_value = pref.getString("enable_news", "yes");
            String email_txt = pref.getString("email", "abc@abc.com");
            HttpHandler sh = new HttpHandler();

            Log.v("UUAD", " " + email_txt + " doInBackground " + news_value);

            // Making a request to url and getting response
            String url;
            try {
                // Both values are URL-encoded as UTF-8, the news value lowercased and trimmed
                // first, and push notifications are sent as "no". The catch cannot run in practice
                // because UTF-8 is always supported.
                url = "https://projects.vendor.example/smart-app/notification_status.php?email="
                        + URLEncoder.encode(email_txt.trim(), "UTF-8")
                        + "&enable_push_notification=no&enable_news="
                        + URLEncoder.encode(news_value.toLowerCase().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            Log.v("json string::", url.toString());
            String jsonStr = sh.makeServiceCall(url);
            Log.v("UUID", " " + jsonStr);
            Log.e("TAG", "Response from url: " + jsonStr);

            // A non-null body must be JSON with both "status" and "message"; a missing key throws
            // JSONException, which is logged, leaving status unchanged.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    String status_value = jsonObj.getString("status");
                    String message_value = jsonObj.getString("message");
                    Log.v("Status:", status_value);
                    Log.v("Message:", message_value);

                    // Written on the worker thread and read in onPostExecute on the UI thread
                    // after doInBackground returns.
                    status = status_value;

                } catch (final JSONException e) {
                    Log.e("TAG", "Json parsing error: " + e.getMessage());

                }

            } else {
                Log.e("TAG", "Couldn't get json from server.");
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.v("Done parsing:", "Done");
            try {
                // "success" only logs and "fail" shows a toast. If no status was ever parsed, the
                // comparison throws and the catch logs it, so no message appears.
                if (status.equalsIgnoreCase("success")) {
                    Log.v("TAG", "success");
                } else if (status.equalsIgnoreCase("fail")) {
                    Toast.makeText(ProximityActivity.this, "News from Acme Settings could not be updated!.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Rebuilds the dot row from scratch with NUM_PAGES dots, all in the paired look; selectDot
     * then picks the highlighted one. Zero clears the row.
     */
    public void addDots(int NUM_PAGES) {


        dots = new ArrayList<>();
        dotsLayout.removeAllViews();

        for (int i = 0; i < NUM_PAGES; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.paired_icon));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            dotsLayout.addView(dot, params);

            dots.add(dot);
        }
    }

    /**
     * Highlights dot idx and greys the rest. NUM_PAGES must not exceed the dots made by the last
     * addDots call. For example, idx 1 of 3 gives unreachable, paired, unreachable.
     */
    public void selectDot(int idx, int NUM_PAGES) {
        Resources res = getResources();
        for (int i = 0; i < NUM_PAGES; i++) {
            int drawableId = (i == idx) ? (R.drawable.paired_icon) : (R.drawable.unreachable_icon);
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
        }
    }


    /**
     * Shows a non-cancelable message whose OK returns the activity to My Devices mode; startScan
     * uses it for the "no devices in range" case.
     */
    public void show_alert_dialog(String title) {

        Log.v("TAG", "in dialog");

        android.support.v7.app.AlertDialog.Builder alertDialog;
        // On Lollipop and later the platform Material alert theme is applied; older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);

        } else {
            alertDialog = new android.support.v7.app.AlertDialog.Builder(this);

        }

        alertDialog.setCancelable(false);

        alertDialog
                .setMessage(title)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    mScan_back.setVisibility(View.INVISIBLE);
                                    scan_bottom_text.setVisibility(View.INVISIBLE);
                                    scan_title.setVisibility(View.INVISIBLE);
                                    if (allDeviceNames != null) {
                                        if (allDeviceNames.size() > 0) {
                                            mScan_fwd.setVisibility(View.VISIBLE);
                                            lay_add_new_device_text.setVisibility(View.GONE);
                                        } else {
                                            mScan_fwd.setVisibility(View.INVISIBLE);
                                            lay_add_new_device_text.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    scan_mydevice_logo.setVisibility(View.VISIBLE);
                                    scan_mydevice_menu.setVisibility(View.VISIBLE);
                                    scan_title.setText("My Devices");
                                    add_device_ll.setVisibility(View.GONE);
                                    my_scan_ll.setVisibility(View.VISIBLE);
                                    Animation RightSwipe = AnimationUtils.loadAnimation(ProximityActivity.this, R.anim.right_slide);
                                    add_device_ll.startAnimation(RightSwipe);
                                } catch (Exception e) {
                                    // If restoring the My Devices view throws, the activity is
                                    // finished rather than left in a mixed state.
                                    finish();
                                }

                            }
                        }).show();

    }

}
