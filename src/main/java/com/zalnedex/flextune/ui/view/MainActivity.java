/*
 * Single activity that hosts the device list and equalizer fragments and holds the connection
 * state they share. Start-up runs in steps: onCreate registers a location mode receiver and
 * requests permissions. Only a non-empty result for request code 100 sets the content view, adds
 * both fragments with the device list hidden, and binds the view models. DevicesFragment reports
 * device status, connection and product changes. A lost connection relaunches the activity, while
 * a new one arms a one-time hide of the device list once a product is known.
 */
package com.zalnedex.flextune.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LifecycleObserver;

import com.zalnedex.flextune.PermissionChecker;
import com.zalnedex.flextune.R;
import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.bluetooth.StateReceiver;
import com.zalnedex.flextune.repository.DeviceViewModel;
import com.zalnedex.flextune.repository.Repository;
import com.zalnedex.flextune.viewmodel.factory.DeviceListViewModelFactory;
import com.zalnedex.flextune.viewmodel.factory.DeviceSearchViewModelFactory;
import com.zalnedex.flextune.viewmodel.DeviceListViewModel;
import com.zalnedex.flextune.viewmodel.DeviceSearchViewModel;
import com.zalnedex.flextune.product.ProductList;
import com.zalnedex.flextune.speaker.SpeakerConnection;

public class MainActivity extends FragmentActivity implements LifecycleObserver {
    private static final String TAG = MainActivity.class.getSimpleName();
    private DeviceSearchViewModel deviceSearchViewModel;
    private DeviceListViewModel deviceListViewModel;
    /**************************************************
     * Variables
     **************************************************/
    public GattDevice currentDevice;
    public SpeakerConnection connection;
    /**
     * Both fragments are created with the activity and added once in showFragments. showDevices
     * and hideDevices only toggle the device list's visibility.
     */
    DevicesFragment devicesFragment = new DevicesFragment();
    EqualizerFragment controlsFragment = new EqualizerFragment();
    /**
     * Starts true and is switched by DevicesFragment's onResume and onStop.
     * onPrimaryProductChanged does nothing while it is true.
     */
    public boolean stopped = true;
    public DeviceViewModel deviceManager = new DeviceViewModel();
    public Repository presetRepository = new Repository();
    private StateReceiver stateReceiver = new StateReceiver();
    public boolean locationEnabled = false;
    /**
     * Lets EqualizerFragment reconnect the saved speaker when it resumes.
     */
    public boolean autoReconnect = true;
    /**
     * Set when a connected status arrives. It is cleared the first time a product is then reported
     * while the list is not stopped, so each connection hides the list once.
     */
    public boolean autoTransitionArmed = false;
    public ProductList primaryProduct = new ProductList();

    /**
     * Runs from onRequestPermissionsResult, so nothing is shown before the permission answer comes
     * back.
     */
    private void initialize(){
        setContentView(R.layout.main_activity);
        deviceManager.setContext(this);
        presetRepository.setContext(getApplicationContext());
        presetRepository.setup();

        showFragments();
        bindViewModels();
    }

    /**
     * The device list is added and hidden in one transaction, so only the equalizer fragment shows
     * at start.
     */
    private void showFragments(){
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.fragment_container, devicesFragment);
        trans.add(R.id.fragment_container, controlsFragment, EqualizerFragment.TAG);
        trans.hide(devicesFragment);
        trans.commit();
    }

    private void observeLocationState(){
        // Location mode changes reported by the receiver update locationEnabled, which the
        // permission result also sets.
        stateReceiver.setListener((enabled) -> {
            setLocationEnabled(enabled);
        });
    }

    private void setLocationEnabled(boolean enabled){
        locationEnabled = enabled;
    }

    private void startBluetoothSetup(){
        PermissionChecker permissionChecker = new PermissionChecker(this);
        permissionChecker.requestAppPermissions();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a non-wrapper, then casts. A
     * context not backed by MainActivity throws ClassCastException, and null comes back as null.
     */
    public static MainActivity fromContext(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();

        return (MainActivity) context;
    }

    /**
     * Creating the search view model here, before the fragment's view exists, means
     * DevicesFragment gets this instance from the shared store. start begins forwarding the
     * manager's LiveData.
     */
    private void bindViewModels(){
        DeviceSearchViewModelFactory factory = new DeviceSearchViewModelFactory(deviceManager, this);
        deviceSearchViewModel =
                new ViewModelProvider(this, factory)
                        .get(DeviceSearchViewModel.class);
        deviceSearchViewModel.start(this, this);

        DeviceListViewModelFactory factory2 = new DeviceListViewModelFactory(presetRepository, this);
        deviceListViewModel =
                new ViewModelProvider(this, factory2)
                        .get(DeviceListViewModel.class);

        deviceListViewModel.clear();
    }

    public void hideDevices(){
        Log.v(TAG, "Close Available Device Fragment");
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.hide(devicesFragment);
        trans.commit();
    }

    public void onPrimaryProductChanged(ProductList productInfo){
        primaryProduct = productInfo;
        Log.v(TAG, "mainControlsFragmentLoaded: " + stopped +" connProd.getPrim(): " + primaryProduct.first()+ " armAutoTransition: " + autoTransitionArmed);
        // The list is hidden only if the product has a first entry, the list is not stopped and a
        // connection armed the hide. Disarming first makes the hide happen once.
        if(primaryProduct.first() != null && !stopped)
            if(autoTransitionArmed){
                autoTransitionArmed = false;
                hideDevices();
            }
    }

    public void setConnection(SpeakerConnection connection){
        this.connection = connection;
    }

    public boolean isDeviceConnected(){
        if(currentDevice != null)
            return currentDevice.isConnected();
        else
            return false;
    }

    public void showDevices(){
        Log.v(TAG, "Load Available Device Fragment");
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.show(devicesFragment);
        trans.commit();
    }

    public void onDeviceStatus(GattDevice status){
        // A disconnected status counts as no device: currentDevice is cleared, and the activity
        // starts a new copy of itself and finishes, so start-up begins again from the permission
        // request.
        if(!status.isConnected())
            status = null;
        this.currentDevice = status;
        if(status == null){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
            autoTransitionArmed = true;
    }

    public void setStopped(boolean stopped){
        this.stopped = stopped;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before the receiver is registered, so no location broadcast can
        // arrive before it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);

        observeLocationState();
        this.registerReceiver(stateReceiver, filter);
        startBluetoothSetup();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 continues start-up. An empty result, as when the request is
        // interrupted, leaves the activity without content.
        if (requestCode == 100){
            Log.v("PERMISSIONS", String.valueOf(requestCode));
            if (grantResults.length > 0){
                // The second grant result decides locationEnabled, so the request is expected to
                // hold at least two permissions.
                locationEnabled = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                initialize();
            }
        }
    }
}
