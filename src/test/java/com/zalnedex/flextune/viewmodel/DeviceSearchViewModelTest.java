/*
 * Checks that removeStaleDevices drops device rows by their status and count fields. Of the three
 * rows, only the one with "Ready" and 5 is kept.
 */
package com.zalnedex.flextune.viewmodel;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.zalnedex.flextune.presentation.model.BluetoothDeviceItem;
import com.zalnedex.flextune.repository.DeviceViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchViewModelTest {
    @Test
    public void refreshDropsIdleRowsAndKeepsRowsOfDevicesInUse() {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Gets a real FragmentActivity from Robolectric to use as the view model's owner.
        DeviceSearchViewModel viewModel = new DeviceSearchViewModel(new DeviceViewModel(), owner);
        viewModel.devices.add(new BluetoothDeviceItem("idle", "00:00:00:00:00:01", "", 0));
        viewModel.devices.add(new BluetoothDeviceItem("gone", "00:00:00:00:00:02", "Disconnected", -1));
        viewModel.devices.add(new BluetoothDeviceItem("in use", "00:00:00:00:00:03", "Ready", 5));
        viewModel.removeStaleDevices();
        assertEquals(1, viewModel.devices.size());
        assertEquals("in use", viewModel.devices.get(0).getName());
    }
}
