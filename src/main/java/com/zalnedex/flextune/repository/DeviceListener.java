/*
 * Callbacks a ConnectedDevice makes to its owner: raw packets, the channel after data arrives,
 * GATT device updates, the saved address and link-up.
 */
package com.zalnedex.flextune.repository;

import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import java.util.List;

public interface DeviceListener {
    void onData(List<Byte> data);
    void onChannel(SpeakerConnection data);
    void onDevice (GattDevice device);
    void onAddress(String address);
    void onConnected();
}
