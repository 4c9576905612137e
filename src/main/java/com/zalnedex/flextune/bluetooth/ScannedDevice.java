/*
 * Manages a GATT connection to one scanned Bluetooth device and moves byte packets in both
 * directions. connect opens the link. The callback then discovers services, records the TX and RX
 * characteristics and enables RX notifications. When that descriptor write completes, it starts a
 * writer thread that runs PacketTransmitter. write only queues packets once that thread has raised
 * the state to 5. The thread sends them in 18-byte chunks, one outstanding write at a time, and
 * incoming notifications go to the GattEventCallback as byte lists. The state field is written
 * from caller threads, the GATT callback and the writer thread, and every change is reported
 * through setState.
 */
package com.zalnedex.flextune.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.zalnedex.flextune.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class ScannedDevice extends GattDevice {

    private static final String TAG = ScannedDevice.class.getSimpleName();

    /**
     * Single event sink set by setCallback; it may be null, so each call on it is null-checked.
     * ConnectionListener events go to the separate listeners collection instead.
     */
    private GattEventCallback listener;

    /**
     * Replaced by a new instance each time a notification-enable descriptor write completes, and
     * null before the first one. write, disconnect and onCharacteristicWrite all read it.
     */
    private PacketTransmitter transmitter;

    /**
     * Only stores the scan result; no connection is made until connect is called.
     */
    public ScannedDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    /**
     * Callers check gatt for null first. Notifications are turned off locally and the disable
     * value is written to the RX descriptor; onDescriptorWrite ignores that write because its
     * value is not the enable value. resumable true keeps the gatt object for reuse; false closes
     * it and drops the reference.
     */
    private void disconnectGatt(boolean resumable) {
        if (this.rxCharacteristic != null) {
            this.gatt.setCharacteristicNotification(this.rxCharacteristic, false);
            BluetoothGattDescriptor descriptor = this.rxCharacteristic
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            this.gatt.writeDescriptor(descriptor);
        }
        if (resumable) {
            this.gatt.disconnect();
        } else {
            this.gatt
                    .close();
            this.gatt = null;
        }
    }

    /**
     * Every state change is also passed to the listener through onStateChanged. Values used: 2
     * connecting, 3 connected, 4 services found, 5 transmitter running, 0 standby, -1 closed.
     */
    private void setState(int state) {
        this.state = state;
        if (this.listener != null) {
            this.listener.onStateChanged(this.state);
        }
    }

    /**
     * Stops the reader and writer threads, then tears down the GATT link. standby true calls
     * disconnect on gatt and ends in state 0; false closes gatt and ends in state -1.
     */
    @Override
    public void disconnect(boolean standby) {
        Log.d(this.device.getAddress(), standby ? "disconnecting to standby" : "finalize disconnect");
        // The isInterrupted check keeps an already interrupted thread from being interrupted
        // again.
        if (this.readerThread != null && this.readerThread.isAlive() && !this.readerThread.isInterrupted()) {
            this.readerThread.interrupt();
        }
        if (this.writerThread != null && this.writerThread.isAlive() && !this.writerThread.isInterrupted()) {
            // Wait for the pending write to finish before stopping the transmitter
            if (this.transmitter != null) {
                while (!this.transmitter.done) ;
            }
            this.writerThread.interrupt();
        }
        // gatt is null if connect never ran or an earlier non-standby disconnect already closed
        // it.
        if (this.gatt != null) {
            Log.d(TAG, String.valueOf(this.gatt));
            disconnectGatt(standby);
        }
        setState(standby ? 0 : -1);
    }

    /**
     * State 2 and onConnecting are reported before any link exists; the outcome arrives later in
     * onConnectionStateChange. An existing gatt is closed rather than just disconnected, so every
     * call starts from a fresh connectGatt object.
     */
    @Override
    public void connect(Context context) {
        Log.v(TAG, String.valueOf(context));
        setState(2);

        for (ConnectionListener connectionListener : this.listeners) {
            connectionListener.onConnecting();
        }
        Log.v(TAG, "GATT CONNECTION:" + this.gatt);

        if (this.gatt != null) {
            disconnectGatt(false);
        }
        // autoConnect is false, so this is a direct connection attempt; the call returns at once
        // and results come through gattCallback.
        this.gatt = this.device.connectGatt(context, false, this.gattCallback);
    }

    //Threads
    private class PacketTransmitter implements Runnable {
        /**
         * Packets leave in FIFO order. The latch only wakes the writer thread when it went to
         * sleep on an empty queue. Callers enqueue while the writer thread removes, so the queue
         * is synchronized. done is true while no write is outstanding.
         */
        private List<Collection<Byte>> queue = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile because run replaces the latch while enqueue, on another thread, counts it
         * down.
         */
        private volatile CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written by the writer thread and the GATT callback, and read in a spin by disconnect, so
         * it must be volatile.
         */
        public volatile boolean done = true;

        /**
         * The packet is added before the count-down, so a woken writer always finds it. Counting
         * down a latch already at zero does nothing, so enqueueing to a busy writer costs nothing
         * extra.
         */
        private void enqueue(Collection<Byte> packet) {
            this.queue.add(packet);
            this.latch.countDown();
        }

        /**
         * Blocks until onCharacteristicWrite sets done, the thread is interrupted, or 300 ms pass,
         * so at most one write is outstanding. After a timeout done is set and the next write goes
         * out anyway. The interrupt flag is left set, so the checks in run() see it and stop.
         */
        public void writePacket(Collection<Byte> packet) {
            // Cleared before the write is issued, so a fast onCharacteristicWrite that sets it
            // true cannot be overwritten afterwards.
            done = false;
            try {
                // Converts the boxed bytes to a byte array; any exception from this or the write
                // request is caught below.
                ScannedDevice.this.txCharacteristic.setValue(com.google.common.primitives.Bytes.toArray(packet));
                ScannedDevice.this.gatt.writeCharacteristic(ScannedDevice.this.txCharacteristic);
                long started = System.currentTimeMillis();
                // Polls done without sleeping; the 300 ms limit is counted from just after the
                // write request.
                while (!done && !Thread.currentThread().isInterrupted()) {
                    if (System.currentTimeMillis() - started > 300) {
                        Log.d(ScannedDevice.this.device.getAddress(),
                                "write timeout"
                        );
                        done = true;
                        break;
                    }
                    continue;
                }
            } catch (Exception e) {
                // Setting done here keeps the wait on done in disconnect from spinning forever
                // after an exception.
                done = true;
                Log.d("DeviceBluetooth", "ERROR:\n" + e.getMessage());
            }
        }

        public void run() {
            Log.d(ScannedDevice.this.device.getAddress(), "Transmitter opened");
            // State 5 is the only state above 4, so from here on write starts queueing packets.
            setState(5);

            for (ConnectionListener connectionListener : ScannedDevice.this.listeners) {
                connectionListener.onReady();
            }
            while (true) {
                Collection<Byte> packet;
                if (this.queue.size() == 0) {
                    // A fresh latch is needed for each empty wait because a CountDownLatch cannot
                    // be reset once counted down. The queue is checked again once it is in place,
                    // so a packet enqueued meanwhile is not left waiting. An interrupt while
                    // waiting ends the thread.
                    this.latch = new CountDownLatch(1);
                    try {
                        if (this.queue.isEmpty()) this.latch.await();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Only this thread removes from the queue; a failed remove is logged and leaves
                // packet null, so that pass writes nothing.
                try {
                    packet = this.queue.remove(0);
                } catch (Exception e) {
                    Log.d("DeviceBluetooth", "ERROR:\n" + e.getMessage());
                    packet = null;
                }
                if (packet != null) {
                    Log.d(ScannedDevice.this.device.getAddress(),
                            String.format("transmit packet :> %s", Util.toHexString(com.google.common.primitives.Bytes.toArray(packet)))
                    );
                    // While Util.debugEnabled is set, packets are only logged and nothing reaches
                    // the device.
                    if (!Util.debugEnabled) {
                        int DEFAULT_MTU = 18;
                        // For a 40-byte packet, size is 40/18 = 2, so bytes 0-17 and 18-35 go out
                        // in the loop and the 4-byte remainder 36-39 follows. A 36-byte packet has
                        // no remainder, and a packet of 18 bytes or fewer is written whole.
                        if (packet.size() > DEFAULT_MTU) {
                            int size = packet.size() / DEFAULT_MTU;
                            for (int i = 0; i < size && !Thread.currentThread().isInterrupted(); i++) {
                                // The packet is a Collection without subList, so it is copied to a
                                // list for each chunk and a view of the copy is written.
                                ArrayList<Byte> chunk = new ArrayList(packet);
                                writePacket(chunk.subList(i * DEFAULT_MTU, (i + 1) * DEFAULT_MTU));
                            }
                            // Thread.interrupted clears the flag. If it was set, the loop ends
                            // without sending the remainder.
                            if (!Thread.interrupted()) {
                                if (DEFAULT_MTU * size < packet.size()) {
                                    ArrayList<Byte> chunk = new ArrayList(packet);
                                    writePacket(chunk.subList(DEFAULT_MTU * size, packet.size()));
                                }
                            } else {
                                break;
                            }
                        } else {
                            writePacket(packet);
                        }
                    } else {
                        Log.d(ScannedDevice.this.device.getAddress(), "transmit packet :> SIMULATION_SUCCESS");
                    }
                }
                // Checked after every packet; this also clears the flag before the loop ends.
                if (Thread.interrupted()) {
                    break;
                }
            }
            Log.d(ScannedDevice.this.device.getAddress(), "Transmitter closed");
        }
    }

    @Override
    public void setCallback(GattEventCallback listener) {
        // Replaces any earlier callback; only one is kept.
        this.listener = listener;
    }

    @Override
    public void write(List<Byte> packet) {
        // Only state 5 passes this check. Packets written while connecting, in standby or after
        // closing are dropped, not held for later.
        if (getState() > 4) {
            if (this.transmitter != null) {
                this.transmitter.enqueue(packet);
            }
        }
    }

    /**
     * Receives the asynchronous GATT results that move the connection from connected to discovered
     * to fully ready.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(ScannedDevice.this.device.getAddress(), "Services discovered");
            List<BluetoothGattService> services = gatt.getServices();
            Log.v(TAG, String.valueOf(services));
            for (int i = 0; i < services.size(); i++) {
                Log.v(TAG, "Service: " + services.get(i).getUuid().toString());
                // UUIDs are compared as upper-cased strings against fixed values for the service
                // and its TX and RX characteristics.
                if (services.get(i).getUuid().toString().toUpperCase().equals("49535343-FE7D-4AE5-8FA9-9FAFD205E455")) {
                    List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();
                    for (int ii = 0; ii < characteristics.size(); ii++) {
                        BluetoothGattCharacteristic current = characteristics.get(ii);
                        if (current.getUuid().toString().toUpperCase().equals("49535343-8841-43F4-A8D4-ECBE34729BB3")) {
                            Log.v(TAG, "Characteristic TX:" + current.getProperties());
                            ScannedDevice.this.txCharacteristic = current;
                            if (ScannedDevice.this.listener != null) {
                                ScannedDevice.this.listener.onTxCharacteristicFound();
                            }
                        } else if (current.getUuid().toString().toUpperCase().equals("49535343-1E4D-4BD9-BA61-23C647249616")) {
                            Log.v(TAG, "Characteristic RX:" + current.getProperties());
                            ScannedDevice.this.rxCharacteristic = current;
                            // Notifications need both the local switch and the descriptor write
                            // below; the completion of that write continues setup in
                            // onDescriptorWrite.
                            gatt.setCharacteristicNotification(current, true);
                            if (ScannedDevice.this.listener != null) {
                                ScannedDevice.this.listener.onRxCharacteristicFound();
                            }
                            BluetoothGattDescriptor descriptor = ScannedDevice.this.rxCharacteristic
                                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }

            // State 4 and onServicesDiscovered follow even if neither characteristic was found. In
            // that case no descriptor write is made, so no transmitter is started.
            setState(4);

            for (ConnectionListener connectionListener : ScannedDevice.this.listeners) {
                connectionListener.onServicesDiscovered();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status
        ) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Only the write that enables notifications starts a transmitter, not the one that
            // disables them on disconnect.
            if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
            Log.d(ScannedDevice.this.device.getAddress(), "Device fully connected");
            // State 4 here is raised to 5 once the new writer thread runs.
            setState(4);

            // The writer thread is created only here, after the descriptor write completes. A
            // writer left from an earlier connection is stopped first.
            if (ScannedDevice.this.writerThread != null) ScannedDevice.this.writerThread.interrupt();
            ScannedDevice.this.transmitter = new PacketTransmitter();
            ScannedDevice.this.writerThread = new Thread(ScannedDevice.this.transmitter);
            ScannedDevice.this.writerThread.start();
        }

        @Override
        // Characteristic write result
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (ScannedDevice.this.transmitter != null) {
                // Releases the wait in writePacket whatever the status is, so the next chunk goes
                // out after any completed write.
                ScannedDevice.this.transmitter.done = true;
            }
            if (ScannedDevice.this.listener != null) {
                ScannedDevice.this.listener.onWriteCompleted();
            }
        }

        @Override
        // Connection state changed
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Log.d(ScannedDevice.this.device.getAddress(), "Device connected");
                // Discovery is requested before state 3 is set; its result comes in
                // onServicesDiscovered.
                gatt.discoverServices();
                setState(3);
                for (ConnectionListener connectionListener : ScannedDevice.this.listeners) {
                    connectionListener.onConnected();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.d("Bluetooth", "Bluetooth disconnect");
                // Only states 3 and above fall to -1. After disconnect(true) the state is already
                // 0, so the later STATE_DISCONNECTED event leaves it at 0.
                if (getState() >= 3) {
                    setState(-1);
                }
            }
        }

        // Matches the two-argument notification callback of BluetoothGattCallback. The value is
        // logged every time, but it is boxed into a list only when a listener is set.
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(ScannedDevice.this.device.getAddress(), "packetReceived <:  "+Util.toHexString(characteristic.getValue()));
            if (ScannedDevice.this.listener != null) {
                List<Byte> packet =new ArrayList<>();
                for(byte by: characteristic.getValue()){
                    packet.add(by);
                }
                ScannedDevice.this.listener.onDataReceived(packet);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }
    };
}
