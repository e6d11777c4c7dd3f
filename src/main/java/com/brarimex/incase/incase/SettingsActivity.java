/*
 * Runs the settings screen, reading the signed-in email and news flag from the "data_values"
 * shared preferences and listing paired devices from ProximityActivity's static lists. The news
 * switch writes "yes" or "no" back on every toggle. Logout resets the stored account values, opens
 * LoginActivity and tries to finish the ProximityActivity instance. Each device row's delete icon
 * asks for confirmation, deletes the database row found through that device's UUID, rebuilds the
 * four static lists for the stored email and installs a fresh adapter. The lists are parallel:
 * index i in names, addresses, UUIDs and types all describe the same device.
 */
package com.brarimex.incase.incase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brarimex.incase.R;
import com.brarimex.incase.proximity.ProximityActivity;

import java.util.ArrayList;

public class SettingsActivity extends Activity {

    /**
     * Name of the preferences file that every read and write in this class uses, including the
     * logout reset and the delete handler.
     */
    public static String MY_PREFS_NAME ="data_values";
    ListView devices_list;
    TextView email,text_list_defualt ;
    Typeface sfns_regular;
    TextView label_top,devices_label, notifications_label,news_label,email_label,support_label;
    ImageButton back;
    Switch news_bt;
    Button logout;
    LinearLayout lay_support;
    ImageView support_arrow;
    /**
     * isNewsChecked starts as "no" and is changed only by the switch listener; onDestroy logs it
     * next to the switch state.
     */
    String email_txt,news_value,isNewsChecked="no";
    Sett_cust_list_Adapter adapter;
    /**
     * Set in onCreate; the delete confirmation checks it for null before touching the database.
     */
    private DBHelper dbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);

        // All setup runs in one try block, so an exception at any step stops the remaining views
        // from being wired, and the empty catch shows nothing.
        try {
            dbHelper = new DBHelper(this);
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            // Defaults apply only when a key is absent: a placeholder email and news "Yes", which
            // checks the switch.
            email_txt = prefs.getString("email", "user@mail.example");
            news_value = prefs.getString("enable_news", "Yes");
            Log.v("UUAD", email_txt + "\n" + news_value);

            String fontPath = "fonts/sfns_regular.ttf";


            sfns_regular = Typeface.createFromAsset(getAssets(), fontPath);
            back = (ImageButton) findViewById(R.id.back);
            lay_support=(LinearLayout)findViewById(R.id.lay_support);
            lay_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(SettingsActivity.this,WebViewActivity.class);
                    i.putExtra("website_address","https://www.vendor.example/contact");
                    startActivity(i);
                }
            });

            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            email = (TextView) findViewById(R.id.emailvalue);
            news_bt = (Switch) findViewById(R.id.switch_bt);
            email.setText(email_txt);
            // equalsIgnoreCase makes case irrelevant, so the stored lowercase "yes" and the
            // default "Yes" both check the switch; any other value, such as "no", unchecks it.
            if (news_value.equalsIgnoreCase("Yes".toLowerCase())){
                news_bt.setChecked(true);
            }else {
                news_bt.setChecked(false);
            }

            label_top = (TextView) findViewById(R.id.header_label);
            devices_list = (ListView) findViewById(R.id.devices_list);
            text_list_defualt = (TextView) findViewById(R.id.text_list_defualt);

            // The device list is shown only when the static name list has entries; the adapter
            // keeps these same list objects, so later changes to them show up in it.
            if (ProximityActivity.allDeviceNames.size() > 0) {
                devices_list.setVisibility(View.VISIBLE);
                text_list_defualt.setVisibility(View.GONE);
                adapter = new Sett_cust_list_Adapter(SettingsActivity.this, ProximityActivity.allDeviceNames, ProximityActivity.allDeviceTypes);
                devices_list.setAdapter(adapter);
            } else {

                devices_list.setVisibility(View.GONE);
                text_list_defualt.setVisibility(View.VISIBLE);
            }
            text_list_defualt.setTypeface(sfns_regular);
            label_top.setTypeface(sfns_regular);
            devices_label = (TextView) findViewById(R.id.devices_label);
            devices_label.setTypeface(sfns_regular);
            notifications_label = (TextView) findViewById(R.id.notifications_label);
            notifications_label.setTypeface(sfns_regular);
            news_label = (TextView) findViewById(R.id.news_label);
            news_label.setTypeface(sfns_regular);
            email_label = (TextView) findViewById(R.id.email_label);
            email_label.setTypeface(sfns_regular);
            support_label = (TextView) findViewById(R.id.support_label);
            support_label.setTypeface(sfns_regular);
            logout = (Button) findViewById(R.id.btn_logout);
            // Removing the transformation method makes the label show exactly as written instead
            // of in the theme's button capitalization.
            logout.setTransformationMethod(null);
            logout.setTypeface(sfns_regular);
            email.setTypeface(sfns_regular);

            logout.setTransformationMethod(null);
            support_arrow=(ImageView)findViewById(R.id.support_arrow);
            // Tapping the arrow fires the support row's own click listener, which opens the web
            // view on the contact page.
            support_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lay_support.performClick();
                }
            });

            news_bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Each toggle is saved at once with a synchronous commit, so the value is on
                    // disk before the screen can be closed.
                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                    SharedPreferences prefs = SettingsActivity.this.getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

                    if(isChecked){
                        isNewsChecked = "yes";
                    }else{
                        isNewsChecked = "no";
                    }
                    editor.putString("enable_news", isNewsChecked);
                    editor.commit();
                    Log.v("UUAD", news_bt.isChecked() + "value1 " + isNewsChecked);
                }
            });
            logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder ;
                    // On Lollipop and later the dialog uses the platform Material alert theme;
                    // older versions get the builder's default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder= new AlertDialog.Builder(SettingsActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SettingsActivity.this);
                    }
                    builder.setMessage("Do you want to logout?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logout resets only these keys: user_id becomes "0", email
                                    // and names become empty, and both push and news become "no";
                                    // other keys keep their values.
                                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                    editor.putString("user_id", "0");
                                    editor.putString("email", "");
                                    editor.putString("fname", "");
                                    editor.putString("lname", "");
                                    editor.putString("enable_push", "no");
                                    editor.putString("enable_news", "no");
                                    editor.apply();
                                    editor.commit();
                                    Intent i = new Intent(SettingsActivity.this, LoginActivity.class);
                                    // With CLEAR_TOP, if a LoginActivity is already in the task,
                                    // the activities above it are closed and it is brought
                                    // forward.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                    // getInstance may return null or an activity that is already
                                    // gone; any exception is ignored so the logout still
                                    // completes.
                                    try {
                                        ProximityActivity.getInstance().finish();
                                    } catch (Exception e) {
                                    }
                                }

                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            })
                            .show();
                }
            });
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Only logs the switch state and what the preferences now hold, reading them again so the
     * logged values are the persisted ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        Log.v("UUID",news_bt.isChecked()+"value1 onDestroy "+isNewsChecked);
        Log.v("UUID", prefs.getString("email", "user@mail.example") + " pref onDestroy " + prefs.getString("enable_news", "Yes"));
    }

    /**
     * Binds one row per entry of the parallel name and type lists; the row count comes from the
     * names, so the type list must be at least as long.
     */
    public class Sett_cust_list_Adapter extends BaseAdapter {

        public Context context;
        ArrayList<String> name;
        ArrayList<String> type;
        Typeface typeface;
        private LayoutInflater inflater = null;

        public Sett_cust_list_Adapter(SettingsActivity mainActivity,ArrayList<String> name,ArrayList<String> type) 
        {
            this.name=name;
            context = mainActivity;
            this.type=type;
            // The font is loaded once per adapter, and a new adapter is built after every delete.
            typeface=Typeface.createFromAsset(context.getAssets(), "fonts/sfns_display.ttf");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView;
            // Each call inflates a fresh row and ignores convertView, so the holder only groups
            // this row's views locally.
            final Holder holder = new Holder();
            rowView = inflater.inflate(R.layout.sett_cust_list_devices, null);
            holder.tv = (TextView) rowView.findViewById(R.id.textView1);
            holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.device_delete = (ImageView) rowView.findViewById(R.id.device_delete);
            holder.tv.setText(name.get(position));
            holder.tv.setTypeface(typeface);
            // Type strings are matched ignoring case: "lock" or "LOCK" gets the lock icon, the
            // second string gets the briefcase icon, and any other type falls through to the
            // tracker icon.
            if (type.get(position).equalsIgnoreCase("LOCK")){
                holder.img.setImageResource(R.drawable.lock_small);
            }else if (type.get(position).equalsIgnoreCase("TUMI")) {
                holder.img.setImageResource(R.drawable.briefcase_small);
            }else
                holder.img.setImageResource(R.drawable.luggage_tracker_small);

            holder.device_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is captured as final, so the dialog acts on the index of the
                    // row that was tapped.
                    alertForDeleteDevice(context,position);
                }
            });
            return rowView;
        }

        /**
         * Shows a confirmation dialog that cannot be dismissed by tapping outside it; only OK
         * deletes anything, and Cancel closes it.
         */
        private void alertForDeleteDevice(final Context ctx, final int position) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ctx);
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.setMessage(ctx.getResources().getString(R.string.device_delete)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int ids) {
                    try {
                        // Needs a database helper and at least one listed device; otherwise the
                        // failure alert is shown and nothing changes.
                        if(dbHelper!=null && name.size()>0) {
                            // The row position indexes allUuids, which holds because the lists are
                            // parallel; the looked-up id is parsed as an int, and a non-numeric id
                            // throws here and reaches the catch below.
                            String id = dbHelper.getid(ProximityActivity.allUuids.get(position));
                            dbHelper.deleteContact(Integer.parseInt(id));
                            SharedPreferences prefs = ctx.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                            // The email is read again with an empty default, so the rebuilt list
                            // follows whatever account is stored now.
                            String email_txt = prefs.getString("email", "");
                            ArrayList<ArrayList<String>> allarrays = new ArrayList<ArrayList<String>>();

                            allarrays = dbHelper.getDevicesForEmail(email_txt);
                            Log.v("Values: ", "Address: " + allarrays);

                            // All four static lists are cleared before refilling; the current
                            // adapter holds the name and type lists, so it sees them empty until a
                            // new adapter is set.
                            ProximityActivity.allDeviceNames.clear();
                            ProximityActivity.allDeviceAddess.clear();
                            ProximityActivity.allUuids.clear();
                            ProximityActivity.allDeviceTypes.clear();

                            // The list is refilled only when the table still has rows and the
                            // query returned data. allarrays entries 0 to 3 feed names, addresses,
                            // UUIDs and types, and the loop length comes from entry 0. For
                            // example, two remaining devices give four inner lists of two entries
                            // each, and i runs through 0 and 1.
                            if ((dbHelper.numberOfRows() > 0) && allarrays.size() > 0) {
                                devices_list.setVisibility(View.VISIBLE);
                                text_list_defualt.setVisibility(View.GONE);
                                for (int i = 0; i < allarrays.get(0).size(); i++) {
                                    ProximityActivity.allDeviceNames.add(allarrays.get(0).get(i));
                                    ProximityActivity.allDeviceAddess.add(allarrays.get(1).get(i));
                                    ProximityActivity.allUuids.add(allarrays.get(2).get(i));
                                    ProximityActivity.allDeviceTypes.add(allarrays.get(3).get(i));

                                }
                                // ctx is the adapter's context, which the constructor set from a
                                // SettingsActivity, so this cast holds.
                                adapter = new Sett_cust_list_Adapter((SettingsActivity) ctx, ProximityActivity.allDeviceNames, ProximityActivity.allDeviceTypes);
                                devices_list.setAdapter(adapter);

                            } else {
                                // When nothing is left, an adapter over the emptied lists is still
                                // set, then the list is hidden and the placeholder text is shown.
                                adapter = new Sett_cust_list_Adapter((SettingsActivity) ctx, ProximityActivity.allDeviceNames, ProximityActivity.allDeviceTypes);
                                devices_list.setAdapter(adapter);
                                devices_list.setVisibility(View.GONE);
                                text_list_defualt.setVisibility(View.VISIBLE);
                            }
                            // Success is reported only after the lists and adapter are rebuilt; an
                            // exception at any earlier step skips this and shows the failure alert
                            // instead.
                            showAlert();
                        }else{
                            showAlertForDeleteFailed("Error Removing Device",
                                    "There was a problem removing the device from memory. Please try again.");

                        }
                    }catch (Exception e){
                        showAlertForDeleteFailed("Error Removing Device",
                                "There was a problem removing the device from memory. Please try again.");

                    }
                }

                // Declared inside the OK listener's anonymous class so it can use the captured
                // ctx; its button only cancels the dialog.
                private void showAlert() {
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ctx);
                    alertDialogBuilder.setTitle("Success");
                    alertDialogBuilder.setMessage("Device removed successfully.").setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        /**
         * Groups one row's name text, device icon and delete icon.
         */
        public class Holder
        {
            TextView tv;
            ImageView img,device_delete;
        }
    }
    /**
     * Shows a titled alert that cannot be dismissed by tapping outside it; its OK listener is
     * empty, so pressing OK only closes the dialog.
     */
    private void showAlertForDeleteFailed(String strTitle, String strMsg) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(strTitle);
        alertDialogBuilder.setMessage(strMsg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int ids) {
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
