/*
 * Builds a one-button alert dialog saying that the link to a named device was lost, with the name
 * carried in the fragment's arguments.
 */
package com.brarimex.incase.proximity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/*
 * Tells that the link to a device was lost, naming the device.
 */
public class LinklossFragment extends DialogFragment {

    private static final String ARG_NAME = "name";

    /**
     * The name goes through setArguments rather than a field, so a fragment the framework
     * re-creates, for example after rotation, still finds it in onCreateDialog.
     */
    public static LinklossFragment getInstance(String name) {
        LinklossFragment fragment = new LinklossFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = getArguments().getString(ARG_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Link Lost")
                .setMessage("The link to " + name + " was lost.")
                .setPositiveButton("OK", null)
                .create();
    }
}
