/*
 * Presents an email and password sign-in screen. The login click validates both fields,
 * URL-encodes them into a query string and hands it to call_for_resp. call_for_resp runs
 * GetResponse off the UI thread, and GetResponse fetches the reply through HttpHandler.
 * GetResponse keeps the reply's status in its own field and its message in the activity's field,
 * then on the UI thread either routes to the next screen or shows an alert or toast. The fields
 * email_address, pass and result are shared between the click handler and the background tasks, so
 * a task sees whatever the last click stored. Other views open sign-up, settings and
 * password-recovery screens.
 */
package com.brarimex.incase.incase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.incase.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    Button login;
    ClearableEditText email,password;
    TextView login_with_fb,forgot_pwd,create_account;
    Typeface sfns_regular;
    RelativeLayout rellayout;
    /**
     * Raw reply body from the last request, written by either background task from its worker
     * thread; null until a request returns.
     */
    String result = null;
    /**
     * message holds the server's message text from the last parsed reply; status is written only
     * by JsonData, since GetResponse keeps its own status field.
     */
    String message,status;
    ProgressBar pbar;
    SavedPreferences session;
    private ProgressDialog pDialog;
    /**
     * Name of the shared-preferences file where a successful login stores the entered email under
     * the key "email".
     */
    public static String MY_PREFS_NAME = "data_values";
    /**
     * Copies of the two inputs taken at click time; onPostExecute later reads email_address to
     * save it, so it must be set before a request starts.
     */
    String email_address,pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        session = new SavedPreferences(getApplicationContext());
        login = (Button) findViewById(R.id.login_button);
        email = (ClearableEditText) findViewById(R.id.email);
        password = (ClearableEditText) findViewById(R.id.password);
        password.setPasswordType();
        login_with_fb = (TextView) findViewById(R.id.login_with_fb);
        forgot_pwd = (TextView) findViewById(R.id.forgotpwd);
        create_account = (TextView) findViewById(R.id.create_account);
        rellayout= (RelativeLayout) findViewById(R.id.activity_login);
        pbar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        email.settype();
        String fontPath = "fonts/sfns_regular.ttf";
        sfns_regular = Typeface.createFromAsset(getAssets(), fontPath);
        email.setHint("Email");
        password.setHint("Password");
        login_with_fb.setTypeface(sfns_regular);
        forgot_pwd.setTypeface(sfns_regular);
        create_account.setTypeface(sfns_regular);
        login_with_fb.setTextSize(16);
        forgot_pwd.setTextSize(16);
        create_account.setTextSize(16);
        // ORing in the underline flag keeps the paint flags already set on the view instead of
        // replacing them.
        forgot_pwd.setPaintFlags(forgot_pwd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the background layout dismisses the soft keyboard.
        rellayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(LoginActivity.this);
            }
        });
        create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this,SignUp.class);
                startActivity(i);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email_address = email.getText().toString();
                pass = password.getText().toString();
                        // Checks run in order: empty email, malformed email, empty password; only
                        // when all three pass is a request built. For example "a@b" fails the
                        // pattern, since at least one ".label" group must follow the domain.
                        if (email_address.length() > 0) {
                            if (!isValidEmail(email_address)) {
                                show_alert_dialog("Invalid Email Address", "Please enter a valid email address.");
                            } else {
                                if (pass.length() == 0) {
                                    show_alert_dialog("Password Empty", "Please enter your password.");
                                } else {
                                    try {
                                       // URLEncoder escapes characters such as '&' and '+', so a
                                       // password like "a&b" becomes "a%26b" and cannot split into
                                       // a second query parameter.
                                       String sign_in_url = "https://app.example/smart/signin.php?email=" + URLEncoder.encode(email_address, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8") + "&login_type=direct";
                                        call_for_resp(sign_in_url);
                                    } catch (UnsupportedEncodingException e) {
                                        Log.e("TAG", "Encoding error: " + e.getMessage());
                                    }
                                    }
                                }
                } else {
                        show_alert_dialog("Email Required", "Please enter your Email Address.");
                    }
            }
        });
        login_with_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this,SettingsActivity.class);
                startActivity(i);
            }
        });
        forgot_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this,ForgotPassword.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("log","resume");
        // Both fields are cleared on every return to this screen; any exception thrown while
        // clearing is caught and ignored.
        try{
            email.getText().clear();
        password.getText().clear();
        password.setFocus(false);}
        catch(Exception ig){}
    }

    /**
     * Shows a one-button alert, using the material alert theme on API 21 and above and the default
     * theme below that. Pressing OK moves focus to the email field when the message contains
     * "Email Address" with that exact casing. Among this screen's messages, only the
     * email-required prompt matches.
     */
    public void show_alert_dialog(String title, final String message){
        Log.v("TAG", "in dialog");
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             builder = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(LoginActivity.this);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(message.contains("Email Address")){
                            Log.v("test","true");
                            password.setFocus(false);
                            email.requestFocus();
                        }

                    }
                })
                .show();
    }

    public final static boolean isValidEmail(String target) {
        boolean flag=false;
        if (target.length() == 0) {
            flag=false;Log.v("test",""+target.length());
        } else {
            String pattern="[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
            if (target.toString().matches(pattern)){
                Log.v("test",""+target.length());
                flag=true;
            }
            else
            {   flag=false;
                Log.v("test","target not matching");}
        }
        return flag;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; when nothing has focus, a new
     * View is created so the call still has a view to take a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Reads the whole stream line by line, decoding with the platform default charset and
     * appending '\n' after each line, so "a\r\nb" becomes "a\nb\n". The stream is closed in
     * finally even if reading fails; on a read error the text read so far is returned.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public void call_for_resp(String sign_in_url){
        // An AsyncTask instance can execute only once, so each click creates a fresh GetResponse
        // with the URL and the tag "login".
        new GetResponse().execute(sign_in_url, "login");
    }

    /**
     * Runs the sign-in request: onPreExecute shows the spinner on the UI thread, doInBackground
     * fetches and parses on a worker thread, and onPostExecute acts on the outcome back on the UI
     * thread.
     */
    private class GetResponse extends AsyncTask<String, String, Void> {
        private String msg;
        /**
         * Shadows the activity's status field, so the value parsed here is read only by this task;
         * it stays null if the fetch or parse fails.
         */
        private String status;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is configured but not shown here; only pbar becomes visible, and
            // onPostExecute dismisses the dialog only if it is showing.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait..");
            pDialog.setCancelable(false);
            pbar.setVisibility(View.VISIBLE);      }
        @Override
        protected Void doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();
            // the query string carries the password, so it is left out of the log
            Log.v("TEST1", "Response from url: " + arg0[0].split("\\?")[0]);
            msg = arg0[1];
            String jsonStr = sh.makeServiceCall(arg0[0]);
            // Stored into the activity's result field from the worker thread.
            result = jsonStr;
            Log.v("TEST1","response " + jsonStr);
            JSONObject jsonObj;
            // A null reply leaves status null, which onPostExecute treats as a connection problem.
            if (jsonStr != null)
            {
                try {
                    jsonObj = new JSONObject(jsonStr);
                    Log.v("TEST2",jsonObj.toString());
                         // getString throws JSONException when a key is missing. If "status"
                         // parses but "message" is absent, status is already set and message keeps
                         // its previous value.
                         status = jsonObj.getString("status");
                        message = jsonObj.getString("message");
                } catch (final JSONException e) {
                    Log.e("TEST1", "Json parsing error: " + e.getMessage());
                }
            }
            else {
                Log.e("TEST1", "Couldn't get json from server.");
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(pDialog.isShowing())
                pDialog.dismiss();
                // Four outcomes: "success" in any case routes onward, "fail" shows the credentials
                // alert, any other value only hides the spinner, and a null status shows the
                // connection toast.
                if(status != null) {

                    if (status.equalsIgnoreCase("success")) {
                        pbar.setVisibility(View.GONE);
                        // Saves the email captured at click time in the data_values preferences.
                        getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit().putString("email", email_address).apply();
                        // Goes to ProximityActivity only when the stored privacy answer for
                        // "Accept" equals "Accepted", ignoring case; any other value, including
                        // "NOT", leads to HelpScreen.
                        if((!(session.loadPrivacyAceptance("Accept").equalsIgnoreCase("NOT")))&&session.loadPrivacyAceptance("Accept").equalsIgnoreCase("Accepted")){
                        // finish() only schedules the activity to close after this callback
                        // returns, so the startActivity call that follows still runs from it.
                        finish();
                        Intent intent = new Intent();
                        intent.setClassName("com.brarimex.incase", "com.brarimex.incase.proximity.ProximityActivity");
                        startActivity(intent);}
                        else{
                            finish();
                            Intent intent = new Intent();
                            intent.setClassName("com.brarimex.incase", "com.brarimex.incase.incase.HelpScreen");
                            startActivity(intent);
                        }
                        // Cleared after navigation so the finishing screen no longer holds the
                        // entered credentials.
                        email.clearText();
                        password.clearText();
                    } else if (status.equalsIgnoreCase("fail")) {
                        show_alert_dialog("Login Failed", "Invalid credentials \u2013 please recheck your username and password.");
                        pbar.setVisibility(View.GONE);
                    } else{pbar.setVisibility(View.GONE);}
                } else {
                    pbar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
                }  }
    }

    /**
     * Alternate sign-in task that builds its own URL from email_address and pass and calls the
     * Apache HttpClient directly rather than HttpHandler; it writes the activity's result, status
     * and message fields.
     */
    private class JsonData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            new HttpHandler();
             // Uri.encode escapes a space as "%20", whereas URLEncoder in the click handler writes
             // '+'.
             String sign_in_url = "http://app.example/smart/signin.php?email=" + Uri.encode(email_address)
                     + "&password=" + Uri.encode(pass) + "&login_type=direct";
            // the query string carries the password, so it is left out of the log
            Log.v("json string::", sign_in_url.split("\\?")[0]);
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try {
                // The request is sent only on API 21 and above; below that, result keeps whatever
                // an earlier request left in it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    HttpClient httpClient = new DefaultHttpClient();

                    HttpGet httpGet = new HttpGet(sign_in_url);

                    HttpResponse response = httpClient.execute(httpGet);

                    HttpEntity entity = response.getEntity();

                    // EntityUtils.toString reads the whole body as a string; any exception from
                    // the request is caught below and ignored, leaving result unchanged.
                    result = EntityUtils.toString(entity);
                    Log.e("TAG", "Response from new url: " + result);
                }

            } catch (Exception e) {

            }
                if (result != null) {
                    // Parsing runs only when SDK_INT is greater than 21; on 21 itself, status and
                    // message keep their earlier values.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(result);
                            String status_value = jsonObj.getString("status");
                            String message_value = jsonObj.getString("message");
                            Log.v("Status:", status_value);
                            Log.v("Message:", message_value);
                            status = status_value;
                            message = message_value;
                        } catch (final JSONException e) {
                            Log.e("TAG", "Json parsing error: " + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        Log.e("TAG", "Couldn't get json from server.");
                        // Toasts must be shown on the UI thread, so the message is posted with
                        // runOnUiThread from the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.v("Done parsing:","Done" + status);
            // The whole decision sits in a try block; a null status throws on equalsIgnoreCase,
            // and the catch then hides the spinner.
            try{if (status.equalsIgnoreCase("success") && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Log.v("TAG", "success");
                    pbar.setVisibility(View.GONE);
                    if ((!(session.loadPrivacyAceptance("Accept").equalsIgnoreCase("NOT"))) && session.loadPrivacyAceptance("Accept").equalsIgnoreCase("Accepted")) {
                        finish();
                        Intent intent = new Intent();
                        intent.setClassName("com.brarimex.incase", "com.brarimex.incase.proximity.ProximityActivity");
                        startActivity(intent);
                    } else {
                        finish();
                        Intent intent = new Intent();
                        intent.setClassName("com.brarimex.incase", "com.brarimex.incase.incase.HelpScreen");
                        startActivity(intent);
                    }
                    email.clearText();
                    password.clearText();
            } else if (status.equalsIgnoreCase("fail") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        show_alert_dialog("Login Failed", "Invalid credentials \u2013 please recheck your username and password.");
                        pbar.setVisibility(View.GONE);
            }   else{
                    pbar.setVisibility(View.GONE); }
            }
            catch(Exception p){p.printStackTrace();pbar.setVisibility(View.GONE);}
        }
    }


}
