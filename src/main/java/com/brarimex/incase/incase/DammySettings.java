/*
 * Shows a settings screen that reads the stored email and news flag from the private preferences
 * file named by MY_PREFS_NAME, and lists the devices held in ProximityActivity's static name and
 * type lists. It also lets the user log out, toggle the news flag, open a support web page and
 * delete a device. onCreate wires every view and listener inside one try block with an empty
 * catch, so an exception at any step skips all later wiring. The inner adapter builds one row per
 * device name. Deleting a device removes its database record through DBHelper, refills all four
 * static ProximityActivity lists from the database for the stored email, and installs a fresh
 * adapter. The logout handler, the news switch and the delete handler all write to or read the
 * same preferences file.
 */
package com.brarimex.incase.incase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

public class DammySettings extends Activity {

    /**
     * Preferences file name shared by logout, the news switch, onCreate, onDestroy and the delete
     * handler, so all of them see the same keys.
     */
    public static String MY_PREFS_NAME="data_values";
    ImageButton back;
    TextView devices_label,notifications_label,news_label,email_label,support_label;
    LinearLayout lay_support;
    private DBHelper dbHelper;
    Button logout;
    TextView email;
    Switch news_bt;
    TextView label_top,text_list_defualt;
    Sett_cust_list_Adapter adapter;
    ListView devices_list;
    String email_txt,news_value;
    ImageView support_arrow;
    Typeface sfns_regular;
    /**
     * Last value the switch listener wrote for "enable_news", always lowercase "yes" or "no";
     * onDestroy logs it.
     */
    String isNewsChecked="no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);

        try{

                logout = (Button) findViewById(R.id.btn_logout);
                // A null transformation method shows the label exactly as written, without the
                // button's default transformation such as all-caps.
                logout.setTransformationMethod(null);
                logout.setTypeface(sfns_regular);
                logout.setTransformationMethod(null);
                logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog;
                        // From API 21 the dialog uses the Material alert theme; older devices get
                        // the builder's default theme.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            dialog = new AlertDialog.Builder(DammySettings.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            dialog = new AlertDialog.Builder(DammySettings.this);
                        }
                        dialog.setMessage("Do you want to logout?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Logout resets the stored identity: user_id becomes "0",
                                        // the email and names become empty, and both push and news
                                        // flags become "no". apply writes in the background and
                                        // commit then writes synchronously before the screen
                                        // changes.
                                        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                                        editor.putString("user_id", "0");
                                        editor.putString("email", "");
                                        editor.putString("fname", "");
                                        editor.putString("lname", "");
                                        editor.putString("enable_push", "no");
                                        editor.putString("enable_news", "no");
                                        editor.apply();
                                        editor.commit();

                                        Intent i = new Intent(DammySettings.this, LoginActivity.class);
                                        // CLEAR_TOP finishes any activities stacked above an
                                        // existing LoginActivity in the task and brings that one
                                        // forward.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                        try{
                                            // Any exception from finishing the ProximityActivity
                                            // instance is ignored, because navigation to login has
                                            // already started.
                                            ProximityActivity.getInstance().finish();
                                        }catch (Exception e){}

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 	{
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                })
                                .show();
                    }
                });

            dbHelper=new DBHelper(this);

//        get values from shared preferences
            SharedPreferences pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            email_txt=pref.getString("email", "abc@abc.com");
            news_value=pref.getString("enable_news", "Yes");
            Log.v("UUAD",email_txt+"\n"+news_value);

