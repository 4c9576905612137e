/*
 * List adapter that shows each BluetoothDeviceItem as a row with its name, address and state text.
 * It reads the list it was handed on every call and keeps no copy of its own.
 */
package com.zalnedex.flextune.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.presentation.model.BluetoothDeviceItem;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends BaseAdapter{
    private ArrayList<BluetoothDeviceItem> devices;
    private Context context;

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDeviceItem> devices){
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount(){
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so a row's id changes when items before it are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A recycled row from the list view is reused, and the item layout is inflated only when
        // none is given. Passing parent with attach false gives the row the parent's layout params
        // without adding it to the parent here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.available_devices_listview_item, parent, false);
        }

        BluetoothDeviceItem device = (BluetoothDeviceItem)getItem(position);

        TextView textViewName = convertView.findViewById(R.id.textview_bluetooth_name);
        TextView textViewUUID = convertView.findViewById(R.id.textview_bluetooth_uuid);
        TextView textViewStateText = convertView.findViewById(R.id.textview_bluetooth_state_text);
        textViewName.setText(device.getName());
        textViewUUID.setText(device.getAddress());
        textViewStateText.setText(device.getStateText());
        return convertView;
    }
}
