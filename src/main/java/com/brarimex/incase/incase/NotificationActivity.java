/*
 * Closes itself right after creation, so launching it shows no screen of its own.
 */
package com.brarimex.incase.incase;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.finish();
    }
}
