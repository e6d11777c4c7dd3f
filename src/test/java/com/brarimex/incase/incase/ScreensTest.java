/*
 * Holds the helpers shared by the screen tests, plus tests of the settings, support and privacy
 * screens. The helpers build the next activity from the intent the previous one started, wait out
 * AsyncTask work, read the titles of support-library alert dialogs and press the positive button
 * on either kind of alert dialog. deviceList puts the app in the signed-in state with
 * signedInWithBluetooth before building ProximityActivity, and settingsFrom goes on from there
 * through the settings icon. ListView rows are laid out in a fixed 480 by 800 frame, so that child
 * views exist to inspect.
 */
package com.brarimex.incase.incase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.incase.R;
import com.brarimex.incase.WithAccountServer;
import com.brarimex.incase.proximity.ProximityActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/* The helper classes and plain screens, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends WithAccountServer {
    static final String EMAIL = "ann@mail.example";
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets the app's AsyncTasks (one after another on the serial executor) finish and post back
    static void drainTasks() throws InterruptedException {
        // The latch task is queued behind every task already on the serial executor, so it only
        // counts down once they have all run.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Idles the main looper on each pass so posted onPostExecute work can run, giving up after
        // 500 passes of 20 ms, about 10 s.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("background calls finished", 0, done.getCount());
        // Runs whatever the last background task posted back to the main thread.
        idle();
    }

    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Builds the target screen with the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    // the title of the support AlertDialog shown last
    static String alertTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the title by the appcompat alertTitle id, so it expects a support-library
        // AlertDialog that is showing.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void clickOk(Dialog dialog) {
        // Accepts a framework AlertDialog or a support one; any other dialog type fails the cast.
        View ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // Lets the work posted by the click handler run before the caller goes on.
        idle();
    }

    // the device list as sign-in leaves it
    static ActivityController<ProximityActivity> deviceList(String email) {
        signedInWithBluetooth(email);
        ActivityController<ProximityActivity> list = Robolectric.buildActivity(ProximityActivity.class).setup();
        idle();
        return list;
    }

    static SettingsActivity settingsFrom(ProximityActivity list) {
        list.findViewById(R.id.scan_mydevice_menu).performClick();
        return next(list, SettingsActivity.class);
    }

    @Test
    public void supportRowOpensTheSupportPage() {
        // Both settings screens carry the same support row and arrow, so each goes through the
        // same checks.
        for (Class<? extends Activity> screen : Arrays.asList(SettingsActivity.class, DammySettings.class)) {
            Activity settings = Robolectric.buildActivity(screen).setup().get();
            settings.findViewById(R.id.lay_support).performClick();
            WebViewActivity page = next(settings, WebViewActivity.class);
            String address = page.getIntent().getStringExtra("website_address");
            assertTrue(screen + " " + address, address.startsWith("https://"));
            // The WebView is read as the first child of the page's content view.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(address, shadowOf(web).getLastLoadedUrl());
            // The arrow must start WebViewActivity with the same address as the row.
            settings.findViewById(R.id.support_arrow).performClick();
            assertEquals(address, started(settings, WebViewActivity.class).getStringExtra("website_address"));
        }
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        ProximityActivity list = deviceList(EMAIL).get();
        list.findViewById(R.id.privacy).performClick();
        PrivacyPolicy policy = next(list, PrivacyPolicy.class);
        assertEquals(policy.getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(R.id.privacy_text)).getText().toString());
        policy.findViewById(R.id.privacy_back).performClick();
        assertTrue(policy.isFinishing());
    }

    static View row(ListView list, int position) {
        // The list creates children only after a measure and layout pass, so getChildAt can return
        // null for a position past what fits in 800 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    static void assertRows(ListView list, String... names) {
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.textView1)).getText().toString());
        }
    }

    @Test
    public void savedDevicesAreListedInSettingsAndDeleted() {
        DBHelper db = new DBHelper(app());
        // Inserted once for another email; it must survive both passes, as the last assertion
        // checks.
        db.insertContact("Other", "AA:BB:CC:DD:EE:01", "u0", "LOCK", "", "bob@mail.example", "", "", "");
        for (Class<? extends Activity> screen : Arrays.asList(SettingsActivity.class, DammySettings.class)) {
            // Inserted again on each pass, because the previous pass deleted them.
            db.insertContact("Bag", "AA:BB:CC:DD:EE:02", "u1", "LUGG", "", EMAIL, "", "", "");
            db.insertContact("Lock", "AA:BB:CC:DD:EE:03", "u2", "LOCK", "", EMAIL, "", "", "");
            db.insertContact("Case", "AA:BB:CC:DD:EE:04", "u3", "TUMI", "", EMAIL, "", "", "");
            ProximityActivity devices = deviceList(EMAIL).get();
            Activity settings = screen == SettingsActivity.class ? settingsFrom(devices)
                    : Robolectric.buildActivity(screen).setup().get();
            ListView list = settings.findViewById(R.id.devices_list);
            assertRows(list, "Bag", "Lock", "Case");
            // One icon per type, in row order: LUGG, then LOCK, then TUMI.
            int[] icons = {R.drawable.luggage_tracker_small, R.drawable.lock_small, R.drawable.briefcase_small};
            for (int i = 0; i < icons.length; i++) {
                ImageView icon = row(list, i).findViewById(R.id.imageView1);
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }

            // Each step deletes the top row; these are the names expected to remain after each of
            // the three deletes.
            String[][] left = {{"Lock", "Case"}, {"Case"}, {}};
            for (String[] names : left) {
                row(list, 0).findViewById(R.id.device_delete).performClick();
                clickOk(ShadowAlertDialog.getLatestAlertDialog());
                assertEquals("Device removed successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                ArrayList<ArrayList<String>> saved = db.getDevicesForEmail(EMAIL);
                // getDevicesForEmail returns one list per column, the first being names, so after
                // the first delete saved.get(0) is [Lock, Case]; with no rows left the whole
                // result is empty.
                assertEquals(screen.getName(), Arrays.asList(names), saved.isEmpty() ? Arrays.asList() : saved.get(0));
                // With nothing left the list is hidden, which the checks after the loop cover.
                if (names.length > 0) {
                    assertRows(list, names);
                }
            }
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.text_list_defualt).getVisibility());
            // After both passes only the other user's "Other" remains.
            assertEquals(Arrays.asList("Other"), db.getAllNames());
        }
    }
}
