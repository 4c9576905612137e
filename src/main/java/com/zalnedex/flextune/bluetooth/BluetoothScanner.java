/*
 * Finds Bluetooth LE peripherals whose advertised name contains a filter string and reports them
 * to registered listeners. startScan obtains the adapter and, if Bluetooth or location is off,
 * shows a dialog and returns. Otherwise it prunes the shared devices map, starts a platform LE
 * scan and posts a 20 s timeout on a main-thread handler. Each matching result goes into devices
 * under its address and to every listener. stopScan is reached by the timeout, by finding
 * targetAddress or by a new startScan, and ends the scan.
 */
package com.zalnedex.flextune.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.zalnedex.flextune.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BluetoothScanner {
    private static final String TAG = BluetoothScanner.class.getSimpleName();

    /**
     * Bound to the main looper, so the scan timeout runs on the main thread whichever thread
     * called startScan.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each startScan; stopScan hands this same object to the LE scanner, so it must be
     * the callback the running scan started with.
     */
    private ScanCallback scanCallback;
    private Runnable stopScanRunnable;

    private BluetoothAdapter adapter;
    private BluetoothManager manager;

    /**
     * Matched as substrings of the lowercased device name, so entries must be lowercase: a device
     * named "OESS40-L" becomes "oess40-l" and matches.
     */
    private List<String> nameFilters = Arrays.asList("oess40");
    private List<ScanListener> listeners = new ArrayList<>();

    /**
     * Static, so all scanners share it; when a matching device has this address the field is set
     * to null and the scan stops early.
     */
    private static String targetAddress = "";

    /**
     * Guards stopScan, so listeners hear onScanningChanged(false) once per scan.
     */
    private boolean scanning = false;

    /**
     * Keyed by address; holds connected devices kept across rescans plus devices matched by the
     * current scan.
     */
    public HashMap<String, GattDevice> devices = new HashMap<>();

    /**
     * Returns true only when an adapter exists and is enabled. When Bluetooth is off it shows the
     * dialog but returns false at once, so startScan must be called again after the user enables
     * it.
     */
    private boolean ensureBluetoothEnabled(Context context){
        if(context == null) return false;

        if(adapter == null) {
            try {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = bluetoothManager.getAdapter();
                if(adapter == null) {
                    return false;
                }
            }catch(Exception ex){
                // Any failure getting the service or adapter, such as a null manager, counts as
                // Bluetooth unavailable.
                return false;
            }
        }

        if(!adapter.isEnabled()){
            Util.showConfirmDialog(context,
                "This app needs bluetooth to communicate with Acme devices",
                    (dialog, which) -> {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        context.startActivity(enableBtIntent);
                    },
                    "Enable", null, "Cancel");

            return false;
        }

        return true;
    }

    /**
     * Like ensureBluetoothEnabled: offers to open location settings and returns false without
     * waiting for the user.
     */
    private static boolean ensureLocationEnabled(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location is on when either the GPS or the network provider is, as in battery saving mode.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            Util.showConfirmDialog(context, "Android requires location data to scan for Bluetooth LE devices.\nPlease click the back button to return to the app when finished.\nThis will open Settings.",
                    (dialog, which) -> {
                        Intent enableLoc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(enableLoc);
                    },
                    "Enable", null, "Cancel");
            return false;
        }
        return true;
    }

    private void onScanTimeout(){
        stopScan();
    }

    /**
     * Compared with equals, so adding a listener twice keeps one entry and it is notified once per
     * event.
     */
    public void addListener(ScanListener listener){
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Fills whichever of manager and adapter is still null. A NullPointerException is logged and
     * leaves the missing one null, which makes startScan return.
     */
    public void initAdapter(Context context){
        if (adapter == null || manager == null) {
            try {
                if (manager == null)
                    manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (adapter == null)
                    adapter = manager.getAdapter();
            }catch(NullPointerException ex){
                Log.d(TAG,"Error in open", ex);
            }
        }
    }

    public void startScan(Context context){
        if(adapter == null) {
            initAdapter(context);
            if(adapter == null){
                return;
            }
        }

        if(!ensureBluetoothEnabled(context)){
            return;
        }

        if(!ensureLocationEnabled(context)){
            return;
        }

        // Stops a running scan first so its callback and pending timeout are removed before both
        // fields are replaced.
        if(scanning){
            stopScan();
        }

        GattDevice deviceArray[] = devices.values().toArray(new GattDevice[devices.size()]);
        devices.clear();

        try {
            if (deviceArray.length > 0) {
                for (int i = 0; i < deviceArray.length; i++) {
                    // Only connected devices (state 2 or higher) with an address survive the
                    // rescan; every other device gets disconnect(false) and is dropped.
                    if (deviceArray[i].isConnected() && deviceArray[i].getAddress() != null) {
                        devices.put(deviceArray[i].getAddress(), deviceArray[i]);
                    } else {
                        deviceArray[i].disconnect(false);
                    }
                }
            }
        }catch(NullPointerException ne){
            // A NullPointerException empties the map, so connected devices already put back are
            // lost too.
            devices.clear();
            Log.d(TAG, "ERROR:\n"+ne.getMessage());
        }

        scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> sr) {
                super.onBatchScanResults(sr);
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failed scan is not passed to listeners, and scanning stays true until the
                // timeout calls stopScan.
                super.onScanFailed(errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                BluetoothDevice device = result.getDevice();

                Log.d(TAG, "Model found : " + device.getAddress() + " : " + result.getRssi()+
                        "dB : " + device.getName());

                boolean isMatch = device.getName() != null &&
                        nameFilters.stream()
                                .anyMatch(x -> device.getName().toLowerCase().contains(x));

                if(isMatch) {
                    ScannedDevice sd = new ScannedDevice(device,result.getRssi());

                    // The first ScannedDevice stored for an address is kept; later results with
                    // newer RSSI don't replace it, though listeners still get the new object.
                    if (!devices.containsKey(device.getAddress())) {
                        devices.put(device.getAddress(), sd);
                    }

                    // targetAddress is cleared first, so the early stop happens once; listeners
                    // see onScanningChanged(false) before onDeviceFound for that device.
                    if (targetAddress != null && targetAddress.equals(device.getAddress())) {
                        targetAddress = null;
                        stopScan();
                    }

                    for(ScanListener listener: listeners){
                        listener.onDeviceFound(device, sd);
                    }
                }
            }};

        //  Start Bluetooth LE scanning
         adapter.getBluetoothLeScanner().startScan(scanCallback);
         stopScanRunnable = () -> onScanTimeout();
         // 20000 ms, so a scan nothing else stops ends after 20 s through onScanTimeout.
         handler.postDelayed(stopScanRunnable, 20000);

        scanning = true;
        for(ScanListener listener: listeners){
            listener.onScanningChanged(true);
        }

        Log.d(TAG,"---Scanning Started---");
    }

    public void stopScan(){
        // Does nothing when no scan is running. If stopScan throws, as with the adapter turned
        // off, the error is swallowed; the scan counts as stopped and its timeout is dropped.
        if(scanning) {
            for(ScanListener listener: listeners){
                listener.onScanningChanged(false);
            }

            Log.d(TAG,"---Scanning Stopped---");
            // Cancels the pending timeout so it cannot stop a later scan.
            handler.removeCallbacks(stopScanRunnable);
            scanning = false;
            try {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            } catch (Exception e) {
            }
        }
    }

    public interface ScanListener extends DeviceCallback{
        void onScanningChanged(boolean scanning);
    }

    public interface DeviceCallback{
        void onDeviceFound(BluetoothDevice device, GattDevice sd);
    }
}
