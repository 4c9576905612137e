/*
 * Scans for speakers through the BluetoothScanner base and keeps each found device in
 * connectedDevices by address. It connects to the one chosen by connectTo, or defers the
 * connection until a pending address shows up. While connecting, a single-thread scheduler calls
 * connect on the GATT device every seven seconds until it reports state 3. Each arrival of channel
 * data runs setupProducts, which builds the primary product first and, over later calls, switches
 * to channel 1 to build a secondary one. Results are posted to LiveData fields, and setContext
 * must be called before scanning, connecting or using saved preferences.
 */
package com.zalnedex.flextune.repository;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.bluetooth.BluetoothScanner;
import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.product.Device;
import com.zalnedex.flextune.product.DeviceFactory;
import com.zalnedex.flextune.product.ProductList;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeviceViewModel extends BluetoothScanner {
    private static final String TAG2 = DeviceViewModel.class.getSimpleName();
    private MutableLiveData<HashMap<String, ConnectedDevice>> devicesLive = new MutableLiveData<>();
    private ConnectedDevice connected;
    private Context context;
    private MutableLiveData<SpeakerConnection> channelLive = new MutableLiveData<>();
    private MutableLiveData<ProductList> productsLive = new MutableLiveData<>();
    private MutableLiveData<GattDevice> bleLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> scanningLive = new MutableLiveData<>();
    /**
     * Address to ConnectedDevice for every device the scan has seen; refreshScan drops entries
     * whose GATT state is 0 or below, and saveDevice(null) empties the map.
     */
    private HashMap<String, ConnectedDevice> connectedDevices = new HashMap<>();
    private MutableLiveData<GattDevice> scanLive = new MutableLiveData<>();
    private ScheduledFuture<?> timer;
    /**
     * timer and executor are both null when no poll runs; startTimer and stopTimer are
     * synchronized because the poll thread can call stopTimer.
     */
    private ScheduledExecutorService executor;

    public ProductList products = new ProductList();

    /**
     * Address to connect to once scanning finds it; null when nothing is waiting.
     */
    private String pendingAddress;

    // Connects to the pending address once its device is found and not yet connecting
    private void checkPending() {
        if (connectedDevices.containsKey(pendingAddress) && connectedDevices.get(pendingAddress).getBleDevice().getState() <= 0) {
            connectTo(pendingAddress);
            // Cleared after use so later scan results do not trigger another connect.
            pendingAddress = null;
        }
    }

    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanningChanged(boolean scanning) {
            // The scanning flag goes into scanningLive, which getScanningLive returns.
            scanningLive.postValue(scanning);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, GattDevice gDevice) {
            // Only the first sighting of an address creates a ConnectedDevice; later results keep
            // the GattDevice from that first one.
            if (!connectedDevices.containsKey(device.getAddress())) {
                Log.v(TAG2, "************  New Device Added");
               ConnectedDevice newDevice = new ConnectedDevice(device, gDevice);
               connectedDevices.put(device.getAddress(), newDevice);
               bleLive.postValue(gDevice);

               if (pendingAddress != null) {
                   checkPending();
               }
            }
        }
    };

    /**
     * Runs on each onChannel. The first call with no primary builds it from channel 0's product
     * ID. On later calls, while the secondary is missing and the device reports connected devices,
     * an active index of 0 switches to channel 1 and requests its ID. A later call, now on index
     * 1, reads that ID and builds the secondary. Products are posted every time.
     */
    private void setupProducts() {
        Device primary = products.first();
        Device second = products.second();
        if (primary == null) {
            Log.v(TAG2, "Setup Primary Device...");
            int productId = connected.getChannels().get(0).systemHandler.state.getProductId();
            // createFromId gives an OessDevice for 0x200 and also for any other ID.
            Device np = DeviceFactory.createFromId(productId, context);
            this.products.set(np, 0);
            // attach starts the sixteen read requests on channel 0.
            this.products.first().attach(connected.getChannels().get(0), connected.getActiveIndex());
        }

        if (connected != null && connected.getChannels().size() > 0) {
            if (second == null) {
                if (connected.getConnectedDeviceCount() > 0) {
                    if (connected.getActiveIndex() == 0) {
                        connected.selectChannel(1);
                        connected.requestSecondaryProductId();
                    } else {
                        Log.v(TAG2, "Setup secondary device...");

                        int secondaryId = connected.getSecondaryProductId();
                        // Nothing is built while the ID is 0 or below, so the next call tries
                        // again.
                        if (secondaryId > 0) {
                            Device ns = DeviceFactory.createFromId(secondaryId, context);
                            this.products.set(ns, 1);
                            this.products.second().attach(connected.getChannels().get(1), connected.getActiveIndex());
                        }

                    }
                }
            }
        }

        this.productsLive.postValue(this.products);
    }

    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onData(List<Byte> data) {
            // Byte 5 of the packet being 0 drops the secondary product; packets need at least six
            // bytes.
            if (data.get(5) == (byte)0x00) {
                if (products.second() != null) {
                    products.remove(1);
                }
            }
        }

        @Override
        public void onChannel(SpeakerConnection data) {
            channelLive.postValue(data);
            setupProducts();
        }

        @Override
        public void onDevice(GattDevice device) {
            scanLive.postValue(device);
            String address = device.getAddress();
        // Only devices already in the map cause a devices post; the scan result is posted either
        // way.
        if (connectedDevices.containsKey(address)) {
           ConnectedDevice curr = connectedDevices.get(address);
           connectedDevices.replace(address, curr);

           Log.v(TAG2, "***************" + connectedDevices.size());
           devicesLive.postValue(connectedDevices);
        }
        }

        @Override
        public void onAddress(String address) {
            saveDevice(address);
        }

        @Override
        public void onConnected() {
            // The link is up, so the retry poll ends.
            stopTimer();
        }
    };

    /**
     * An existing connection, with or without a product yet, is torn down first. Only an address
     * already in connectedDevices is connected; otherwise nothing follows the disconnect.
     */
    private void connect(String address) {
        if (connected != null) {
            Log.v(TAG2, "Disconnecting from device");
            disconnect();
        }
        Log.v(TAG2, "Connecting to device...");
        if (connectedDevices.size() > 0 && connectedDevices.containsKey(address)){
            ConnectedDevice curr = connectedDevices.get(address);
            curr.setListener(deviceListener);
            connected = curr;
            // Does nothing if a poll is already running.
            startTimer();
        }
    }

    private void removeIfEmpty(String addr, ConnectedDevice dev) {
        // State 0 or below counts as idle; such entries are dropped so the next scan adds them
        // again as new objects.
        if (dev.getBleDevice().getState() <= 0) {
            connectedDevices.remove(addr);
        }
    }

    // Retries the connection until the device reports state 3 (connected)
    private void pollConnection() {
        Log.d(TAG2, "Starting connection timer");
        if (connected.getBleDevice().getState() != 3) {
            // Each tick asks for the connection again while the state is not 3; the first tick
            // runs at once.
            connected.getBleDevice().connect(context);
        } else {
            stopTimer();
        }
    }

    private synchronized void startTimer() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
            timer = executor.scheduleAtFixedRate(() -> pollConnection(), 0,7, TimeUnit.SECONDS);
        }
    }

    private synchronized void stopTimer() {
        Log.d(TAG2, "Stopping connection timer.");
        if (timer != null) {
            // cancel(true) may interrupt a poll in progress, and shutdown ends the executor
            // thread. Both fields are then nulled so startTimer can make fresh ones.
            timer.cancel(true);
            executor.shutdown();
        }
        timer = null;
        executor = null;
    }

    public void setPendingAddress(String address) {
        refreshScan();
        // The scan listener checks this address on each newly added device.
        pendingAddress = address;
    }

    public LiveData<HashMap<String, ConnectedDevice>> getDevicesLive() {
        if (devicesLive == null) {
            devicesLive = new MutableLiveData<>();
        }
        return devicesLive;
    }

    public void connectTo(String address) {
        stopScan();
        if (connected == null) {
            connect(address);
        } else {
            // The same address does nothing; another address makes connect disconnect the current
            // one first.
            if (!connected.getAddress().equals(address)) {
                connect(address);
            } else {
                Log.v(TAG2, "Already Connected To Device");
            }
        }
    }

    public MutableLiveData<GattDevice> getScanLive() {
        if (scanLive == null) {
            scanLive = new MutableLiveData<>();
        }
        return scanLive;
    }

    public LiveData<Boolean> getScanningLive() {
        if (scanningLive == null) {
            scanningLive = new MutableLiveData<>();
        }
        return scanningLive;
    }

    public LiveData<ProductList> getProductsLive() {
        if (productsLive == null) {
            productsLive = new MutableLiveData<>();
        }
        return productsLive;
    }

    public LiveData<SpeakerConnection> getChannelLive() {
        if (channelLive == null) {
            channelLive = new MutableLiveData<>();
        }
        return channelLive;
    }

    public LiveData<GattDevice> getBleLive() {
        if (bleLive == null) {
            bleLive = new MutableLiveData<>();
        }
        return bleLive;
    }

    public String readSavedDevice() {
        Log.v(TAG2, "Reading Saved Devices...");
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // null when no address has been saved.
        String prim = sharedPref.getString(context.getString(R.string.saved_device_prim), null);
        return prim;
    }

    public void disconnect() {
        if (connected != null) {
            connected.disconnect();
            connected = null;
        }
        // The poller reads connected, so it stops with it; the next connect starts a new one.
        stopTimer();
        // Cleared so the next setupProducts builds the primary again for the new connection.
        products.clear();
    }

    public void refreshScan() {
        // Iterates a copy because removeIfEmpty deletes from connectedDevices; removing from the map being
        // iterated would throw ConcurrentModificationException.
        HashMap<String, ConnectedDevice> copyDevices = new HashMap<>();
        copyDevices.putAll(connectedDevices);
        if (copyDevices.size() > 0) {
            copyDevices.forEach((addr, dev)-> {
                removeIfEmpty(addr, dev);
            });
        }

        // Registered before startScan so found devices reach scanListener.
        this.addListener(scanListener);
        startScan(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void saveDevice(String address) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.saved_device_prim), address);
        // apply writes to disk asynchronously, but readSavedDevice sees the new value at once.
        editor.apply();
        Log.v(TAG2, "Updating Shared Preferences...");
        // A null address also forgets every found device and drops the current connection.
        if (address == null) {
            connectedDevices.clear();
            devicesLive.postValue(connectedDevices);
            if (connected != null) {
                disconnect();
            }
        }
    }
}
