/*
 * Lists the user's saved Bluetooth LE devices and, behind an add screen, newly discovered ones,
 * and marks each saved device as reachable when it advertises during the current scan cycle. Each
 * resume reloads the saved names, UUIDs and types from dbHelper, binds both grids and starts a BLE
 * scan that restarts itself every SCAN_PERIOD. Scan results flow through mLeScanCallback into
 * LeDeviceListAdapter.addDevice, which either adds an unsaved device to the new-devices grid or
 * records a saved one's UUID in reachableArray. CustomMyDevicesAdapter reads reachableArray to
 * label each saved device Paired or Unreachable, and AdRecord fills the static hashMap of device
 * types that LeDeviceListAdapter uses for icons. Device UUIDs are derived from
 * BluetoothDevice.hashCode(), with the same formula wherever a device is matched, and tapping or
 * long-pressing a device opens a control screen or deletes it.
 */
package com.brarimex.incase.incase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.incase.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.brarimex.incase.proximity.ProximityActivity.device_type;

/**
 * Activity for scanning and displaying available Bluetooth LE devices.
 */
@SuppressLint("NewApi")
public class DeviceScanActivity extends Activity {
	/**
	 * Backs the new-devices grid lv; a new one is created in each onResume and its device list is
	 * emptied in onPause.
	 */
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True while a BLE scan runs; the new-device click and the delete dialog read it to decide
	 * whether to stop or restart scanning.
	 */
	private boolean mScanning;
	/**
	 * Runs the repeating scan-cycle runnable on the main thread; scanLeDevice(false) removes every
	 * pending message from it.
	 */
	private Handler mHandler;

	/**
	 * Request code that onActivityResult matches to the Bluetooth enable prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	// Stops scanning after 6 seconds.
	private static final long SCAN_PERIOD = 6000;
	/**
	 * Static preference store; the new-device click uses it to keep a counted list of chosen
	 * devices.
	 */
	public static SavedPreferences session;
	private DBHelper dbHelper;
	/**
	 * UUID strings of saved devices seen advertising in the current scan cycle; emptied on each
	 * resume and at the start of every cycle, filled by addDevice without duplicates, and read by
	 * CustomMyDevicesAdapter to pick the Paired or Unreachable label.
	 */
	public static ArrayList<String> reachableArray = new ArrayList<String>();
	/**
	 * Grid of saved devices; it is rebound to a fresh CustomMyDevicesAdapter whenever the saved
	 * list or the reachable set changes.
	 */
	private static GridView lv_mydevices;
	private GridView lv;
	private ImageView back_img, add_img;
	private TextView title_txt, add_device_txt, my_device_text;
	/**
	 * Size of reachableArray at the previous scan callback, so the saved grid is rebuilt only when
	 * that count grows; a saved-device click resets it to 0.
	 */
	private int db_rows_value = 0;
	/**
	 * allDeviceNames, allUuids and allDeviceTypes are reloaded together from dbHelper and must
	 * stay index-aligned, because one grid position indexes all three and also
	 * dbHelper.getAllAddress().
	 */
	private ArrayList<String> allDeviceNames;
	private ArrayList<String> allUuids;
	private ArrayList<String> allDeviceTypes;
	/**
	 * skip, back and edit are static fields assigned in onCreate.
	 */
	public static Button skip;
	public static Button back;
	public static Button edit;

	// Device scan callback.
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Called for each advertisement; the work moves onto the UI thread because it changes
		// adapters and views.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					{
						// Filters, classifies and stores the device, possibly adding its UUID to
						// reachableArray; see addDevice.
						mLeDeviceListAdapter.addDevice(device, scanRecord);
						Log.v("InCam",
								"------------------------------------------------------"
										+ lv.getVisibility());
						
						Log.v("InCam",
								"------------------------------------------------------"+ View.VISIBLE);
						// The new-devices grid is redrawn only while the add screen shows it.
						if (lv.getVisibility()==View.VISIBLE) {
							mLeDeviceListAdapter.notifyDataSetChanged();
						}

