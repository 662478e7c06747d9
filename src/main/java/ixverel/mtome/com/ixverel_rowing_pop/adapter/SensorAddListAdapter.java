/*
 * Collects the sensors a scan reports for the add-sensor dialog and lets the user pick one. add
 * stores a name and address as AddData unless that address is already listed, then redraws; clear
 * empties the list without redrawing. Tapping a row passes its name and address to the dialog's
 * getAccDataFromServer, which asks the server for that module's calibration.
 */
package ixverel.mtome.com.ixverel_rowing_pop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.AddData;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

/**
 * Sensors found by the scan, one row an address. Tapping a row asks the server for that module's
 * calibration.
 */
public class SensorAddListAdapter extends BaseAdapter {

    private MainActivity.addSensorDialogView mDialogView;
    /**
     * Rows in first-seen order, with no address listed twice.
     */
    private ArrayList<AddData> mSensorList = new ArrayList<>();

    public SensorAddListAdapter(IxveRelRowingPopApplication appData, MainActivity.addSensorDialogView dialogView) {
        mDialogView = dialogView;
    }

    public void clear() {
        // No notify here, so the shown rows stay until the next add or redraw.
        mSensorList.clear();
    }

    // A scan reports the same device again and again; it is listed once.
    public void add(String name, String address) {
        // Matches on the address alone; a later report of the same address under another name
        // returns here and keeps the first name.
        for (AddData data : mSensorList) {
            if (data.uuid.equals(address)) {
                return;
            }
        }
        mSensorList.add(new AddData(name, address));
        // Notifies only when a row was really added, so repeated scan reports cause no redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSensorList.size();
    }

    @Override
    public AddData getItem(int position) {
        return mSensorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_add, parent, false);
        }
        final AddData data = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_item_sensor_name)).setText(data.name);
        ((TextView) convertView.findViewById(R.id.tv_item_sensor_address)).setText(data.uuid);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uuid field holds the scanned address, as add stores it.
                mDialogView.getAccDataFromServer(data.name, data.uuid);
            }
        });
        return convertView;
    }
}