//          get font for text
            String fontPath = "fonts/sfns_regular.ttf";
            sfns_regular = Typeface.createFromAsset(getAssets(), fontPath);
            // The logout button gets the font here, after it has been loaded from assets.
            logout.setTypeface(sfns_regular);
            back=(ImageButton)findViewById(R.id.back);
            lay_support=(LinearLayout) findViewById(R.id.lay_support);
            // Opens WebViewActivity, passing the support page address in the "website_address"
            // extra.
            lay_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(DammySettings.this,WebViewActivity.class);
                    i.putExtra("website_address","https://www.brand.example/contact");
                    startActivity(i);
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            email=(TextView) findViewById(R.id.emailvalue);
            news_bt=(Switch) findViewById(R.id.switch_bt);
            email.setText(email_txt);
            // "Yes".toLowerCase() is "yes", compared ignoring case, so "Yes", "yes" or "YES" turn
            // the switch on and any other value, such as "no", turns it off.
            if(news_value.equalsIgnoreCase("Yes".toLowerCase())) news_bt.setChecked(true);
            else news_bt.setChecked(false);
            label_top=(TextView) findViewById(R.id.header_label);
            devices_list=(ListView) findViewById(R.id.devices_list);
            text_list_defualt=(TextView) findViewById(R.id.text_list_defualt);

            // The adapter keeps references to ProximityActivity's own static lists, so the rows
            // follow whatever those lists hold; an empty list shows the placeholder text instead.
            if(ProximityActivity.allDeviceNames.size()>0){
                devices_list.setVisibility(View.VISIBLE);
                text_list_defualt.setVisibility(View.GONE);
                adapter=new Sett_cust_list_Adapter(DammySettings.this,ProximityActivity.allDeviceNames,ProximityActivity.allDeviceTypes);
                devices_list.setAdapter(adapter);
            }else {
                devices_list.setVisibility(View.GONE);
                text_list_defualt.setVisibility(View.VISIBLE);
            }
            text_list_defualt.setTypeface(sfns_regular);
            label_top.setTypeface(sfns_regular);
            devices_label=(TextView) findViewById(R.id.devices_label);
            devices_label.setTypeface(sfns_regular);
            notifications_label=(TextView) findViewById(R.id.notifications_label);
            notifications_label.setTypeface(sfns_regular);
            news_label=(TextView) findViewById(R.id.news_label);
            news_label.setTypeface(sfns_regular);
            email_label=(TextView) findViewById(R.id.email_label);
            email_label.setTypeface(sfns_regular);
            support_label=(TextView) findViewById(R.id.support_label);
            support_label.setTypeface(sfns_regular);
            email.setTypeface(sfns_regular);
            support_arrow=(ImageView) findViewById(R.id.support_arrow);
            // The arrow forwards taps to the support row, so both open the same page.
            support_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lay_support.performClick();
                }
            });
            // The listener is attached after the switch gets its initial state, so loading the
            // stored value does not write it back. Each toggle then commits "yes" or "no"
            // synchronously.
            news_bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
