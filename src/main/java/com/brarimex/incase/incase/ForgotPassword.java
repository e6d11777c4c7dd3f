/*
 * Lets a user ask for a password reset email: the button trims the typed address and checks it
 * locally, then JsonData sends it to the reset service off the main thread. onPreExecute clears
 * the shared status field and shows the spinner. doInBackground fills status and message from the
 * JSON reply, and onPostExecute reads status on the UI thread to pick a dialog. show_alert_dialog
 * closes the screen when OK is pressed on a "Failed" or "Email Sent" dialog. The static keyboard
 * helpers take the activity or view as a parameter, so other classes can call them.
 */
package com.brarimex.incase.incase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.incase.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPassword extends Activity {
	private ClearableEditText email;
	private String email_address;
	private Button forgot_pwd;
	private ProgressBar pbar;
	private ImageButton back;
	private RelativeLayout rellayout;
	private String status,message;
	private TextView header_label;

//	font
	private Typeface sfns_regular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);
		
		// Tapping the background clears focus from the email field and hides the keyboard.
		rellayout=(RelativeLayout) findViewById(R.id.activity_login);
		rellayout.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				email.setFocus(false);
				hideKeyboardFrom(ForgotPassword.this,email);
			}
		});

		header_label=(TextView) findViewById(R.id.header_label);

        String fontPath = "fonts/sfns_regular.ttf";
        sfns_regular = Typeface.createFromAsset(getAssets(), fontPath);


		email=(ClearableEditText) findViewById(R.id.email);
		forgot_pwd=(Button) findViewById(R.id.forgotpwd);
		email.settype();
		email.setFocusable(false);
		email.setHint("Email");
		header_label.setTypeface(sfns_regular);
		header_label.setTextSize(20);
		pbar = (ProgressBar) findViewById(R.id.progressBar_cyclic);
		
		back=(ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		forgot_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				email.setFocus(false);
				hideKeyboardFrom(ForgotPassword.this,email);
				// A valid trimmed address starts a request. A non-empty invalid one shows "Invalid
				// Email Address", and an empty field shows "Email Required".
				email_address=email.getText().toString().trim();
				if (isValidEmail(email_address)) {
					new JsonData().execute();
					
				} else {
					if (email_address.length()>0){
						show_alert_dialog("Invalid Email Address", "Please enter a valid email address.");
					}else 
						show_alert_dialog("Email Required", "Please enter your Email Address");			}
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		email.setFocus(false);
	}

	public void show_alert_dialog(final String title,String message){
		Log.v("TAG","in dialog");
		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setCancelable(false);
		builder.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// OK closes the screen only for a title equal to "Failed" (ignoring case) or
            	// containing "Email Sent". Other titles, such as "Email not found", keep it open
            	// for another try.
            	if(title.equalsIgnoreCase("Failed")){
            		finish();
            	}else if(title.contains("Email Sent")){
            		finish();
            	}
            	
            }
        })
		.show();
	}
	public static final boolean isValidEmail(String target){

		if(target.length()==0){
			Log.v("test",""+target.length());
		}else{
				// regular expression                                                     			
				String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";				
	
				if(target.toString().matches(emailPattern)){
					Log.v("test",""+target.length());
					return true;
				}
				else{
					Log.v("test","target not matching");
				}
		}
		
	
		return false;
	
	}
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		if (view == null) {
			// With nothing focused, a new View is used so there is still a view whose window token
			// can be passed.
			view = new View(context);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public static void showKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		if (view == null) {
			// With no focused view, the keyboard is toggled; otherwise it is forced open for the
			// focused view.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}
	public void showHideKeypad(boolean isShow) {
        // try to Hide and UnHide keypad
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getCurrentFocus() == null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }
        } else {
            if (getCurrentFocus() == null) {
                // When hiding with nothing focused, the toggle runs only if the input method is
                // accepting text, so it cannot open a closed keyboard.
                if (inputMethodManager.isAcceptingText()) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            } else {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
	public static void hideKeyboardFrom(Context context, View view) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	private class JsonData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing status stops a result from an earlier request being reused. If this request
			// fails, status stays null, the check in onPostExecute throws, and the catch only
			// hides the spinner.
			status = null;
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
		
			
			// Creating service handler class instance
			HttpHandler sh = new HttpHandler();
			
			// Making a request to url and getting response
			String forgot_url;
			try {
				forgot_url ="https://projects.brand.example/smart/forgotpassword.php?email="+URLEncoder.encode(email_address, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("TAG", "Encoding error: " + e.getMessage());
				return null;
			}
			String jsonStr = sh.makeServiceCall(forgot_url);
			// Gives the worker thread a Looper only if it has none, because Looper.prepare throws
			// when one already exists.
			if (Looper.myLooper() == null) {
				   Looper.prepare();
			}
			Log.e("TAG", "Response from url: " + jsonStr);

			if (jsonStr != null) {
				Log.v("json string::", forgot_url.toString());
				try {
					// The reply must contain both "status" and "message"; if either is missing,
					// getString throws, status stays null and the user sees the connection toast.
					JSONObject jsonObj = new JSONObject(jsonStr);
					String status_value=jsonObj.getString("status");
					String message_value=jsonObj.getString("message");
					Log.v("Status:",status_value);
					Log.v("Message:",message_value);
					status=status_value;
					message=message_value;
					
				} catch (JSONException e) {
					Log.e("TAG", "Json parsing error: " + e.getMessage());
					// doInBackground runs off the UI thread, so the toast and spinner change are
					// posted with runOnUiThread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Please check your internet connection!",Toast.LENGTH_LONG).show();
							pbar.setVisibility(View.GONE);
						}
					});
				}
			} else {
				Log.e("TAG", "Couldn't get json from server.");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Please check your internet connection!",Toast.LENGTH_LONG).show();
							pbar.setVisibility(View.GONE);
					}
				});

			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread. "success" shows the Email Sent dialog, which closes the
			// screen on OK, and "fail" shows Email not found. Any other status shows nothing.
			pbar.setVisibility(View.GONE);
			Log.v("Done parsing:", "Done");
			try{
				if(status.equalsIgnoreCase("success")){
					Log.v("TAG","success");
					show_alert_dialog("Email Sent", "Please check your email for a link to reset your password.");
				}
				else if(status.equalsIgnoreCase("fail")){
					Log.v("TAG","email not reg");
					show_alert_dialog("Email not found", "The email address you entered was not found. If you have not created an account, please do so with the \u201cCreate Account\u201d link.");
				}
				
			}catch(Exception e){
				pbar.setVisibility(View.GONE);
			}
		}

	}
}
