package com.zalnedex.flextune.bluetooth;

import static com.zalnedex.flextune.stubs.StartApp.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.zalnedex.flextune.stubs.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The BLE link to the speaker stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannedDeviceTest {
    @Test
    public void disconnectingBeforeAnyWriteEnds() throws Exception {
        SpeakerStandIn.inRange();
        ScannedDevice device = new ScannedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SpeakerStandIn.ADDRESS), 0);
        device.connect(RuntimeEnvironment.getApplication());
        // settleUntil must see the device reach state 5 before the disconnect starts, so the test
        // covers a link that is up but not yet written to.
        assertTrue(settleUntil(() -> device.getState() == 5));
        // The disconnect runs on its own daemon thread so that a hang makes the five-second join
        // time out and the test fail, instead of stalling the runner.
        Thread disconnect = new Thread(() -> device.disconnect(false));
        disconnect.setDaemon(true);
        disconnect.start();
        disconnect.join(5000);
        assertFalse(disconnect.isAlive());
        assertEquals(-1, device.getState());
    }
}
