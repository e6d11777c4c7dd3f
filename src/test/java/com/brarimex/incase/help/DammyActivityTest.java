/*
 * Checks the screen that shows a tracker's saved places on a map under Robolectric. Places are
 * written as strings to the "LOC" preferences under keys prefixed with the tracker's address, and
 * the activity is opened for that address. A shadow Geocoder names each place "Place lat,lng", so
 * the address text can be predicted. Each check reads the single marker, the camera target, the
 * address line and the date, and the left and right arrow views step through the history with the
 * main looper idled. Without history the phone's last known GPS location and today's date are
 * expected, with both arrows hidden.
 */
package com.brarimex.incase.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brarimex.incase.R;
import com.brarimex.incase.incase.DammyActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DammyActivityTest.PlaceGeocoder.class)
public class DammyActivityTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /** The host's geocoder: names each place after its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Every lookup returns one address whose first line embeds the coordinates, e.g. 48.1,
         * 11.5 gives "Place 48.1,11.5".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Place " + lat + "," + lng);
            return Collections.singletonList(address);
        }
    }

    private static void saveHistory(double[][] places) {
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("LOC", 0).edit();
        for (int i = 0; i < places.length; i++) {
            // Entry i is stored under ADDRESS + "lat" + i and ADDRESS + "long" + i, and arry_size
            // holds the count.
            e.putString(ADDRESS + "lat" + i, "" + places[i][0]);
            e.putString(ADDRESS + "long" + i, "" + places[i][1]);
            // Dates run "May 01, 2024", "May 02, 2024" and so on; the "0" prefix keeps two digits
            // only for up to nine places.
            e.putString(ADDRESS + "date" + i, "May 0" + (i + 1) + ", 2024 | 10:00 AM");
            // Overwritten on each pass, so after the loop last_lat and last_long hold the final
            // entry's coordinates.
            e.putString(ADDRESS + "last_lat", "" + places[i][0]);
            e.putString(ADDRESS + "last_long", "" + places[i][1]);
        }
        e.putInt(ADDRESS + "arry_size", places.length).commit();
    }

    private static DammyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DammyActivity.class)
                .putExtra("DEVICE_NAME", "Tracker").putExtra("DEVICE_ADDRESS", ADDRESS).putExtra("LIST_ID", -1);
        DammyActivity screen = Robolectric.buildActivity(DammyActivity.class, intent).setup().get();
        // Idling runs work the activity posted during setup before any assertion looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static GoogleMap map(DammyActivity screen) {
        // A one-element array lets the lambda hand the map out, since a lambda may only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // The idle lets the getMapAsync callback run, so map[0] is set before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String text(DammyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(DammyActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertShows(DammyActivity screen, double lat, double lng, String date) {
        GoogleMap map = map(screen);
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(lat, lng), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(lat, lng), map.getCameraTarget());
        // The screen adds a trailing period to the geocoded line.
        assertEquals("Place " + lat + "," + lng + ".", text(screen, R.id.txt_location));
        // Only the start of the date text is compared, and the actual text serves as the failure
        // message.
        assertTrue(text(screen, R.id.txt_date), text(screen, R.id.txt_date).startsWith(date));
    }

    private static void step(DammyActivity screen, int arrow) {
        screen.findViewById(arrow).performClick();
        // Idling two seconds runs main-looper work due in that span, such as delayed posts after
        // the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsSavedPlaceAndArrowsStepThroughHistory() {
        saveHistory(new double[][]{{48.1, 11.5}, {52.5, 13.4}});
        DammyActivity screen = open();
        assertShows(screen, 48.1, 11.5, "May 01, 2024");
        // At the first entry only the left arrow is visible.
        assertTrue(shown(screen, R.id.dammy_left) && !shown(screen, R.id.dammy_right));

        // Left moves to the next saved entry, index 1, where only the right arrow remains.
        step(screen, R.id.dammy_left);
        assertShows(screen, 52.5, 13.4, "May 02, 2024");
        assertTrue(!shown(screen, R.id.dammy_left) && shown(screen, R.id.dammy_right));

        // Right goes back to index 0 and restores the first arrow state.
        step(screen, R.id.dammy_right);
        assertShows(screen, 48.1, 11.5, "May 01, 2024");
        assertTrue(shown(screen, R.id.dammy_left) && !shown(screen, R.id.dammy_right));
    }

    @Test
    public void aSecondOpeningStartsAtTheStartOfTheHistory() {
        saveHistory(new double[][]{{48.1, 11.5}, {52.5, 13.4}});
        DammyActivity first = open();
        step(first, R.id.dammy_left);
        first.finish();

        DammyActivity second = open();
        // One left step from a fresh opening reaches index 1, so the first screen's position does
        // not carry over.
        step(second, R.id.dammy_left);
        assertShows(second, 52.5, 13.4, "May 02, 2024");
    }

    @Test
    public void withNoHistoryShowsThePhonesPlaceAndToday() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Location permission and a last known GPS fix stand in for the phone's own place when no
        // history is saved.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        DammyActivity screen = open();
        // Today's date is formatted with the default locale, as the screen is expected to show it.
        assertShows(screen, 40.4, -3.7, new SimpleDateFormat("MMMM dd, yyyy").format(new Date()));
        // With no history neither arrow is shown.
        assertTrue(!shown(screen, R.id.dammy_left) && !shown(screen, R.id.dammy_right));
    }
}
