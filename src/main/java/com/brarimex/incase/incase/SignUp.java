/*
 * Validates an email and a password typed into two ClearableEditText fields, builds a GET URL with
 * both URL-encoded, and runs it on a GetResponse AsyncTask. The task parses status and message
 * from the JSON reply off the UI thread. onPostExecute then hides the progress bar and shows one
 * of three results: a connection toast, a success dialog whose OK closes the screen, or the
 * server's failure message. Validation errors go through the same show_alert_dialog, whose OK
 * handler branches on the dialog's title and message text.
 */
package com.brarimex.incase.incase;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarimex.incase.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * Creates an account on the app's server (signup.php) from an email and a password, then goes
 * back to the sign-in screen; a refused sign-up shows the server's message.
 */
public class SignUp extends AppCompatActivity {
    Button sign_up;
    ClearableEditText email, password;
    ImageButton back;
    RelativeLayout rellayout;
    ProgressBar pbar;
    String email_address, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        sign_up = (Button) findViewById(R.id.sign_up_button);
        email = (ClearableEditText) findViewById(R.id.email);
        password = (ClearableEditText) findViewById(R.id.password);
        back = (ImageButton) findViewById(R.id.back);
        rellayout = (RelativeLayout) findViewById(R.id.activity_sign_up);
        pbar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        // The email input type and password masking are set in code rather than in the layout.
        email.settype();
        password.setPasswordType();
        email.setHint("Email");
        password.setHint("Password");
        // Tapping the background hides the soft keyboard through LoginActivity's helper.
        rellayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.hideKeyboard(SignUp.this);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email_address = email.getText().toString();
                pass = password.getText().toString();
                // Checks run in this order: empty email, invalid email, empty password. Only the
                // first failing check is shown.
                if (email_address.length() > 0) {
                    if (!LoginActivity.isValidEmail(email_address)) {
                        show_alert_dialog("Invalid Email Address", "Please enter a valid email address.");
                    } else if (pass.length() == 0) {
                        show_alert_dialog("Password Empty", "Please enter your password.");
                    } else {
                        try {
                            String sign_up_url = "https://app.example/smart/signup.php?email=" + URLEncoder.encode(email_address, "UTF-8")
                                    + "&password=" + URLEncoder.encode(pass, "UTF-8");
                            new GetResponse().execute(sign_up_url);
                        } catch (UnsupportedEncodingException e) {
                            Log.e("TAG", "Encoding error: " + e.getMessage());
                        }
                    }
                } else {
                    show_alert_dialog("Email Required", "Please enter your Email Address.");
                }
            }
        });
    }

    public void show_alert_dialog(final String title, final String message) {
        AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the Material alert theme; older systems get the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(SignUp.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(SignUp.this);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialogs are told apart by their text. The success title closes the
                        // screen, and a message containing "Email Address" with exactly that
                        // capitalisation, as in the Email Required prompt, moves focus to the
                        // email field.
                        if (title.equalsIgnoreCase("Account Created")) {
                            finish();
                        } else if (message.contains("Email Address")) {
                            // Making the password field unfocusable lets requestFocus land on the
                            // email field; the password field becomes focusable again when
                            // touched.
                            password.setFocus(false);
                            email.requestFocus();
                        }
                    }
                })
                .show();
    }

    /**
     * Each click starts a new task, and status and message live in the task, so one call's results
     * never mix with another's.
     */
    private class GetResponse extends AsyncTask<String, Void, Void> {
        private String status;
        private String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(arg0[0]);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A missing status key throws before message is read, leaving status null, so
                    // onPostExecute shows the connection toast.
                    status = jsonObj.getString("status");
                    message = jsonObj.getString("message");
                } catch (JSONException e) {
                    Log.e("TAG", "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e("TAG", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pbar.setVisibility(View.GONE);
            // status is null after a network error, a non-2xx reply or unparsable JSON.
            if (status == null) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else if (status.equalsIgnoreCase("success")) {
                show_alert_dialog("Account Created", "Your account has been created. Please sign in.");
            } else if (status.equalsIgnoreCase("fail")) {
                show_alert_dialog("Sign Up Failed", message);
            }
        }
    }
}
