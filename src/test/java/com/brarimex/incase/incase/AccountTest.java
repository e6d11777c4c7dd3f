/*
 * Runs sign-up, sign-in, password reset, the news switch and log-out through their screens against
 * the account server set up by WithAccountServer. fill builds a screen and types into its fields;
 * signIn and signUp then click and call drainTasks, so the background call and its posted result
 * finish before any assertion. data() reads the preferences file named by LoginActivity, where the
 * signed-in email and the news choice are kept. Started screens and dialog titles are checked with
 * the ScreensTest helpers.
 */
package com.brarimex.incase.incase;

import static com.brarimex.incase.incase.ScreensTest.EMAIL;
import static com.brarimex.incase.incase.ScreensTest.alertTitle;
import static com.brarimex.incase.incase.ScreensTest.app;
import static com.brarimex.incase.incase.ScreensTest.clickOk;
import static com.brarimex.incase.incase.ScreensTest.deviceList;
import static com.brarimex.incase.incase.ScreensTest.drainTasks;
import static com.brarimex.incase.incase.ScreensTest.next;
import static com.brarimex.incase.incase.ScreensTest.settingsFrom;
import static com.brarimex.incase.incase.ScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.brarimex.incase.R;
import com.brarimex.incase.WithAccountServer;
import com.brarimex.incase.proximity.ProximityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* The account jobs, through the screens and the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithAccountServer {
    /**
     * A null password leaves the password field alone; ForgotPassword is filled this way with an
     * email only.
     */
    static <T extends Activity> T fill(Class<T> screen, String email, String password) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        if (password != null) {
            ((EditText) activity.findViewById(R.id.password)).setText(password);
        }
        return activity;
    }

    static LoginActivity signIn(String email, String password) throws InterruptedException {
        LoginActivity login = fill(LoginActivity.class, email, password);
        login.findViewById(R.id.login_button).performClick();
        drainTasks();
        return login;
    }

    static SignUp signUp(String email, String password) throws InterruptedException {
        SignUp signUp = fill(SignUp.class, email, password);
        signUp.findViewById(R.id.sign_up_button).performClick();
        drainTasks();
        return signUp;
    }

    static SharedPreferences data() {
        return app().getSharedPreferences(LoginActivity.MY_PREFS_NAME, 0);
    }

    @Test
    public void signInOpensHelpFirstThenTheDeviceList() throws Exception {
        // Without a stored privacy acceptance, a successful sign-in finishes the login screen,
        // starts HelpScreen and stores the email.
        signUp(EMAIL, "secret1");
        LoginActivity login = signIn(EMAIL, "secret1");
        assertTrue(login.isFinishing());
        started(login, HelpScreen.class);
        assertEquals(EMAIL, data().getString("email", null));

        // Once "Accepted" is stored, the same sign-in goes straight to ProximityActivity.
        new SavedPreferences(app()).savePrivacyAceptance("Accept", "Accepted");
        login = signIn(EMAIL, "secret1");
        started(login, ProximityActivity.class);

        // A wrong password keeps the login screen open and shows the "Login Failed" alert.
        login = signIn(EMAIL, "wrong");
        assertFalse(login.isFinishing());
        assertEquals("Login Failed", alertTitle());
    }

    @Test
    public void wrongInputShowsItsAlertAndCallsNothing() {
        // Each row holds an email, a password and the expected alert title: an empty email, an
        // email with no dot after the @, and an empty password.
        String[][] cases = {{"", "secret1", "Email Required"}, {"ann@mail", "secret1", "Invalid Email Address"},
                {EMAIL, "", "Password Empty"}};
        for (String[] input : cases) {
            LoginActivity login = fill(LoginActivity.class, input[0], input[1]);
            login.findViewById(R.id.login_button).performClick();
            assertEquals(input[2], alertTitle());
            // the call's onPreExecute would have shown the progress bar
            assertEquals(input[0], View.GONE, login.findViewById(R.id.progressBar_cyclic).getVisibility());
        }
    }

    @Test
    public void createdAccountSignsInAndItsEmailCannotBeTakenAgain() throws Exception {
        // Mixed case, a digit and hyphens in the domain, and & and + in the password all go
        // through sign-up, and the same pair must then sign in.
        String email = "ann@eu.Mail-2.example";
        SignUp created = signUp(email, "Maple&Moss+5");
        assertEquals("Account Created", alertTitle());
        clickOk(ShadowDialog.getLatestDialog());
        assertTrue(created.isFinishing());
        started(signIn(email, "Maple&Moss+5"), HelpScreen.class);

        // Signing up again with a taken email gives "Sign Up Failed" and leaves the screen open.
        SignUp again = signUp(email, "other22");
        assertEquals("Sign Up Failed", alertTitle());
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordFindsOnlyKnownEmails() throws Exception {
        EditText field = Robolectric.buildActivity(ForgotPassword.class).setup().get().findViewById(R.id.email);
        // The email field cannot take focus until it has been touched.
        assertFalse(field.isFocusable());
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue("a touch makes the email field editable", field.isFocusable());
        signUp(EMAIL, "secret1");
        // Only the address registered above gets "Email Sent"; any other gets "Email not found".
        String[][] cases = {{EMAIL, "Email Sent"}, {"nobody@eu.mail-2.example", "Email not found"}};
        for (String[] input : cases) {
            ForgotPassword forgot = fill(ForgotPassword.class, input[0], null);
            forgot.findViewById(R.id.forgotpwd).performClick();
            drainTasks();
            assertEquals(input[1], alertTitle());
        }
    }

    @Test
    public void newsSwitchIsSavedAndSentOnResume() throws Exception {
        signUp(EMAIL, "secret1");
        ActivityController<ProximityActivity> list = deviceList(EMAIL);
        // The device list sends the news setting on start; after the sign-up above the server
        // holds "yes".
        drainTasks();
        assertEquals("yes", server.news(EMAIL));

        SettingsActivity settings = settingsFrom(list.get());
        Switch news = settings.findViewById(R.id.switch_bt);
        assertTrue(news.isChecked());
        // Turning the switch off stores "no" locally at once; the server only gets "no" after the
        // list is paused and resumed.
        news.performClick();
        assertEquals("no", data().getString("enable_news", null));
        list.pause().resume();
        drainTasks();
        assertEquals("no", server.news(EMAIL));
    }

    @Test
    public void logOutClearsTheAccountAndReturnsToSignIn() {
        ProximityActivity list = deviceList(EMAIL).get();
        SettingsActivity settings = settingsFrom(list);
        settings.findViewById(R.id.btn_logout).performClick();
        clickOk(ShadowDialog.getLatestDialog());
        // Log-out leaves the stored email as an empty string rather than removing the key.
        assertEquals("", data().getString("email", null));
        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        // Both the settings screen and the device list underneath it finish, and the next screen
        // is LoginActivity.
        assertTrue(list.isFinishing());
    }

    @Test
    public void failedCallsGiveNullAndSignInNothing() throws Exception {
        // An unknown path gives null, and so does any call once the server is stopped.
        assertNull(new HttpHandler().makeServiceCall("https://app.example/smart/unknown.php"));
        server.stop();
        assertNull(new HttpHandler().makeServiceCall("https://app.example/smart/signin.php?email=a"));

        // With the server down, sign-in starts nothing, shows no dialog, hides the progress bar,
        // shows the connection toast and stores no email.
        LoginActivity login = signIn(EMAIL, "secret1");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar_cyclic).getVisibility());
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        assertNull(data().getString("email", null));

        ForgotPassword forgot = fill(ForgotPassword.class, EMAIL, null);
        forgot.findViewById(R.id.forgotpwd).performClick();
        drainTasks();
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }
}
