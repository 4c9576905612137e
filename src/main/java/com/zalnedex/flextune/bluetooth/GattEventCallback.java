/*
 * Events set through GattDevice.setCallback: characteristic discovery, state changes, received
 * bytes, finished writes.
 */
package com.zalnedex.flextune.bluetooth;

import java.util.List;

public interface GattEventCallback {
    void onTxCharacteristicFound();
    void onStateChanged(int state);
    void onDataReceived(List<Byte> data);
    void onWriteCompleted();
    void onRxCharacteristicFound();
}
