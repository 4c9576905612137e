package com.zalnedex.flextune.presentation.model;

/**
 * One row of the device list: a scanned device's name, address and connection state.
 */
public class BluetoothDeviceItem {
    private final String name;
    private final String address;
    private String stateText;
    private int state;

    public BluetoothDeviceItem(String name, String address, String stateText, int state) {
        this.name = name;
        this.address = address;
        this.stateText = stateText;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStateText() {
        return stateText;
    }

    public void updateState(int state, String stateText) {
        this.state = state;
        this.stateText = stateText;
    }

    /**
     * A row keeps time only while its device is in use (state above 0), so a refresh drops the
     * rows of idle devices, as DeviceViewModel.refreshScan drops those devices.
     */
    public int getTimeLeft() {
        return state > 0 ? 1 : 0;
    }
}
