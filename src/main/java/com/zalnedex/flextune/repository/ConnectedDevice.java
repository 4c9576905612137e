/*
 * Binds one scanned BluetoothDevice and its GattDevice to two SpeakerConnection channels and
 * reports progress to a DeviceListener. Connection callbacks forward the GattDevice, and onReady
 * creates the channels and reports the address. Incoming bytes go to the channel at activeIndex.
 * Both channels send through one sink, which writes to the GattDevice and releases channel 0's
 * next pending command on every decoded reply. The listener must be set before connection events
 * arrive, because the callbacks call it directly.
 */
package com.zalnedex.flextune.repository;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.zalnedex.flextune.bluetooth.GattDevice;
import com.zalnedex.flextune.bluetooth.GattEventCallback;
import com.zalnedex.flextune.speaker.MessageSink;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import java.util.ArrayList;
import java.util.List;

public class ConnectedDevice {

    private final String tag = ConnectedDevice.class.getSimpleName();
    private transient BluetoothDevice bluetoothDevice;
    private GattDevice bleDevice;
    private transient DeviceListener listener;
    private transient List<SpeakerConnection> channels = new ArrayList<>();
    /**
     * Channel that receives incoming bytes in onDataReceived; disconnect resets it to 0.
     */
    private int activeIndex = 0;
    public int getActiveIndex() {
        return activeIndex;
    }
    public String getAddress() {
        // Throws NullPointerException for an instance made by the no-argument constructor, where
        // bluetoothDevice stays null.
        return this.bluetoothDevice.getAddress();
    }
    public int getConnectedDeviceCount() {
        // Needs the channels made in onReady; before that, or after disconnect, get(0) throws
        // IndexOutOfBoundsException.
        return channels.get(0).deviceHandler.state.getConnectedDeviceCount();
    }
    public List<SpeakerConnection> getChannels() {
        return channels;
    }
    public void requestSecondaryProductId() {
        // Needs both channels, so it only works after onReady.
        channels.get(1).systemHandler.commands.requestProductId();
    }
    public int getSecondaryProductId() {
        return channels.get(1).systemHandler.state.getProductId();
    }

    public GattDevice getBleDevice() {
        return bleDevice;
    }

    public void disconnect() {
        bleDevice.disconnect(false);
        // Clearing lets the next onReady build channels from index 0 again. Otherwise
        // setupChannels would append to the old pair, and get(0) and get(1) would still reach the
        // old connections.
        channels.clear();
        activeIndex = 0;
    }

    public void selectChannel(int index) {
        // Activation always goes through channel 0's device handler, whatever the index. A category
        // 2 packet with param 0x1d resets to 0.
        channels.get(0).deviceHandler.commands.setActiveDevice(1);
        activeIndex = index;
    }

    private GattDevice.ConnectionListener connectionListener = new GattDevice.ConnectionListener() {
        @Override
        public void onConnecting() {
            listener.onDevice(bleDevice);
        }

        @Override
        public void onConnected() {
            listener.onDevice(bleDevice);
        }

        @Override
        public void onServicesDiscovered() {
            listener.onDevice(bleDevice);
        }

        @Override
        public void onReady() {
            listener.onDevice(bleDevice);
            // Channels are created here, before onAddress, so code reached from that listener call
            // can already use them.
            setupChannels();
            listener.onAddress(bleDevice.getAddress());
        }
    };

    private GattEventCallback gattCallback = new GattEventCallback() {
        @Override
        public void onTxCharacteristicFound() {}
        // States: -1 disconnected, 2 connecting, 3 connected
        @Override
        public void onStateChanged(int state) {
            // Other state values are ignored.
            switch (state) {
                case -1:
                    listener.onDevice(bleDevice);
                    Log.v(tag, "Device Disconnected");
                    break;
                case 2:
                    Log.d(tag, "BLE Connecting");
                    break;
                case 3:
                    Log.d(tag, "BLE Connected");
                    listener.onConnected();
                    break;
            }
        }
        @Override
        public void onDataReceived(List<Byte> data) {
            // The listener always receives channel 0, even when the bytes went to channel 1.
            channels.get(activeIndex).onReceive(data);
            listener.onChannel(channels.get(0));
        }
        @Override
        public void onWriteCompleted() {}
        @Override
        public void onRxCharacteristicFound() {}
    };

    MessageSink sink = new MessageSink() {
        @Override
        public void onByteSetting(Byte category, Byte param, Byte val) {
            // Because both channels share this sink, replies for either one release channel 0's
            // next pending command.
            channels.get(0).sendNextPending();
        }

        @Override
        public void onByteValue(Byte category, Byte param, Byte val) {
            channels.get(0).sendNextPending();
        }

        @Override
        public Boolean trySend(List<Byte> tosend) {
            // Reports true once the bytes are handed to bleDevice.write.
            bleDevice.write(tosend);
            return true;
        }

        @Override
        public void onPacket(Byte category, Byte param, List<Byte> packet) {
            channels.get(0).sendNextPending();
            // Only categories 2 and 6 are handled further
            switch(category) {
                case 6:
                    break;
                case 2:
                    // Resetting both the device side and activeIndex keeps later incoming bytes
                    // routed to channel 0.
                    if (param == 0x1d && activeIndex == 1) {
                        channels.get(0).deviceHandler.commands.setActiveDevice(0);
                        activeIndex = 0;
                    }
                    break;
                default:
                    return;
            }

            // Category 2 and 6 packets with param 0x0a are passed on as raw bytes.
            if (param == 0x0a) {
                listener.onData(packet);
            }
        }
    };

    public ConnectedDevice() {}

    public ConnectedDevice(BluetoothDevice bluetoothDevice, GattDevice bleDevice) {
        // Callbacks are registered at once, so events can arrive before setListener is called.
        this.bluetoothDevice = bluetoothDevice;
        this.bleDevice = bleDevice;
        setupCallbacks();
    }

    private void setupCallbacks() {
        bleDevice.addListener(connectionListener);
        bleDevice.setCallback(gattCallback);
    }

    /**
     * Appends two channels that share one sink. Only channel 0 is started here;
     * requestSecondaryProductId starts channel 1.
     */
    private void setupChannels() {
        channels.add(new SpeakerConnection());
        channels.add(new SpeakerConnection());
        channels.get(0).setSink(sink);
        channels.get(1).setSink(sink);
        channels.get(0).systemHandler.commands.requestProductId();
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }
}
