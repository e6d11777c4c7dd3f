/*
 * Keeps the grid of scanned trackers that are not saved yet, and marks saved ones as reachable.
 * update() turns each scan result into a uuid built from the device's hash code. A uuid found in
 * ProximityActivity.allUuids is added once to ProximityActivity.reachableArray; any other device
 * is appended to mDevices unless a device with its address is already listed. It then hides the
 * activity's progress bar and scan dialog once anything is listed, asks the listener to refresh
 * the pager when reachability changed, and redraws. getView shows every listed device with its
 * advertised name.
 */
package com.brarimex.incase.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarimex.incase.R;
import com.brarimex.incase.proximity.ProximityActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * The devices that the scan finds and that are not saved yet. A saved device that the scan finds
 * is marked reachable instead (its uuid goes into ProximityActivity.reachableArray).
 * ProximityActivity's loading overlay and scan dialog wait for the first device to list.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * Called through updatepager when update() adds a uuid to the reachable list.
     */
    public interface IUpdatePager {
        void onPagerupdate();
    }

    private final Context mContext;
    private final IUpdatePager mListener;
    private final ArrayList<ExtendedBluetoothDevice> mDevices = new ArrayList<ExtendedBluetoothDevice>();

    public DeviceListAdapter(Context context, IUpdatePager listener) {
        mContext = context;
        mListener = listener;
    }

    /** The uuid a device is saved and looked up under. */
    public static String deviceUuid(BluetoothDevice device) {
        // Both halves come from hashCode alone, and the long cast before the shift matters because
        // an int shifted by 32 is left unchanged; hashCode 0x12345678 gives
        // "00000000-1234-5678-1234-567800000000".
        return new UUID(device.hashCode(), ((long) device.hashCode()) << 32).toString();
    }

    public void update(List<ScanResult> results, ProximityActivity.CustomMyDevicesAdapter myDevicesAdapter) {
        boolean reachableChanged = false;
        for (ScanResult result : results) {
            String uuid = deviceUuid(result.getDevice());
            // Saved devices never enter mDevices; they only become reachable, once each, because
            // of the contains check.
            if (contains(ProximityActivity.allUuids, uuid)) {
                if (!contains(ProximityActivity.reachableArray, uuid)) {
                    ProximityActivity.reachableArray.add(uuid);
                    reachableChanged = true;
                }
            } else if (find(result.getDevice()) == null) {
                mDevices.add(new ExtendedBluetoothDevice(result));
            }
        }
        // This tests the whole list, not just this batch, so any call made while devices are
        // listed hides the overlay again.
        if (!mDevices.isEmpty()) {
            // something to add: the loading overlay and the scan dialog give way to the list
            ProximityActivity.simpleProgressBar.setVisibility(View.GONE);
            // mScan_back is shown only when a visible dialog was actually dismissed here.
            if (ProximityActivity.customDialogForScan.isShowing()) {
                ProximityActivity.customDialogForScan.dismiss();
                ProximityActivity.mScan_back.setVisibility(View.VISIBLE);
            }
        }
        if (reachableChanged) {
            updatepager();
            if (myDevicesAdapter != null) {
                myDevicesAdapter.notifyDataSetChanged();
            }
        }
        // Runs on every call, even when nothing changed.
        notifyDataSetChanged();
    }

    public void updatepager() {
        mListener.onPagerupdate();
    }

    public void clearDevices() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    private static boolean contains(List<String> list, String uuid) {
        for (String s : list) {
            // Comparison ignores case, so uuids stored in upper case still match the lower-case
            // toString form.
            if (s.equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }

    private ExtendedBluetoothDevice find(BluetoothDevice device) {
        for (ExtendedBluetoothDevice d : mDevices) {
            // Matches by address, not by the uuid used for saved devices.
            if (d.device.getAddress().equals(device.getAddress())) {
                return d;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every field is set again below, including hiding the dot
        // and delete views.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
        ExtendedBluetoothDevice d = mDevices.get(position);
        ((TextView) row.findViewById(R.id.device_name)).setText(d.name != null ? d.name : mContext.getString(R.string.unknown_device));
        ((ImageView) row.findViewById(R.id.image)).setImageResource(R.drawable.luggage_tracker_add_new);
        row.findViewById(R.id.dot_img).setVisibility(View.GONE);
        row.findViewById(R.id.delete).setVisibility(View.GONE);
        return row;
    }
}
