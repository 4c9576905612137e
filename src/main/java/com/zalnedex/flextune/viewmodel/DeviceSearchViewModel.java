/*
 * View model that turns the device manager's LiveData into the device search screen's state. After
 * start, it observes the manager's scan results, connected-device map, scan status, channel,
 * products and scanning flag, and republishes each on its own MutableLiveData. Scan results are
 * appended to the public devices list, which is the value devicesData holds once one is set.
 * Connected-device updates rewrite the state of matching entries in place, and removeStaleDevices
 * drops expired entries and asks for a rescan.
 */
package com.zalnedex.flextune.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.repository.ConnectedDevice;
import com.zalnedex.flextune.repository.DeviceViewModel;
import com.zalnedex.flextune.presentation.model.BluetoothDeviceItem;
import com.zalnedex.flextune.product.ProductList;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceSearchViewModel extends ViewModel{
    private static final String TAG = DeviceSearchViewModel.class.getSimpleName();
    private DeviceViewModel manager;
    private MutableLiveData<ArrayList<BluetoothDeviceItem>> devicesData = new MutableLiveData<>();
    /**
     * Public because DevicesFragment reads its size directly. It is the same object posted to
     * devicesData, so observers get a list that is changed in place.
     */
    public ArrayList<BluetoothDeviceItem> devices = new ArrayList<>();
    private MutableLiveData<GattDevice> status = new MutableLiveData<>();
    private MutableLiveData<SpeakerConnection> connection = new MutableLiveData<>();
    private MutableLiveData<ProductList> productInfo = new MutableLiveData<>();
    private MutableLiveData<Boolean> scanning = new MutableLiveData<>();
    /**
     * The observers are bound to this owner, not to the view model's own lifetime; MainActivity
     * passes itself.
     */
    private LifecycleOwner owner;

    public DeviceSearchViewModel(DeviceViewModel manager, LifecycleOwner owner){
        this.manager = manager;
        this.owner = owner;

    }

    private void observeDevices(){
        this.manager.getBleLive().observe(owner, device -> {
            addDevice(device);
        });
        this.manager.getDevicesLive().observe(owner, devices -> {
            updateDeviceStates(devices);
        });

    }

    private void observeStatus(){
        this.manager.getScanLive().observe(owner, status -> {
            postStatus(status);
        });
    }

    private void observeProductInfo(){
        this.manager.getProductsLive().observe(owner, connectedProduct -> {
            postProductInfo(connectedProduct);
        });
    }

    private void observeConnection(){
        this.manager.getChannelLive().observe(owner, connection -> {
            postConnection(connection);
        });
    }

    private void observeScanning(){
        this.manager.getScanningLive().observe(owner, scanning -> {
            postScanning(scanning);
        });
    }

    private void addDevice(GattDevice device){
        // Appends a row built from the device's name, address and state, then republishes the
        // whole list.
        devices.add(new BluetoothDeviceItem(
                device.getDevice().getName(),
                device.getDevice().getAddress(),
                device.getStateName(),
                device.getState()
        ));
        devicesData.setValue(devices);
    }

    /**
     * Takes a map from address to ConnectedDevice. Each listed device whose address is a key gets
     * its state and state name from that entry, so a map holding one known address updates that
     * one row. An empty map changes nothing and posts nothing.
     */
    private void updateDeviceStates(HashMap connectedDevices){
        if(connectedDevices.size() > 0){
            Log.v(TAG, "1");
            for(BluetoothDeviceItem device: devices){
                if(connectedDevices.containsKey(device.getAddress())){
                    Log.v(TAG, "2");
                    ConnectedDevice data = (ConnectedDevice)connectedDevices.get(device.getAddress());
                    Log.v(TAG, data.getBleDevice().getStateName());
                    device.updateState(data.getBleDevice().getState(), data.getBleDevice().getStateName());
                }
                // Inside the loop, the list is republished once per listed device on each update.
                devicesData.setValue(devices);
            }
        }
    }

    private void postStatus(GattDevice device){
        status.setValue(device);
    }

    private void postProductInfo(ProductList productInfo){
        this.productInfo.setValue(productInfo);
    }

    private void postConnection(SpeakerConnection connection){
        this.connection.setValue(connection);
    }

    private void postScanning(Boolean scanning){
        this.scanning.setValue(scanning);
    }

    private void observeAll(){
        observeDevices();
        observeStatus();
        observeConnection();
        observeProductInfo();
        observeScanning();
    }

    public void connect(String address){
        // Only records the address as pending with the manager.
        manager.setPendingAddress(address);
    }

    public LiveData<ArrayList<BluetoothDeviceItem>> getDevices(){
        if(devicesData == null){
            devicesData = new MutableLiveData<>();
        }

        return devicesData;
    }

    public void disconnect(String address){ manager.disconnect(); }

    public LiveData<GattDevice> getStatus(){
        if(status == null){
            status = new MutableLiveData<>();
        }

        return status;
    }

    public LiveData<ProductList> getProductInfo(){
        if(productInfo == null){
            productInfo = new MutableLiveData<>();
        }

        return productInfo;
    }

    public LiveData<SpeakerConnection> getConnection(){
        if(connection == null){
            connection = new MutableLiveData<>();
        }

        return connection;
    }

    public String getSavedAddress(){
        return manager.readSavedDevice();
    }

    /**
     * The loop runs over a copy so removing from devices does not disturb it. An item is removed
     * when getTimeLeft is 0 or less, and each removal posts the list. The rescan is requested even
     * when nothing has expired.
     */
    public void removeStaleDevices(){
        ArrayList<BluetoothDeviceItem> list = new ArrayList<>();
        list.addAll(devices);
        for(BluetoothDeviceItem item: list){
            if(item.getTimeLeft() <= 0){
                devices.remove(item);
                devicesData.postValue(devices);
            }
        }

        manager.refreshScan();
    }

    public void start(Context context, LifecycleOwner owner){
        // Without this call nothing is forwarded. Each call adds another set of observers on the
        // manager's LiveData.
        observeAll();
    }
}
