package com.zalnedex.flextune.bluetooth;

import java.util.List;

/**
 * Type accepted by GattDevice.setCallback; data arrives as a list of boxed bytes.
 */
public interface GattEventCallback {
    void onOpen();
    void onMtuChanged(int mtu);
    void onDataReceived(List<Byte> data);
    void onClosed();
    void onError();
}
