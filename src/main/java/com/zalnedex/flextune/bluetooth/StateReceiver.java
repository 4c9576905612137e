/*
 * Broadcast receiver for two system actions. Bluetooth adapter state changes are only logged.
 * Location mode changes pass their enabled flag to the optional LocationListener2 and are logged.
 * The two action checks are separate ifs, so each intent is tested against both.
 */
package com.zalnedex.flextune.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class StateReceiver extends BroadcastReceiver {

    /**
     * May stay null; location changes are then only logged.
     */
    LocationListener2 listener;

    public void setListener(LocationListener2 listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            // A missing extra yields BluetoothAdapter.ERROR, which matches no case, so nothing is
            // logged.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch(state){
                case BluetoothAdapter.STATE_OFF:
                    Log.v("**BROADCAST RECEIVER", "Bluetooth Off");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.v("**BROADCAST RECEIVER", "Bluetooth On");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.v("**BROADCAST RECEIVER", "Bluetooth Turning Off");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.v("**BROADCAST RECEIVER", "Bluetooth Turning On");
                    break;
            }
        }
        if (action.equals(LocationManager.MODE_CHANGED_ACTION)) {
            // False when the intent carries no EXTRA_LOCATION_ENABLED value.
            boolean enabled = intent.getBooleanExtra(LocationManager.EXTRA_LOCATION_ENABLED, false);
            if(listener != null) {
                listener.onLocationModeChanged(enabled);
            }
            Log.v("**BROADCAST RECEIVER**", "Location Services enabled");
        }
    }
}
