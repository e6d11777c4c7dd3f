/*
 * Shows a device's saved locations on a Google map, with each entry's date and a reverse-geocoded
 * street address. onCreate reads coordinates from the "LOC" SharedPreferences under keys prefixed
 * by the device address from the launching Intent. It fills three parallel lists, or falls back to
 * the last position or the current GPS fix. The map arrives asynchronously: onMapReady stores it
 * and places the first marker, and later moves go through handleNewLocation. The two arrow images
 * step through the lists after a slide animation, tracking position in the static map_slide_value,
 * which always holds the shown list index plus one.
 */
package com.brarimex.incase.incase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brarimex.incase.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DammyActivity extends FragmentActivity implements OnMapReadyCallback {

	public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String EXTRAS_DEVICE_UUID = "DEVICE_UUID";
	public static final String EXTRAS_LIST_ID = "LIST_ID";
	/**
	 * Name of the preferences file that holds every device's stored coordinates, dates and entry
	 * count.
	 */
	private String PREFS_LOC = "LOC";
	ImageView skip_setting, skip_back, dammy_left, dammy_right;
	private ViewGroup view_content;
    TextView tap_sound,txt_date, txt_location;
	Typeface font_helve, font_helve_medium, font_helve_bold,font_sfns_display;
	private SharedPreferences loc_preference;
	private GoogleMap mMap;
	private String str_address = "";
	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it to 1, meaning
	 * list index 0 is shown.
	 */
	public static int map_slide_value=1;
	double latitude, langitude;
	/**
	 * Parallel lists: index i of each holds the latitude, longitude and date of the same stored
	 * entry.
	 */
	ArrayList<Double> lat_array, lang_array;
	ArrayList<String> date_array;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dammy);
		try {
			loc_preference = getSharedPreferences(PREFS_LOC, MODE_PRIVATE);
			skip_setting = (ImageView) findViewById(R.id.skip_settings);
			skip_back = (ImageView) findViewById(R.id.skip_back);
			tap_sound = (TextView) findViewById(R.id.tap_sound);
			font_helve = Typeface.createFromAsset(getAssets(),
					"fonts/HelveticaNeue.ttf");
			font_helve_medium = Typeface.createFromAsset(getAssets(),
					"fonts/HelveticaNeue Medium.ttf");
			font_helve_bold = Typeface.createFromAsset(getAssets(),
					"fonts/Helvetica Neu Bold.ttf");
			font_sfns_display = Typeface.createFromAsset(getAssets(),
					"fonts/sfns_display.ttf");
			
			TextView devicename = (TextView) findViewById(R.id.device_name); 
			TextView battery_title = (TextView) findViewById(R.id.battery_title); 
			TextView battery = (TextView) findViewById(R.id.battery); 
			TextView map_text = (TextView) findViewById(R.id.text2);
			txt_date = (TextView) findViewById(R.id.txt_date);
			txt_location = (TextView) findViewById(R.id.txt_location);
			devicename.setTypeface(font_sfns_display);
			txt_date.setTypeface(font_sfns_display);	
			txt_location.setTypeface(font_sfns_display);
			battery_title.setTypeface(font_helve_medium);
			battery.setTypeface(font_helve_medium);
			map_text.setTypeface(font_helve);
			view_content = (ViewGroup) findViewById(R.id.content);
			dammy_left=(ImageView) findViewById(R.id.dammy_left);
			dammy_right=(ImageView) findViewById(R.id.dammy_right);
			
			// A missing extra leaves the address null, and string concatenation then builds keys
			// starting with the text "null".
			String mDeviceName = null, mDeviceAddress = null,mDeviceUUID=null;
			int listid=0;
			try
			{
				mDeviceName = getIntent().getStringExtra(EXTRAS_DEVICE_NAME);
				mDeviceAddress=getIntent().getStringExtra(EXTRAS_DEVICE_ADDRESS);
				mDeviceUUID=getIntent().getStringExtra(EXTRAS_DEVICE_UUID);
				listid=getIntent().getIntExtra(EXTRAS_LIST_ID, 0);
			}
			catch(Exception e)
			{
				
			}
			// The default "1" marks a missing value; setUpMapIfNeeded and the fallback branch
			// below treat 1.0 as "no position".
			latitude=Double.parseDouble(loc_preference.getString(mDeviceAddress+"last_lat", "1"));
			langitude=Double.parseDouble(loc_preference.getString(mDeviceAddress+"last_long", "1"));
			// The map is not ready yet, so this only requests it; onMapReady places the marker
			// later from the fields or the lists.
			setUpMapIfNeeded(latitude,langitude);
			getLocationAddress(latitude,langitude);
			
			lat_array = new ArrayList<Double>();
			lang_array = new ArrayList<Double>();
			date_array = new ArrayList<String>();
			lat_array.clear();
			lang_array.clear();
			date_array.clear();
			map_slide_value=1;
			// Number of history entries; entry i is stored under the keys "lat"+i, "long"+i and
			// "date"+i after the device address prefix.
			int size=loc_preference.getInt(mDeviceAddress+"arry_size", 0);
			Log.v("DammyActivity"," size "+size);
			
			if(size>0)
			{
				// At entry 0 there is nothing earlier, so only the left arrow (which moves
				// forward) is shown; with exactly one entry neither arrow is touched here.
				if(size>1)
				{
					dammy_right.setVisibility(View.GONE);
					dammy_left.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<size;i++)
				{
					double lat_val = Double.parseDouble(loc_preference.getString(mDeviceAddress+"lat"+i, "0"));
					double lang_val = Double.parseDouble(loc_preference.getString(mDeviceAddress+"long"+i, "0"));
					String date_val = loc_preference.getString(mDeviceAddress+"date"+i, "0");
					lat_array.add(lat_val);
					lang_array.add(lang_val);
					date_array.add(date_val);
					Log.v("Click","date: "+date_val);

				}
				// onMapReady uses list entry 0 whenever the lists are non-empty, so the map shows
				// the same point as this date and address.
				setUpMapIfNeeded(lat_array.get(0),lang_array.get(0));
				txt_date.setText(""+date_array.get(0));
				getLocationAddress(lat_array.get(0),lang_array.get(0));
				
			}
			else
			{
				dammy_left.setVisibility(View.GONE);
				dammy_right.setVisibility(View.GONE);
				latitude=Double.parseDouble(loc_preference.getString(mDeviceAddress+"last_lat", "1"));
				langitude=Double.parseDouble(loc_preference.getString(mDeviceAddress+"last_long", "1"));
				Log.v("DammyActivity", "else Lat anng "+latitude+" "+langitude);
				// No usable stored position: fall back to the current GPS position
				if(latitude==0.0 || langitude==0.0 || latitude==1.0 || langitude==1.0)
				{
					try
					{
						// Assigning the fields as well matters because onMapReady centres on
						// latitude and langitude when the lists are empty.
						GPSTracker gps=new GPSTracker(getApplicationContext());
						double lat = latitude = gps.getLatitude();
						double lng = langitude = gps.getLongitude();
						setUpMapIfNeeded(lat,lng); 
						getLocationAddress(lat,lng);
					}
					catch(Exception e)
					{
						
					}
				}
				else
				{
					setUpMapIfNeeded(latitude,langitude); 
					getLocationAddress(latitude,langitude);
				}
				// With no history, the label shows the current time: full month name, two-digit
				// day, year, then a 12-hour time with AM/PM marker.
				DateFormat df = new SimpleDateFormat("MMMM dd, yyyy | hh:mm a");
				Date dateobj = new Date();
				String datestr = df.format(dateobj);
				txt_date.setText(datestr);
			}
		 }
		catch(Exception e)
		{
			
		}
		
		skip_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  try
			  {
				  finish();
			  }
			  catch(Exception e)
			  {
				e.printStackTrace();
			  }
			}
		});
		
		// Moves to the next later entry. Trace with three entries: value 1 shows index 1 and
		// becomes 2; value 2 shows index 2 (= k-1), hides this arrow and becomes 3; at value 3 the
		// check fails and clicks do nothing.
		dammy_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int k=lat_array.size();
				Log.v("Dammy"," k "+k);
				Log.v("Dammy"," map_slide_value "+map_slide_value);
				
				if(map_slide_value<k)
				{
					Animation rightSwipe = AnimationUtils.loadAnimation(
							DammyActivity.this, R.anim.right_slide_map);
					
					view_content.startAnimation(rightSwipe);
					// The map, address and date are updated when the slide finishes, so
					// map_slide_value is read at that moment, not at click time.
					rightSwipe.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							};

						@Override
						public void onAnimationEnd(Animation animation) {
							 
							try
							{
								handleNewLocation(lat_array.get(map_slide_value),lang_array.get(map_slide_value));
								getLocationAddress(lat_array.get(map_slide_value),lang_array.get(map_slide_value));
								txt_date.setText(date_array.get(map_slide_value));
								if(map_slide_value==k-1)
								{
										dammy_left.setVisibility(View.GONE);
										dammy_right.setVisibility(View.VISIBLE);
								}
								else
								{
									dammy_right.setVisibility(View.VISIBLE);
								}
								// Incrementing after the display keeps map_slide_value equal to
								// the shown index plus one.
								map_slide_value++;
								dammy_right.setVisibility(View.VISIBLE);
								}
							catch(Exception e)
							{
								Log.v("Click","Exception in getting location");
							}
							Log.v("Click", k+" k left map "+map_slide_value);
						}

						@Override public void onAnimationRepeat(Animation animation) {}
					});

				}
			}
		});
		
		dammy_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int k=lat_array.size();
				Log.v("Dammy"," k "+k);
				Log.v("Dammy"," map_slide_value "+map_slide_value);
				
				// Moves back one entry, which sits at index map_slide_value-2. Trace from value 3:
				// index 1 is shown and the value becomes 2; next, index 0 is shown, this arrow is
				// hidden and the value becomes 1; below 2 the click is ignored.
				if(map_slide_value>=2)
				{
				Animation rightSwipe = AnimationUtils.loadAnimation(
						DammyActivity.this, R.anim.left_slide_map);
				view_content.startAnimation(rightSwipe);
				rightSwipe.setAnimationListener(new Animation.AnimationListener() {
					
					@Override public void onAnimationStart(Animation animation) {
           
						Log.v("Click", "Anim Start");
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						handleNewLocation(lat_array.get(map_slide_value-2),lang_array.get(map_slide_value-2));
						getLocationAddress(lat_array.get(map_slide_value-2),lang_array.get(map_slide_value-2));
						txt_date.setText(date_array.get(map_slide_value-2));
						if(map_slide_value-2==0)
						{
							dammy_right.setVisibility(View.GONE);
							dammy_left.setVisibility(View.VISIBLE);
						}
						else
						{
							dammy_left.setVisibility(View.VISIBLE);
						}
						map_slide_value--;	
						Log.v("Click", k+" k Right map "+map_slide_value);
					}

					@Override public void onAnimationRepeat(Animation animation) {
             
						Log.v("Click", "Anim onAnimationRepeat");

					}
				});			
					// The left arrow is shown right away on click, before the animation ends,
					// since a step back always leaves a later entry.
					dammy_left.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
	}

	/**
	 * Acts only while the map is missing: it asks the map fragment for the map asynchronously, and
	 * the marker is placed once onMapReady runs. A coordinate of 1.0 is the missing-value default
	 * and gets no marker in the nested branch. Any failure, such as the fragment not being found,
	 * is only logged.
	 */
	private void setUpMapIfNeeded(Double latitude, Double langitude) {
		Log.v("LAG", "Lat "+langitude+"long "+langitude);
		Log.v("Dammy", "setUpMapIfNeeded  "+mMap);
		try
		{
			if (mMap == null) {
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
				if (mMap != null) {
					mMap.clear();
					if(latitude==1.0 || langitude==1.0)
					{
					}
					else
					{
						handleNewLocation(latitude, langitude);
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.v("LAG", "Exception in setUpMapIfNeeded "+e);
		}
	}

	/**
	 * Replaces every marker on the map with a single red pin at the given point, centres the
	 * camera there and zooms to level 18. If the map has not arrived yet, the call on mMap throws
	 * and the exception is only logged, leaving the map unchanged.
	 */
	private void handleNewLocation(double latitude, double longitude) {
		Log.v("LAG", "Lat "+latitude+"long "+longitude);
		LatLng latLng = new LatLng(latitude, longitude);
		try
		{
			MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.loca_red_icon));
			mMap.clear();
			mMap.addMarker(markerOptions);
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
		}
		catch(Exception e)
		{
		Log.v("LAG", "Exception handleNewLocation "+e);
	    }
	}

	/**
	 * Shows a dialog that cannot be dismissed by back or outside taps, only by its single OK
	 * button.
	 */
	private void alertBox(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					 dialog.dismiss();
					}
				  });
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	  }
 
	/**
	 * Stores the map for later use by handleNewLocation, then places the first pin. It shows
	 * history entry 0 when the lists hold any entry, and otherwise the latitude and langitude
	 * fields set in onCreate. It uses the same icon and zoom as handleNewLocation.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.v("LAG", "onMapReady ");
		mMap = googleMap;
		LatLng latLng;
		if(lang_array.size()>0)
		{
			latLng = new LatLng(lat_array.get(0),lang_array.get(0));
		}
		else
		{
			latLng = new LatLng(latitude, langitude);
		}
		MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.loca_red_icon));
		mMap.clear();
		mMap.addMarker(markerOptions);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
		
	}
	
	/**
	 * Reverse-geocodes one result for the point and writes it into the location label. The first
	 * address line is used with a trailing period. When that line is null, the text is built from
	 * city, state, country and postal code. An empty result makes get(0) throw, which is caught
	 * and clears the label.
	 */
	private void getLocationAddress(double latitude, double longitude) {
		Log.v("LAG", "Lat " + latitude + "long " + longitude);
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude,
					longitude, 1);
			String address = addresses.get(0).getAddressLine(0);
			String city = addresses.get(0).getLocality();
			String state = addresses.get(0).getAdminArea();
			String country = addresses.get(0).getCountryName();
			String postalCode = addresses.get(0).getPostalCode();
			String knownName = addresses.get(0).getFeatureName();
			if(address!=null)
			{
				// The first address line is the preferred form, since the separate parts are used
				// only when it is null.
				str_address=address+".";
			}
			else
			{
				str_address=city+", "+state+","+country+", "+postalCode;
			}
			Log.v("UUID","Address" + address);
			Log.v("UUID","Address" + city + " " + state + " " + country + " "+ knownName);
			txt_location.setText(str_address);
		} catch (Exception e) {
			Log.v("LAG", "Exception getLocationAddress" + e);
			txt_location.setText("");
			e.printStackTrace();
		}
	}
}
