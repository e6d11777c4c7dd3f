/*
 * Wraps four named SharedPreferences files, opened in the constructor, with string getters and
 * setters; each getter supplies its own default for a missing key. Writes use commit, which
 * returns only after the store is written. preferences1 is static: it is null until the first
 * instance is built, each new instance reassigns it, and the profile service writes to it without
 * holding an instance.
 */
package com.brarimex.incase.incase;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Key/value settings of the app, each kind in its own SharedPreferences store:
 * preferences1 holds the connected devices as Gson JSON keyed by their address,
 * the link-loss store holds both the "<address>Link" and "<address>Power" switches.
 */
public class SavedPreferences {

    public static SharedPreferences preferences1;
    private SharedPreferences preferences;
    private SharedPreferences linkloss_preferences;
    private SharedPreferences password_preferences;

    public SavedPreferences(Context context) {
        preferences = context.getSharedPreferences("saved_preferences", Context.MODE_PRIVATE);
        preferences1 = context.getSharedPreferences("saved_devices", Context.MODE_PRIVATE);
        linkloss_preferences = context.getSharedPreferences("linkloss_preferences", Context.MODE_PRIVATE);
        password_preferences = context.getSharedPreferences("password_preferences", Context.MODE_PRIVATE);
    }

    public void savePrivacyAceptance(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String loadPrivacyAceptance(String key) {
        // Returns "NOT" when no acceptance has been saved.
        return preferences.getString(key, "NOT");
    }

    /**
     * save_help_bool, savePrivacyAceptance and savePreferences all write the same store, so their
     * keys share one namespace.
     */
    public void save_help_bool(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String load_help_bool(String key) {
        return preferences.getString(key, "0");
    }

    public void savePreferences(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String loadSavedPreferences(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Same store as loadSavedPreferences, but a missing key gives "0" instead of null.
     */
    public String loadSavedPreferencescount(String key) {
        return preferences.getString(key, "0");
    }

    public void saveLinkloss(String key, String value) {
        linkloss_preferences.edit().putString(key, value).commit();
    }

    public void savePowerNotify(String key, String value) {
        linkloss_preferences.edit().putString(key, value).commit();
    }

    public String loadLinkLoss(String key) {
        // Returns the string "false" for an unset switch, whether the key is a Link or a Power
        // one.
        return linkloss_preferences.getString(key, "false");
    }

    public void savePassword(String address, String passcode) {
        password_preferences.edit().putString(address, passcode).commit();
    }

    public String loadPreferencePassword(String address) {
        // Returns an empty string when no passcode is stored for this address.
        return password_preferences.getString(address, "");
    }
}