//                    save news switch value in shared prefrences

                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                    SharedPreferences pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

                    if(isChecked)
                        isNewsChecked="yes";
                    else isNewsChecked="no";
                    editor.putString("enable_news", isNewsChecked);
                    editor.commit();
                    Log.v("UUAD",""+news_bt.isChecked()+"value1 "+isNewsChecked);

                }
            });
        }catch (Exception e){}
    }

    /**
     * Only logs the switch state and the stored email and news values; nothing is saved here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        Log.v("UUID",""+news_bt.isChecked()+"value1 onDestroy "+isNewsChecked);
        Log.v("UUID",pref.getString("email", "abc@abc.com")+" pref onDestroy "+pref.getString("enable_news", "Yes"));
    }
    /**
     * An inner (non-static) adapter, so it can reach the activity's dbHelper, devices_list and
     * text_list_defualt. name and type are parallel lists indexed by row position, so type needs
     * at least as many entries as name.
     */
    public class Sett_cust_list_Adapter extends BaseAdapter{
        private LayoutInflater inflater = null;
        public Context context;
        ArrayList<String> name;
        ArrayList<String> type;
        Typeface typeface;
        public Sett_cust_list_Adapter(DammySettings mainActivity, ArrayList<String> name, ArrayList<String> type) {
            this.name = name;
            context = mainActivity;
            this.type=type;
            // Each adapter loads its own display font, and a new adapter is built after every
            // delete.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sfns_display.ttf");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Row count comes from the name list alone.
            return name.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the device at that position.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused; Holder only
            // groups the row's views locally.
            final Holder holder = new Holder();
            View rowView = inflater.inflate(R.layout.sett_cust_list_devices, null);
            holder.tv = (TextView) rowView.findViewById(R.id.textView1);
            holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.device_delete = (ImageView) rowView.findViewById(R.id.device_delete);
            holder.tv.setText(name.get(position));
            holder.tv.setTypeface(typeface);
            // The icon is chosen by type, ignoring case: the first listed type gets the lock icon,
            // the second gets the briefcase icon, and anything else gets the luggage tracker icon.
            if(type.get(position).equalsIgnoreCase("LOCK"))
                holder.img.setImageResource(R.drawable.lock_small);
            else if(type.get(position).equalsIgnoreCase("TUMI"))
                holder.img.setImageResource(R.drawable.briefcase_small);
            else
                holder.img.setImageResource(R.drawable.luggage_tracker_small);
            holder.device_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Passes the row's position when the delete icon is tapped; the dialog
                        // later uses that index into the static lists.
                        alertForDeleteDevice(context,position);
                }
            });
            return rowView;
        }

        /**
         * Shows a non-cancelable confirmation. Only OK deletes; Cancel just dismisses.
         */
        private void alertForDeleteDevice(final Context context, final int position) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

            alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });

            // set dialog message
            alertDialogBuilder
                    .setMessage(context.getResources().getString(R.string.device_delete))
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int ids) {
                            try{
                                // With no DBHelper or no listed devices, the failure dialog is
                                // shown instead of trying a delete.
                                if(dbHelper==null||name.size()<=0){
                                    showAlertForDeleteFailed("Error Removing Device","There was a problem removing the device from memory. Please try again.");
                                }else {
                                    // The row position indexes allUuids, so that list must stay
                                    // aligned with the displayed names. getid maps the uuid to an
                                    // id string that is parsed as an int; a non-numeric id throws
                                    // and ends in the failure dialog below.
                                    String id=dbHelper.getid(ProximityActivity.allUuids.get(position));
                                    dbHelper.deleteContact(Integer.parseInt(id));

                                    SharedPreferences pref = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

                                    // Reloads devices for the email in preferences, defaulting to
                                    // an empty string if none is stored.
                                    String email_txt=pref.getString("email", "");
                                    ArrayList<ArrayList<String>> allarrays=new ArrayList<ArrayList<String>>();
                                    allarrays=dbHelper.getDevicesForEmail(email_txt);
                                    Log.v("Values: ","Address: "+allarrays);
                                    // All four static lists are cleared before the refill, so
                                    // afterwards they hold only what the database returned.
                                    ProximityActivity.allDeviceNames.clear();
                                    ProximityActivity.allDeviceAddess.clear();
                                    ProximityActivity.allUuids.clear();
                                    ProximityActivity.allDeviceTypes.clear();
                                    if (dbHelper.numberOfRows() > 0&&allarrays.size()>0) {
                                        devices_list.setVisibility(View.VISIBLE);
                                        text_list_defualt.setVisibility(View.GONE);
                                        // allarrays is read as four parallel columns: 0 names, 1
                                        // addresses, 2 uuids, 3 types, each as long as column 0.
                                        // For example, [[A,B],[a1,a2],[u1,u2],[t1,t2]] gives names
                                        // [A,B] and uuids [u1,u2].
                                        for(int i=0;i<allarrays.get(0).size();i++){
                                            ProximityActivity.allDeviceNames.add(allarrays.get(0).get(i));
                                            ProximityActivity.allDeviceAddess.add(allarrays.get(1).get(i));
                                            ProximityActivity.allUuids.add(allarrays.get(2).get(i));
                                            ProximityActivity. allDeviceTypes.add(allarrays.get(3).get(i));
                                        }
                                        // context is the activity passed to this adapter's
                                        // constructor, so the cast holds.
                                        adapter=new Sett_cust_list_Adapter((DammySettings) context,ProximityActivity.allDeviceNames,ProximityActivity. allDeviceTypes);
                                        devices_list.setAdapter(adapter);
                                    }else {
                                        // Even with no devices left, an adapter over the now-empty
                                        // lists is installed before the list is hidden.
                                        adapter=new Sett_cust_list_Adapter((DammySettings) context,ProximityActivity.allDeviceNames,ProximityActivity. allDeviceTypes);
                                        devices_list.setAdapter(adapter);
                                        devices_list.setVisibility(View.GONE);
                                        text_list_defualt.setVisibility(View.VISIBLE);
                                    }
                                    // The success notice appears only when every step above
                                    // finished without an exception.
                                    showAlert();
                                }
                            }catch(Exception e){
                                // Any exception during lookup, parsing, deletion or refill leads
                                // to the same failure dialog.
                                showAlertForDeleteFailed("Error Removing Device","There was a problem removing the device from memory. Please try again.");
                            }

                        }

                        // Shows a one-button success notice; OK only closes it.
                        private void showAlert() {
                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

                            // set title
                            alertDialogBuilder.setTitle("Success");

                            // set dialog message
                            alertDialogBuilder
                                    .setMessage("Device removed successfully.")
                                    .setCancelable(false)
                                    .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            dialog.cancel();
                                        }
                                    });

                            // create alert dialog
                            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                    });

            // create alert dialog
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

        public class Holder
        {
            TextView tv;
            ImageView img;
            ImageView device_delete;
        }
    }
    /**
     * Shows title msg1 and body msg2 in a non-cancelable dialog; the OK handler is empty, so the
     * button only triggers the dialog's own dismissal.
     */
    private void showAlertForDeleteFailed(String msg1, String msg2) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(DammySettings.this);

        // set title
        alertDialogBuilder.setTitle(msg1);

        // set dialog message
        alertDialogBuilder
                .setMessage(msg2)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int ids) {
                    }
                });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

}
