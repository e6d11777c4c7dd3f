/*
 * Shows the privacy_policy layout and closes when its back button is pressed, returning to
 * whichever screen opened it.
 */
package com.brarimex.incase.incase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brarimex.incase.R;

/*
 * The privacy policy screen: the policy text (R.string.privacy_policy_text) and a back button.
 */
public class PrivacyPolicy extends Activity {

    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        back = (Button) findViewById(R.id.privacy_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this screen, just as the system back key would.
                finish();
            }
        });
    }
}
