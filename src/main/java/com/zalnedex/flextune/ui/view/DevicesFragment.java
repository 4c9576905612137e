/*
 * Fragment that lists nearby Bluetooth devices and lets the user pick one to connect to. On view
 * creation it binds its views, gets the activity-scoped DeviceSearchViewModel, observes its
 * devices, status, connection and product LiveData, and then asks for a stale-device sweep and
 * rescan. Each device list update builds a new BluetoothDeviceAdapter, while status, connection
 * and product changes are passed straight to MainActivity. The host is assumed to be MainActivity:
 * getActivity and getContext are cast to it throughout.
 */
package com.zalnedex.flextune.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.ui.adapter.BluetoothDeviceAdapter;
import com.zalnedex.flextune.viewmodel.factory.DeviceSearchViewModelFactory;
import com.zalnedex.flextune.presentation.model.BluetoothDeviceItem;
import com.zalnedex.flextune.viewmodel.DeviceSearchViewModel;
import com.zalnedex.flextune.product.ProductList;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import java.util.ArrayList;

/**
 * Function : DevicesFragment will do as named, it will display Bluetooth devices that are available for connection.
 */

public class DevicesFragment extends Fragment {
    public static final String TAG = DevicesFragment.class.getSimpleName();
    private Button cancelButton;
    private Button settingsButton;
    private Button refreshButton;
    private ListView deviceList;
    private DeviceSearchViewModel viewModel;
    private ProgressBar progressSpinner;

    /**************************************************
     * Events
     **************************************************/

    private void onDevicesUpdated(ArrayList devices) {
        // The raw ArrayList from the LiveData is passed on unchecked as a list of
        // BluetoothDeviceItem.
        showDevices(devices);
    }

    /**
     * If the status is not connected, MainActivity clears currentDevice and relaunches itself;
     * otherwise it arms the automatic hide of this list.
     */
    private void onDeviceStatus(GattDevice status) {
        ((MainActivity) getActivity()).onDeviceStatus(status);
    }

    /**
     * MainActivity stores the product and hides this list if the hide is armed and this fragment
     * is not stopped.
     */
    private void onProductInfoChanged(ProductList productInfo){
        ((MainActivity) getActivity()).onPrimaryProductChanged(productInfo);
    }

    private void onConnectionChanged(SpeakerConnection connection) {
        ((MainActivity) getActivity()).setConnection(connection);
    }

    /**************************************************
     * UI Handlers
     **************************************************/

    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.button_available_devices_cancel);
        settingsButton = view.findViewById(R.id.button_goto_settings);
        refreshButton = view.findViewById(R.id.button_available_devices_refresh);
        deviceList = view.findViewById(R.id.listview_available_devices);
        progressSpinner = view.findViewById(R.id.progress_spinner);
    }

    /**
     * The observers are tied to the view lifecycle, so they stop with the view and are added again
     * when the view is recreated.
     */
    private void observeDevices(){
        this.viewModel.getDevices().observe(getViewLifecycleOwner(), devices -> {
            onDevicesUpdated(devices);
        });
    }

    private void observeStatus(){
        this.viewModel.getStatus().observe(getViewLifecycleOwner(), status -> {
            onDeviceStatus(status);
        });
    }

    private void observeProductInfo(){
        this.viewModel.getProductInfo().observe(getViewLifecycleOwner(), productInfo -> {
            onProductInfoChanged(productInfo);
        });
    }

    private void observeConnection(){
        this.viewModel.getConnection().observe(getViewLifecycleOwner(), connection -> {
            onConnectionChanged(connection);
        });
    }

    /**
     * The factory is used only when the activity's ViewModelStore has no DeviceSearchViewModel
     * yet. If MainActivity has already created one with its own factory, this call returns that
     * same instance.
     */
    private void setupViewModel(){
        DeviceSearchViewModelFactory factory = new DeviceSearchViewModelFactory(((MainActivity) getActivity()).deviceManager, getViewLifecycleOwner());
        viewModel =
                new ViewModelProvider(requireActivity(), factory)
                        .get(DeviceSearchViewModel.class);
        observeDevices();
        observeStatus();
        observeConnection();
        observeProductInfo();
        // With no devices yet, an empty adapter is set so the list is not left without one. In the
        // other case, LiveData hands its latest value to the new observer.
        if(viewModel.devices.size() == 0)
            showDevices(new ArrayList());
    }

    /**
     * Drops devices whose time has run out and asks the manager to rescan.
     */
    private void refreshDevices(){
        viewModel.removeStaleDevices();
    }

    private void setupListeners() {
        // setupViewModel runs first so viewModel is set before any click handler can use it.
        setupViewModel();
        cancelButton.setOnClickListener(this::onCancelClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        deviceList.setOnItemClickListener(this::onDeviceClick);
    }

    /**
     * A fresh adapter is set on every update rather than the old one being told its data changed.
     */
    private void showDevices(ArrayList<BluetoothDeviceItem> devices) {
        BluetoothDeviceAdapter adapter = new BluetoothDeviceAdapter(getContext(), devices);
        deviceList.setAdapter(adapter);
    }

    /**************************************************
     * Listeners
     **************************************************/

    private void onCancelClick(View view) {
        ((MainActivity) getContext()).hideDevices();
    }

    /**
     * Opens the system Bluetooth settings. A failure to start them, such as no activity handling
     * the intent, is only logged.
     */
    private void onSettingsClick(View view) {
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } catch(Exception e) {
            Log.e(TAG, "ERROR: " + e);
        }
    }

    private void onRefreshClick(View view) { refreshDevices();}

    /**
     * Tapping the current device only closes the list. Any other device is handed
     * to the device manager to connect and the spinner shown, and nothing here hides the spinner
     * again.
     */
    private void onDeviceClick(AdapterView parent, View view, int i, long l) {
        // The item is read from the adapter currently on the list, so it matches the row that was
        // tapped.
        BluetoothDeviceItem device = (BluetoothDeviceItem)parent.getAdapter().getItem(i);
        // currentDevice is null when nothing is connected, so it is checked before the addresses.
        if(((MainActivity) getActivity()).currentDevice != null &&
                device.getAddress().equals(((MainActivity) getActivity()).currentDevice.getAddress()))
            ((MainActivity) getActivity()).hideDevices();
        else{
            ((MainActivity) getActivity()).deviceManager.connectTo(device.getAddress());
            progressSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**************************************************
     * Overrides
     **************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setupListeners sets the adapter and handlers, and
        // refreshDevices needs the view model that setupListeners creates.
        View view = inflater.inflate(R.layout.available_devices_fragment, container, false);
        bindViews(view);
        setupListeners();
        refreshDevices();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing stopped lets MainActivity.onPrimaryProductChanged hide this list once a product
        // arrives. onStop sets it back.
        Log.v(TAG, "onResume");
        ((MainActivity) getContext()).setStopped(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
        ((MainActivity) getContext()).setStopped(true);
    }
}
