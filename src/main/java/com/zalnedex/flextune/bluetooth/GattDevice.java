/*
 * Abstract base for a BLE GATT peripheral. It holds the platform device, the GATT handle, tx and
 * rx characteristics, reader and writer threads, RSSI and an integer state. Subclasses implement
 * connect, disconnect, write and callback wiring, while BluetoothScanner uses getAddress and
 * isConnected to choose which devices survive a rescan.
 */
package com.zalnedex.flextune.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class GattDevice extends BaseDevice {
    protected BluetoothDevice device;
    protected BluetoothGatt gatt;

    /**
     * Transient, so Java serialization leaves these characteristics and threads out.
     */
    protected transient BluetoothGattCharacteristic txCharacteristic;
    protected transient BluetoothGattCharacteristic rxCharacteristic;
    protected transient Thread readerThread;
    protected transient Thread writerThread;

    protected int rssi;
    protected int packetSize = 250;

    protected List<ConnectionListener> listeners = new ArrayList<>();

    public void addListener(ConnectionListener listener){
        if(!listeners.contains(listener))
            this.listeners.add(listener);
    }

    /**
     * Starts at 0, which getStateName maps to an empty string; only -1 and 2 to 5 have names.
     */
    protected int state = 0;

    public abstract void disconnect(boolean standby);

    /**
     * Throws NullPointerException when device is null; BluetoothScanner.startScan catches that
     * while pruning.
     */
    public String getAddress() {
        return device.getAddress();
    }

    public abstract void write(List<Byte> data);

    public abstract void setCallback(GattEventCallback callback);

    public BluetoothDevice getDevice(){ return device;}

    public abstract void connect(Context context);

    public int getState(){
        return state;
    }

    public String getStateName(){
        switch (state) {
            case -1:
                return "Disconnected";
            case 2:
                return "Connecting";
            case 3:
                return "Connected";
            case 4:
                return "Services Discovered";
            case 5:
                return "Ready";
            default:
                return "";
        }
    }

    // Connecting or any later state
    public boolean isConnected(){
        // Example: state 0 or -1 gives false; 2 through 5 give true.
        return getState() >= 2;
    }

    public interface ConnectionListener {
        void onConnecting();
        void onConnected();
        void onServicesDiscovered();
        void onReady();
    }
}
