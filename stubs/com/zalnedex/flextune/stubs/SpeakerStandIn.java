/*
 * Stand-in for the OESS 4.0 BLE speaker, a device that is not rebuilt here. It plays the speaker
 * over Robolectric's Bluetooth shadows: it advertises every 200 ms to running scans, accepts the
 * GATT connection, offers the speaker's service with its TX and RX characteristics, and answers
 * every packet the app writes to TX with RX notifications, delivered on the main looper as a
 * phone hands them on. A request (opcode n) is answered with opcode n + 1 and the value it holds for
 * that channel and slot; a set command stores its value and is acknowledged (opcode 1, status 0).
 * It starts from a speaker's values and changes only by what it is sent. As on a phone, a closed
 * GATT client hears nothing more.
 */
package com.zalnedex.flextune.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpeakerStandIn {
    public static final String ADDRESS = "00:1A:7D:DA:71:13";
    public static final String NAME = "OESS40 Speaker";
    static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    static final UUID TX = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    static final UUID RX = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Set commands, by type and opcode, and the value each one stores; a request is opcode + 1. */
    private static final Map<Integer, String> SETTERS = new HashMap<>();

    static {
        SETTERS.put(key(7, 4), "gain");
        SETTERS.put(key(7, 7), "frequency");
        SETTERS.put(key(7, 10), "q");
        SETTERS.put(key(1, 28), "tone");
        SETTERS.put(key(8, 11), "distance");
    }

    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, byte[]> values = new HashMap<>();
    private final List<byte[]> received = new ArrayList<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int activeDevice;

    private SpeakerStandIn() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        service.addCharacteristic(new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        short[] frequencies = {50, 200, 700, 3000, 10000};
        for (int slot = 0; slot < 5; slot++) {
            store("frequency", 0x80, slot, ByteBuffer.allocate(2).putShort(frequencies[slot]).array());
            store("gain", 0x80, slot, floatBytes(0f));
            store("q", 0x80, slot, floatBytes(1.5f));
        }
        store("tone", 0x80, 1, floatBytes(11f));
        store("distance", 0x80, 0, ByteBuffer.allocate(5).put((byte) 0).putFloat(0f).array());
    }

    /**
     * Puts a speaker in range: from now on it advertises, and every running scan hears it.
     */
    public static SpeakerStandIn inRange() {
        SpeakerStandIn speaker = new SpeakerStandIn();
        speaker.advertise();
        return speaker;
    }

    private void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
            }
        }
        main.postDelayed(this::advertise, 200);
    }

    private static int key(int type, int opcode) {
        return type << 8 | opcode;
    }

    private static byte[] floatBytes(float value) {
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    private void store(String name, int channel, int slot, byte[] value) {
        values.put(name + ":" + (byte) channel + ":" + slot, value);
    }

    /**
     * The float the speaker holds for a value name (gain, q, tone, distance) and channel 0's slot.
     */
    public synchronized float value(String name, int slot) {
        byte[] bytes = values.get(name + ":" + (byte) 0x80 + ":" + slot);
        return ByteBuffer.wrap(bytes, bytes.length - 4, 4).getFloat();
    }

    public synchronized short frequency(int slot) {
        return ByteBuffer.wrap(values.get("frequency:" + (byte) 0x80 + ":" + slot)).getShort();
    }

    public synchronized int activeDevice() {
        return activeDevice;
    }

    /**
     * Every packet the app has written, in order.
     */
    public synchronized List<byte[]> packets() {
        return new ArrayList<>(received);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(rx);
        shadowOf(newGatt).setGattCallback(new Link(app));
        // A link takes a moment to come up, as a radio's does.
        main.postDelayed(() -> deliver(newGatt, () -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED)), 100);
    }

    /**
     * Hands a callback to the app unless it has closed that GATT client meanwhile.
     */
    private static void deliver(BluetoothGatt client, Runnable callback) {
        if (!shadowOf(client).isClosed()) {
            callback.run();
        }
    }

    /**
     * The speaker drops the link.
     */
    public void dropLink() {
        main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    /**
     * A packet as the protocol frames it: FF 55 type opcode length args checksum.
     */
    public static byte[] frame(int type, int opcode, byte... args) {
        byte[] packet = new byte[args.length + 6];
        packet[0] = (byte) 0xFF;
        packet[1] = 0x55;
        packet[2] = (byte) type;
        packet[3] = (byte) opcode;
        packet[4] = (byte) (args.length + 1);
        System.arraycopy(args, 0, packet, 5, args.length);
        int sum = 0;
        for (int i = 2; i < packet.length - 1; i++) {
            sum += packet[i];
        }
        packet[packet.length - 1] = (byte) ~sum;
        return packet;
    }

    /**
     * Sends a packet of the speaker's own.
     */
    public void notify(int type, int opcode, byte... args) {
        byte[] packet = frame(type, opcode, args);
        main.post(() -> deliver(gatt, () -> {
            rx.setValue(packet);
            app.onCharacteristicChanged(gatt, rx);
        }));
    }

    /**
     * Tells how many more speakers are linked to this one.
     */
    public void reportDeviceCount(int count) {
        notify(6, 0x0A, (byte) count);
    }

    /**
     * Takes the bytes of one write, which may hold part of a packet, and answers each whole one.
     */
    private synchronized void receive(byte[] bytes) {
        incoming.write(bytes, 0, bytes.length);
        byte[] buffer = incoming.toByteArray();
        int start = 0;
        while (buffer.length - start >= 5 && buffer.length - start >= 5 + buffer[start + 4]) {
            byte[] packet = Arrays.copyOfRange(buffer, start, start + 5 + buffer[start + 4]);
            start += packet.length;
            received.add(packet);
            answer(packet);
        }
        incoming.reset();
        incoming.write(buffer, start, buffer.length - start);
    }

    private void answer(byte[] packet) {
        int type = packet[2];
        int opcode = packet[3];
        byte[] args = Arrays.copyOfRange(packet, 5, packet.length - 1);
        String setter = SETTERS.get(key(type, opcode));
        String getter = SETTERS.get(key(type, opcode - 1));
        if (setter != null) {
            store(setter, args[0], args[1], Arrays.copyOfRange(args, 2, args.length));
            notify(type, 1, (byte) opcode, (byte) 0);
        } else if (getter != null) {
            byte[] value = values.get(getter + ":" + args[0] + ":" + args[1]);
            ByteBuffer reply = ByteBuffer.allocate(2 + value.length).put(args[0]).put(args[1]).put(value);
            notify(type, opcode + 1, reply.array());
        } else if (key(type, opcode) == key(0, 7)) {
            notify(0, 8, (byte) 0x02, (byte) 0x00);
        } else if (key(type, opcode) == key(0, 10)) {
            notify(0, 11, (byte) 0, (byte) 1, (byte) 4, (byte) 2, (byte) 0);
        } else if (key(type, opcode) == key(0, 14)) {
            notify(0, 15, (byte) 1, (byte) 2, (byte) 0);
        } else if (key(type, opcode) == key(2, 28)) {
            notify(2, 29, (byte) 3, (byte) 1, (byte) 5, (byte) 0);
        } else if (key(type, opcode) == key(6, 11)) {
            activeDevice = args[0];
            notify(6, 1, (byte) opcode, (byte) 0);
        }
    }

    /**
     * Sits between the shadow GATT and the app's callback, so that the speaker hears each write.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        /** Discovery answers later, as a radio's does, not inside the request. */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> deliver(gatt, () -> app.onServicesDiscovered(gatt, status)));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> deliver(gatt, () -> app.onDescriptorWrite(gatt, descriptor, status)));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] bytes = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            receive(bytes);
        }
    }
}