						Log.v("Temp", "");
						int length = reachableArray.size();
						// The saved grid is rebuilt only when more saved devices are reachable
						// than at the last callback. Example: baseline 0 and one device now
						// reachable gives a rebuild and baseline 1; a later callback still at 1
						// skips; after a cycle empties the list the count falls to 0, and the next
						// sighting rebuilds again.
						if (db_rows_value < length) {
							if (dbHelper.numberOfRows() > 0) {
								if (length > 0) {
									lv_mydevices.setEnabled(true);
									lv_mydevices.setClickable(true);
									lv_mydevices.setFocusable(true);

									lv_mydevices
											.setAdapter(new CustomMyDevicesAdapter(
													getApplicationContext(), 1,
													allDeviceNames, allUuids,
													allDeviceTypes));
									// The My Devices header is shown only while the title reads My
									// Devices, so it stays hidden on the add screen.
									if (title_txt.getText().toString()
											.equalsIgnoreCase("My Devices")) {
										my_device_text
												.setVisibility(View.VISIBLE);
											
											if(dbHelper.numberOfRows()>0){
												my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
											}else{
												my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
											}
									} else {
										my_device_text
												.setVisibility(View.GONE);
									}

								} else {
									lv_mydevices.setVisibility(View.GONE);

									if (title_txt.getText().toString()
											.equalsIgnoreCase("My Devices")) {
										my_device_text
												.setVisibility(View.VISIBLE);
										if(dbHelper.numberOfRows()>0){
											my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
										}else{
											my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
										}
									} else {
										my_device_text
												.setVisibility(View.GONE);
									}
								}
							}
						}
						// Stored on every callback, so a fall in the count after a cycle clear
						// also lowers the baseline.
						db_rows_value = length;
					}
				}
			});
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// The type map is static and outlives the activity, so each creation starts it empty.
		hashMap.clear();

		dbHelper = new DBHelper(this);
		mHandler = new Handler();
		session = new SavedPreferences(getApplicationContext());
		allUuids = new ArrayList<String>();
		allDeviceNames = new ArrayList<String>();
		allDeviceTypes = new ArrayList<String>();
		edit = (Button) findViewById(R.id.edit);
		back = (Button) findViewById(R.id.back);
		skip = (Button) findViewById(R.id.skip);
		version = (TextView) findViewById(R.id.version);
		blue_range_text = (TextView) findViewById(R.id.blue_range_text);
		privacy = (TextView) findViewById(R.id.privacy);

		// Typefaces must be loaded before fontChange runs and before any adapter draws, since both
		// adapters' getView read them.
		font_helve = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue.ttf");
		font_helve_medium = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue Medium.ttf");
		font_helve_bold = Typeface.createFromAsset(getAssets(),"fonts/Helvetica Neu Bold.ttf");
		font_sfns_display = Typeface.createFromAsset(getAssets(),"fonts/sfns_display.ttf");
		font_sfsu_bold = Typeface.createFromAsset(getAssets(),"fonts/sfns_display_bold.ttf");

		blue_range_text.setVisibility(View.VISIBLE);

		// A failed version lookup is ignored, leaving the view's layout text.
		try {
			version.setText("Version "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}

		privacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(DeviceScanActivity.this,PrivacyPolicy.class);
				startActivity(i);
			}
		});

		// Runs after version, privacy, skip and edit are found above, because it sets their
		// typefaces.
		fontChange();
		skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Skip opens DammyActivity with no device extras.
				Intent intent = new Intent(DeviceScanActivity.this,
						DammyActivity.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Edit toggles its label between EDIT and DONE and rebinds the saved grid each time.
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Log.v("SureFire",dbHelper.getAllIds()+"");
				// Switching to DONE needs at least one saved name; tapping EDIT with none changes
				// nothing.
				if (edit.getText().toString().equalsIgnoreCase("EDIT") && dbHelper.getAllNames().size()>0) {

					edit.setText("DONE");
					if (dbHelper.numberOfRows() > 0) {
						
						lv_mydevices
								.setAdapter(new CustomMyDevicesAdapter(
										getApplicationContext(), 2,
										allDeviceNames, allUuids,
										allDeviceTypes));
					}
				} else if (edit.getText().toString().equalsIgnoreCase("DONE")) {
					edit.setText("EDIT");

					if (dbHelper.numberOfRows() > 0) {

						lv_mydevices.setEnabled(true);
						lv_mydevices.setClickable(true);
						lv_mydevices.setFocusable(true);

						lv_mydevices
								.setAdapter(new CustomMyDevicesAdapter(
										getApplicationContext(), 1,
										allDeviceNames, allUuids,
										allDeviceTypes));

					} else {
						
						
						// With no saved rows, a one-item placeholder list with null UUIDs and
						// types is bound, then the grid is disabled and hidden.
						ArrayList<String> array=new ArrayList<String>();
						array.add(getResources().getString(R.string.saved_devices_not_available)+"");
						lv_mydevices.setAdapter(new CustomMyDevicesAdapter(
								getApplicationContext(), 1, array, null, null));
						lv_mydevices.setEnabled(false);
						lv_mydevices.setClickable(false);
						lv_mydevices.setFocusable(false);
						lv_mydevices.setVisibility(View.GONE);
						

					}

				}

			}
		});

		back_img = (ImageView) findViewById(R.id.back_img);
		add_img = (ImageView) findViewById(R.id.add_img);
		title_txt = (TextView) findViewById(R.id.title_txt);
		add_device_txt = (TextView) findViewById(R.id.add_device_txt);
		my_device_text = (TextView) findViewById(R.id.my_device_text);

		lv_mydevices = (GridView) findViewById(R.id.mydevices_grid);

		lv = (GridView) findViewById(R.id.new_devices_grid);

		title_txt.setTypeface(font_sfsu_bold);

		add_device_txt.setTypeface(font_sfns_display);
		my_device_text.setTypeface(font_sfns_display);

		lv.setVisibility(View.GONE);

		back_img.setVisibility(View.INVISIBLE);

		// The back arrow returns from the add screen to My Devices: saved grid shown, new-devices
		// grid hidden and slid out.
		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				back_img.setVisibility(View.INVISIBLE);
				add_img.setVisibility(View.VISIBLE);
				title_txt.setText("My Devices");

				add_device_txt.setVisibility(View.GONE);
				my_device_text.setVisibility(View.VISIBLE);
				
					lv_mydevices.setVisibility(View.VISIBLE);
					
				
				// The header text depends on whether dbHelper holds any rows.
				if(dbHelper.numberOfRows()>0){
					my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
				}else{
					my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
				}

				lv.setVisibility(View.GONE);

				Animation RightSwipe = AnimationUtils.loadAnimation(
						DeviceScanActivity.this, R.anim.right_slide);
				lv.startAnimation(RightSwipe);

			}
		});

		// The plus icon switches to the add screen; the refresh comes first so devices found while
		// the grid was hidden appear.
		add_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLeDeviceListAdapter.notifyDataSetChanged();
				back_img.setVisibility(View.VISIBLE);
				add_img.setVisibility(View.INVISIBLE);
				title_txt.setText("Add Device");

				add_device_txt.setVisibility(View.VISIBLE);
				my_device_text.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				Animation LeftSwipe = AnimationUtils.loadAnimation(
						DeviceScanActivity.this, R.anim.left_slide);
				lv.startAnimation(LeftSwipe);
				lv_mydevices.setVisibility(View.GONE);
				
				LeftSwipe.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});

			}
		});

		// Use this check to determine whether BLE is supported on the device.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		// Initializes a Bluetooth adapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

	}

	/**
	 * These views and typefaces are assigned in onCreate and read by fontChange and both adapters'
	 * getView.
	 */
	TextView blue_range_text, privacy;
	TextView version;
	Typeface font_helve, font_helve_medium, font_helve_bold;
	Typeface font_sfns_display,font_sfsu_bold;

	/**
	 * Applies the bold and medium typefaces to the fixed header labels, buttons and footer texts,
	 * looking each view up by id.
	 */
	private void fontChange() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView scan = (TextView) findViewById(R.id.scan);
		TextView devices=(TextView)findViewById(R.id.devices);
		TextView mydevices = (TextView) findViewById(R.id.devices1);

		title.setTypeface(font_helve_bold);
		skip.setTypeface(font_helve_bold);
				
		scan.setTypeface(font_helve_bold);
		devices.setTypeface(font_helve_bold);

		mydevices.setTypeface(font_helve_bold);
		edit.setTypeface(font_helve_bold);

		version.setTypeface(font_helve_medium);
		privacy.setTypeface(font_helve_medium);

	}

	@Override
	protected void onResume() {
		// Every resume resets the screen to My Devices, reloads the saved lists, asks for
		// Bluetooth if it is off, binds both grids, registers the listeners and starts scanning.
		super.onResume();

		try {
			lv.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		back_img.setVisibility(View.INVISIBLE);
		add_img.setVisibility(View.VISIBLE);
		title_txt.setText("My Devices");

		add_device_txt.setVisibility(View.GONE);

		// Reachability starts empty on each resume, so every saved device reads Unreachable until
		// it is seen again.
		reachableArray.clear();

		allUuids.clear();
		allUuids.addAll(dbHelper.getAllUuids());
		allDeviceNames.clear();
		allDeviceNames.addAll(dbHelper.getAllNames());
		allDeviceTypes.clear();
		allDeviceTypes.addAll(dbHelper.getAllTypes());
		// If Bluetooth is off the system prompt opens; cancelling it reaches onActivityResult,
		// which closes this activity.
		if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}


		Log.v("TEST", "allDeviceNames.size()==========" + allDeviceNames.size());

		lv_mydevices.setVisibility(View.VISIBLE);

		// With saved names the grid is enabled and bound; with none it is hidden and only the
		// header text is set.
		if (allDeviceNames.size() > 0) {


			if (title_txt.getText().toString().equalsIgnoreCase("My Devices")) {
				my_device_text.setVisibility(View.VISIBLE);
				if(dbHelper.numberOfRows()>0){
					my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
				}else{
					my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
				}

			} else {
				my_device_text.setVisibility(View.GONE);
			}

			lv_mydevices.setEnabled(true);
			lv_mydevices.setClickable(true);
			lv_mydevices.setFocusable(true);

			lv_mydevices.setAdapter(new CustomMyDevicesAdapter(this, 1,
					allDeviceNames, allUuids, allDeviceTypes));

		} else {
			lv_mydevices.setVisibility(View.GONE);

			if (title_txt.getText().toString().equalsIgnoreCase("My Devices")) {
				my_device_text.setVisibility(View.VISIBLE);
				if(dbHelper.numberOfRows()>0){
					my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
				}else{
					my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
				}
			} else {
				my_device_text.setVisibility(View.GONE);
			}
		}

		// A long press asks to delete the saved device; returning true consumes the event so no
		// click follows.
		lv_mydevices.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				alertForDeleteDevice(DeviceScanActivity.this, arg2);
				return true;
			}
		});

		lv_mydevices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				Log.v("BRV", "click " + position);
				// Resetting the baseline makes the next callback that sees any reachable device
				// rebuild the saved grid.
				db_rows_value = 0;
				// Reachability is read from the row's status label, which CustomMyDevicesAdapter
				// wrote from reachableArray.
				TextView delete = (TextView) arg1.findViewById(R.id.delete);

				// A Paired device opens DeviceControlActivity with LIST_ID 2; its name, address
				// and UUID all come from the same position.
				if (delete.getText().toString().equalsIgnoreCase("Paired")) {
					Intent intent = null;
					device_type = "LOCK";
					intent = new Intent(DeviceScanActivity.this,
							DeviceControlActivity.class);

					intent.putExtra("DEVICE_NAME",
							allDeviceNames.get(position));
					intent.putExtra("DEVICE_ADDRESS",
							dbHelper.getAllAddress().get(position));
					intent.putExtra("DEVICE_UUID",
							allUuids.get(position));
					intent.putExtra("LIST_ID", 2);
					startActivity(intent);

				} else {

					// An unreachable device gets a dialog; OK opens DammyActivity with device_type
					// set from the saved type.
					AlertDialog alertDialog = new AlertDialog.Builder(
							DeviceScanActivity.this).create();

					// Setting Dialog Title
					alertDialog.setTitle("Alert");

					// Setting Dialog Message
					alertDialog.setMessage(getResources().getString(
							R.string.string_notreachable));

					// Setting Cancel Button
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});

					// Setting OK Button
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = null;
									// Saved types are matched as LOCK, LUGG or BANK, ignoring
									// case.
									if (allDeviceTypes.get(position)
											.equalsIgnoreCase("LOCK")) {
										device_type = "LOCK";
										intent = new Intent(
												DeviceScanActivity.this,
												DammyActivity.class);
									} else if (allDeviceTypes.get(position)
											.equalsIgnoreCase("LUGG")) {
										device_type = "LUGG";
										intent = new Intent(
												DeviceScanActivity.this,
												DammyActivity.class);
									} else if (allDeviceTypes.get(position)
											.equalsIgnoreCase("BANK")) {
										device_type = "BANK";
										intent = new Intent(
												DeviceScanActivity.this,
												DammyActivity.class);
									}

									intent.putExtra(
											"DEVICE_NAME",
											allDeviceNames.get(position));
									intent.putExtra(
											"DEVICE_ADDRESS",
											dbHelper.getAllAddress().get(
													position));
									intent.putExtra(
											"DEVICE_UUID",
											allUuids.get(position));
									intent.putExtra("LIST_ID", 2);
									startActivity(intent);

								}
							});

					// Showing Alert Message
					alertDialog.show();

				}

			}
		});

		// The adapter must exist before scanning starts, because the scan callback writes into it;
		// its constructor also replaces mBatterylevel with an empty map.
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		lv.setAdapter(mLeDeviceListAdapter);

		scanLeDevice(true);

		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final BluetoothDevice device = mLeDeviceListAdapter
						.getDevice(position);

				if (device == null)
					return;

				// The UUID's high 64 bits are the sign-extended hashCode and its low 64 bits are
				// hashCode shifted left by 32. Example: hashCode 0x12345678 gives
				// 00000000-1234-5678-1234-567800000000. addDevice and LeDeviceListAdapter.getView
				// use the same formula, so their strings match.
				UUID deviceUuid = new UUID(device.hashCode(),
						((long) device.hashCode()) << 32);

				Log.v("InCam", "getUuids = " + device.getUuids());
				Log.v("InCam", "deviceUuid = " + deviceUuid.toString());
				Intent intent = null;
				device_type = "LOCK";

				intent = new Intent(DeviceScanActivity.this,
						DeviceControlActivity.class);

				// New devices are always passed with the name Smart Lock, whatever name they
				// advertise.
				intent.putExtra("DEVICE_NAME",
						"Smart Lock");
				intent.putExtra("DEVICE_ADDRESS",
						device.getAddress());
				intent.putExtra("DEVICE_UUID",
						deviceUuid.toString());

				// LIST_ID 1 marks a launch from the new-devices grid; saved-device launches pass
				// 2.
				intent.putExtra("LIST_ID", 1);
				// The running scan is stopped before the control screen opens.
				if (mScanning) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				// A device is registered in session once per UUID, since the DEVICENAME_ plus UUID
				// key blocks repeats. Example: COUNT "2" becomes "3" and entries DEVICE_3,
				// DEVICENAME_3 and DEVICEADDRESS_3 are written.
				if(session.loadSavedPreferences("DEVICENAME_" + deviceUuid.toString()) != null)
				{
					System.out.println("here in loading of session---------------------");
				}
				else
				{
					session.savePreferences("DEVICENAME_" + deviceUuid.toString(), "Smart Lock");
					
					String count = session.loadSavedPreferencescount("COUNT");
					int countval = Integer.parseInt(count);
					countval++;
					
					session.savePreferences("COUNT", countval+"");
					session.savePreferences("DEVICE_"+ countval, deviceUuid.toString());
					session.savePreferences("DEVICENAME_"+ countval, "Smart Lock");
					session.savePreferences("DEVICEADDRESS_"+ countval, device.getAddress());
				}	
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User chose not to enable Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// Stops the scan and its pending cycles, then forgets discovered devices so the next
		// resume rediscovers them.
		super.onPause();
				scanLeDevice(false);
		mLeDeviceListAdapter.clear();
	}

	/**
	 * With true, starts a scan and schedules a runnable that every SCAN_PERIOD ms stops and
	 * restarts the scan, empties reachableArray and rebuilds the saved grid, then reposts itself,
	 * so cycles continue until a call with false removes them and stops scanning.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// After each scan period, stops and restarts the scan and refreshes the saved devices.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Log.v("SureFire","Scan Completed1" + reachableArray);
					System.out.println("scan completed:"+reachableArray);

					mScanning = true;
					// Emptying the set here gives each cycle fresh reachability; a saved device
					// that stopped advertising shows Unreachable after the next rebuild.
					reachableArray.clear();
					mBluetoothAdapter.startLeScan(mLeScanCallback);
					invalidateOptionsMenu();
					// This rebuild is chosen by the size of allUuids, while the header text still
					// depends on dbHelper's row count.
					if (allUuids.size() > 0) {
						
						System.out.println("device uuids........................."+allDeviceNames);
						lv_mydevices.setEnabled(true);
						lv_mydevices.setClickable(true);
						lv_mydevices.setFocusable(true);

						lv_mydevices
								.setAdapter(new CustomMyDevicesAdapter(
										getApplicationContext(), 1,
										allDeviceNames, allUuids,
										allDeviceTypes));
						if (title_txt.getText().toString()
								.equalsIgnoreCase("My Devices")) {
							my_device_text.setVisibility(View.VISIBLE);
							if(dbHelper.numberOfRows()>0){
								my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
							}else{
								my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
							}

						} else {
							my_device_text.setVisibility(View.GONE);
						}
					} else {
						lv_mydevices.setVisibility(View.GONE);

						if (title_txt.getText().toString()
								.equalsIgnoreCase("My Devices")) {
							my_device_text.setVisibility(View.VISIBLE);
							if(dbHelper.numberOfRows()>0){
								my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
							}else{
								my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
							}

						} else {
							my_device_text.setVisibility(View.GONE);
						}
					}
					// Reposting the same runnable keeps the cycle going.
					mHandler.postDelayed(this, SCAN_PERIOD);
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// A null token removes every callback and message queued on mHandler, which ends the
			// cycle loop.
			mHandler.removeCallbacksAndMessages(null);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		// Runs after both branches so the options menu reflects the new scan state.
		invalidateOptionsMenu();
	}

	/**
	 * Writes each byte as a signed decimal followed by a space; for example {10, -1} becomes "10
	 * -1 ".
	 */
	public static String ByteArrayToString(byte[] ba) {
		StringBuilder hex = new StringBuilder(ba.length * 2);
		for (byte b : ba)
			hex.append(b + " ");

		return hex.toString();
	}

	/**
	 * Renders saved devices from its own copies of the names, UUIDs and types; the row count comes
	 * from the list handed to ArrayAdapter.
	 */
	public class CustomMyDevicesAdapter extends ArrayAdapter<String>

	{

		private Context context;
		private ArrayList<String> devicesList = new ArrayList<String>();
		private ArrayList<String> deviceUuids = new ArrayList<String>();
		private ArrayList<String> deviceTypes = new ArrayList<String>();
		private LayoutInflater inflater;

		public CustomMyDevicesAdapter(Context context, int resource,
				ArrayList<String> objects, ArrayList<String> uuids,
				ArrayList<String> types) {

			super(context, resource, objects);

			this.context = context;

			devicesList.clear();
			devicesList.addAll(objects);
			deviceUuids.clear();
			deviceTypes.clear();

			// UUIDs and types may be null, as for the placeholder list; the lists then stay empty
			// and getView hides the status label.
			if (uuids != null)
				deviceUuids.addAll(uuids);

			if (types != null)
				deviceTypes.addAll(types);
			Log.v("TEST", "devicesList---------" + devicesList.size());

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public String getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public int getPosition(String item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			System.out.println("in adapter");
			 // A new row is inflated on every call; convertView is not reused.
			 View row = inflater.inflate(R.layout.grid_item, parent, false);

			TextView name = null;
			ImageView image = null;
			ImageView dot_img = null;

			name = (TextView) row.findViewById(R.id.device_name);
			image = (ImageView) row.findViewById(R.id.image);
			dot_img = (ImageView) row.findViewById(R.id.dot_img);
			name.setTypeface(font_helve_medium);

			try {

				name.setText(devicesList.get(position) + "");
				// The icon follows the saved type; any other type gets the case icon.
				if (deviceTypes.get(position).equalsIgnoreCase("LOCK")) {
					image.setBackgroundResource(R.drawable.lock_icon_big);
				} else if (deviceTypes.get(position).equalsIgnoreCase("LUGG")) {
					image.setBackgroundResource(R.drawable.tracker_icon_big);
				} else if (deviceTypes.get(position).equalsIgnoreCase("BANK")) {
					image.setBackgroundResource(R.drawable.bank_icon);
				} else {
					image.setBackgroundResource(R.drawable.case_icon);
				}
				// The single placeholder entry is drawn in smaller, lighter text than device
				// names.
				if (devicesList.size() == 1
						&& devicesList
								.get(position)
								.equals(getResources().getString(R.string.saved_devices_not_available)+
										 "")) {
					name.setTextSize(12);
					name.setTypeface(font_helve);
				} else {
					name.setTypeface(font_sfns_display);
					name.setTextSize(15);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			TextView reachable = (TextView) row.findViewById(R.id.delete);
			reachable.setTypeface(font_sfns_display);

			System.out.println("deviceuuids size::"+deviceUuids.size());
			// A status label is shown only when UUIDs were supplied.
			if (deviceUuids.size() > 0) {
				int k = 0;
				
				Log.v("INFO", "mBatterylevel.size() = "+ mBatterylevel.size());
				System.out.println("reachable array size::"+reachableArray.size());
				// k becomes 1 when this row's UUID appears in reachableArray, compared ignoring
				// case.
				for (int j = 0; j < reachableArray.size(); j++)

					{

						if (reachableArray.get(j).equalsIgnoreCase(
								deviceUuids.get(position))) {
							System.out.println("matching the array____________________");
							k = 1;
						}
					}

				reachable.setVisibility(View.VISIBLE);
				if (k == 1) {

					System.out.println("device matching_________________");
					name.setText(devicesList.get(position).toString());
					reachable.setText("Paired");


					dot_img.setBackgroundResource(R.drawable.yellow_circle);
					
					int battvalue = 0;

					try {
						// The stored battery level is parsed as hex, so "64" gives 100; a missing
						// or unparsable entry leaves 0.
						battvalue = Integer.parseInt(mBatterylevel.get(deviceUuids.get(position)).toString().trim(),16);
					} catch (Exception e) {
					}
				
					Log.v("INFO", "battvalue= "+battvalue);
					if (Integer.toBinaryString(battvalue).substring(0).equals("1")) {
						
						 battvalue = battvalue - 128;
					}

				} else {

					System.out.println("in else block___________________________");
					name.setText(devicesList.get(position));
					reachable.setText("Unreachable");

					dot_img.setBackgroundResource(R.drawable.red_circle);

					reachable.setVisibility(View.VISIBLE);
				}

			} else {
				Log.v("INFO", "nottttttttttttttttttttttttttttttttttttttttttttt");
				
				reachable.setVisibility(View.GONE);
			}

			return row;
		}

	};

	/**
	 * Static map from UUID string to device type; AdRecord writes LOCK entries and
	 * LeDeviceListAdapter.getView reads them to pick the icon.
	 */
	static HashMap<String, String> hashMap = new HashMap<String, String>();

	// Set to 1 when a scan record has been parsed for the current device.
	static int adRecordMatched = 0;

	/**
	 * Each construction logs the data as hex, sets adRecordMatched and stores LOCK as the type for
	 * the given UUID; the length and type arguments are not stored.
	 */
	public static class AdRecord {

		public AdRecord(int length, int type, byte[] data, String uuid) {

			String hexaString = byteArrayToHexString(data);
			Log.v("TEST", "Data : " + hexaString);

			Log.v("TEST", "matchinggggggggggggggggggggggggggggggggggggggggggggggg");
			adRecordMatched = 1;
			hashMap.put(uuid, "LOCK");

		}

		/**
		 * Walks length-prefixed records until a zero length or zero type. Example: {2, 1, 6, 0}
		 * reads length 2, type 1, data {6}, moves to the 0 and stops, giving one record.
		 */
		public static List<AdRecord> parseScanRecord(byte[] scanRecord,
				String uuid) {
			List<AdRecord> records = new ArrayList<AdRecord>();

			Log.v("TEST", "Data---------------- " + scanRecord.length);
			int index = 0;
			while (index < scanRecord.length) {
				// Each record's length byte counts its type byte plus its data.
				int length = scanRecord[index++];
				// Done once we run out of records
				if (length == 0)
					break;

				int type = scanRecord[index];
				// Done if our record isn't a valid type
				if (type == 0)
					break;

				// The copied data excludes the type byte, so it spans length minus one bytes.
				byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index
						+ length);
				records.add(new AdRecord(length, type, data, uuid));
				// Advance

				index += length;
			}

			return records;
		}

	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Discovered devices not yet saved; list order is grid order, so getDevice(position)
		 * matches the tapped cell.
		 */
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter() {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			// A fresh battery map is created with each adapter.
			mBatterylevel = new HashMap<String, String>();
			mBatterylevel.clear();
			mInflator = DeviceScanActivity.this.getLayoutInflater();

		}

		public void addDevice(BluetoothDevice device,
				byte[] scanRecord) {
			try {
				
				// Only devices whose name contains LOCK and that are not yet listed are handled;
				// any exception here is ignored, so the device is skipped for this callback.
				if (!mLeDevices.contains(device) && device.getName().contains("LOCK")) {
					
					Log.v("TEST", "if " + device.getName());
					
					// Reset before parsing so the flag reflects only this scan record.
					adRecordMatched = 0;
					UUID deviceUuid = new UUID(device.hashCode(),
							((long) device.hashCode()) << 32);

					Log.v("TEST", scanRecord.length + "--- "
							+ Arrays.toString(scanRecord));
					
					AdRecord.parseScanRecord(scanRecord, deviceUuid.toString());

					// The flag is set only when at least one record was parsed, which also puts
					// the device's type into hashMap.
					if (adRecordMatched == 1) {

						Log.v("InCam",
								device.getName() + "===" + device.getType()
										+ " - " + device.hashCode());
						boolean dup_name = false;
						if (deviceUuid != null) {

							Log.v("INFO", "allUuids.size() = "+ allUuids.size());
							
							// Compares the derived UUID with every saved UUID, ignoring case.
							for (int i = 0; i < allUuids.size(); i++) {
								if (allUuids.get(i).equalsIgnoreCase(
										deviceUuid.toString())) {
									dup_name = true;
								}
							}

							// An unsaved device joins the new-devices grid; a saved one is added
							// once to reachableArray instead.
							if (dup_name == false) {
								mLeDevices.add(device);
								
								Log.v("BRV", "----" + mLeDevices.size());

							} else {
								boolean dup_reachable = false;

								for (int i = 0; i < reachableArray.size(); i++) {
									if (reachableArray.get(i)
											.trim()
											.equalsIgnoreCase(
													deviceUuid.toString()
															.trim())) {
										System.out.println("reachable array_______________________________1111111111111111111111");
										dup_reachable = true;

									}
								}
								if (dup_reachable != true) {
									reachableArray.add(deviceUuid.toString());
									

								}
								Log.v("SureFire", "lsit"+ reachableArray);
								System.out.println("reachable array:::::;" + reachableArray);
							}

						}
						
					}
				}
			} catch (Exception e) {
			}

		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are reused through the ViewHolder kept in each view's tag, so child views are
		 * looked up only when a row is first inflated.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				viewHolder.deviceName.setTypeface(font_sfns_display);
				view.setTag(viewHolder);

				viewHolder.image = (ImageView) view.findViewById(R.id.image);

				viewHolder.reachable = (TextView) view.findViewById(R.id.delete); 
				

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			BluetoothDevice device = mLeDevices.get(i);
			final String deviceName = device.getName();
			viewHolder.reachable.setTypeface(font_sfns_display);
			if (deviceName != null && deviceName.length() > 0) {

				// A fixed Smart Lock label is shown instead of the advertised name.
				viewHolder.deviceName.setText("Smart Lock");

				UUID deviceUuid = new UUID(device.hashCode(),
						((long) device.hashCode()) << 32);

				Log.v("Click", "Hash map Size " + hashMap.size()
						+ " Device UUid " + deviceUuid.toString());

				// addDevice lists a device only after its parse stored a type in hashMap, and the
				// map is emptied only in onCreate, so listed devices have an entry.
				if (hashMap.get(deviceUuid.toString()).equalsIgnoreCase("LOCK")) {
					viewHolder.image
							.setBackgroundResource(R.drawable.lock_icon_big);
				} else if (hashMap.get(deviceUuid.toString()).equalsIgnoreCase(
						"LUGG")) {
					viewHolder.image
							.setBackgroundResource(R.drawable.tracker_icon_big);
				} else if (hashMap.get(deviceUuid.toString()).equalsIgnoreCase(
						"BANK")) {
					viewHolder.image.setBackgroundResource(R.drawable.bank_icon);
				} else {
					viewHolder.image.setBackgroundResource(R.drawable.case_icon);
				}

			} else {

				viewHolder.deviceName.setText(R.string.unknown_device);

			}

			return view;
		}
	}

	/**
	 * Maps a UUID string to a hex battery string; LeDeviceListAdapter creates it and
	 * CustomMyDevicesAdapter reads it.
	 */
	static HashMap<String, String> mBatterylevel;

	/**
	 * Child views of one grid cell, cached on the cell with setTag.
	 */
	static class ViewHolder {
		TextView reachable;
		TextView deviceName;
		TextView deviceAddress;
		ImageView image;
	}

	private static final String HEXES = "0123456789ABCDEF";

	/**
	 * Writes each byte as two uppercase hex digits inside brackets, comma-separated; {0x0A, (byte)
	 * 0xFF} gives "[0A, FF]".
	 */
	public static String byteArrayToHexString(byte[] array) {

		StringBuilder sb = new StringBuilder();

		sb.append('[');
		boolean firstEntry = true;

		for (byte b : array) {
			if (!firstEntry)
				sb.append(", ");
			// Masking before the shift keeps sign extension out, so byte 0xFF yields indexes 15
			// and 15.
			sb.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
			firstEntry = false;
		}
		sb.append(']');

		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases dbHelper, which this activity created in onCreate.
		dbHelper.close();
	}

	/**
	 * position indexes dbHelper.getAllUuids(), which must be in the same order as the saved grid
	 * for the right device to be deleted.
	 */
	private void alertForDeleteDevice(Context context, final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.device_delete))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int ids) {

						// A deletion also leaves edit mode.
						edit.setText("EDIT");

						// Finds the row id for the UUID at that position and deletes that row.
						String id = dbHelper.getid(dbHelper.getAllUuids().get(
								position));
						dbHelper.deleteContact(Integer.parseInt(id));
						// Reloads all three lists from the database so they stay index-aligned
						// after the deletion.
						allUuids.clear();
						allUuids.addAll(dbHelper.getAllUuids());
						allDeviceNames.clear();
						allDeviceNames.addAll(dbHelper.getAllNames());
						allDeviceTypes.clear();
						allDeviceTypes.addAll(dbHelper.getAllTypes());
						if (dbHelper.numberOfRows() > 0) {

							lv_mydevices.setEnabled(true);
							lv_mydevices.setClickable(true);
							lv_mydevices.setFocusable(true);

							lv_mydevices
									.setAdapter(new CustomMyDevicesAdapter(
											context, 1, allDeviceNames,
											allUuids, allDeviceTypes));
							if (title_txt.getText().toString()
									.equalsIgnoreCase("My Devices")) {
								my_device_text.setVisibility(View.VISIBLE);
								if(dbHelper.numberOfRows()>0){
									my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
								}else{
									my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
								}
							} else {
								my_device_text.setVisibility(View.GONE);
							}
						} else {
							lv_mydevices.setVisibility(View.GONE);

							if (title_txt.getText().toString()
									.equalsIgnoreCase("My Devices")) {
								my_device_text.setVisibility(View.VISIBLE);
								if(dbHelper.numberOfRows()>0){
									my_device_text.setText(getResources().getString(R.string.mydevices_str) + "");
								}else{
									my_device_text.setText(getResources().getString(R.string.mydevice_nodevice_str) + "");
								}
							} else {
								my_device_text.setVisibility(View.GONE);
							}
						}

						// If scanning had stopped, the discovered list is emptied and scanning
						// restarts.
						if (!mScanning) {
							mLeDeviceListAdapter.clear();
							scanLeDevice(true);
						}

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

}
