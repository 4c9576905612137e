/*
 * Handles distance commands of type 0x08. Sender builds a two-byte read request (0x0c) and a
 * seven-byte write (0x0b) whose last four bytes are the float in big-endian order. onPacket takes
 * replies with header type 0x0d, reads the float from bytes 8 to 11 and stores it in ValueStore
 * under the channel and slider bytes at 5 and 6.
 */
package com.zalnedex.flextune.speaker;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class Protocol extends CommandHandler {

    private static final String TAG = Protocol.class.getSimpleName();
    public Sender sender = new Sender();
    public ValueStore values = new ValueStore();

    @Override
    public byte type() {
        return (byte)0x08;
    }

    public void onPacket(List<Byte> values) {
        Header header = new Header(values.get(3));
        // Other header types are ignored; a 0x0d reply needs at least 12 bytes.
        if (header.type == 0x0d) {
            float x = ByteBuffer.wrap(com.google.common.primitives.Bytes.toArray(values.subList(8,12))).getFloat();
            this.values.set(values.get(5),values.get(6), x);
        }
    }

    public Protocol() {

    }

    public class ValueStore {
        private Hashtable<String, Object> map = new Hashtable<>();

        public float get(int channel, int slider) {
            // The channel is shifted like an outgoing one, so get(0, 0) reads the key
            // "channel:-128 slider:0", which a reply carrying channel byte 0x80 writes. Missing
            // keys give 0.
            String key = String.format("channel:%d slider:%d", (byte)(channel + 128), (byte)slider);
            return (float)map.getOrDefault(key, 0F);
        }

        public void set(int channel, int slider, float distance) {
            Log.v(TAG, "channel: " + channel + " config: " + slider + " distance: " + distance);
            String key = String.format("channel:%d slider:%d", channel, slider);
            map.put(key, distance);
        }
    }

    public class Sender {

        public void requestDistance(int channel, int config) {
            List<Byte> header = createCommand((byte)0x0c, 2);
            // The channel goes out offset by 128, so channel 0 becomes byte 0x80.
            List<Byte> values = Arrays.asList(
                    (byte)(channel+128),
                    (byte)config
            );
            List<Byte> data = concatenate(header, values);
            speaker.send(data);
        }

        public void sendDistance(int channel, int config, float distance) {
            List<Byte> header = createCommand((byte)0x0b, 7);
            List<Byte> values = Arrays.asList(
                (byte)(channel+128),
                (byte)config,
                (byte)0
            );
            List<Byte> data = concatenate(header, values);
            data.addAll(com.google.common.primitives.Bytes.asList(ByteBuffer.allocate(4).putFloat(distance).array()));
            speaker.send(data);
        }
    }

    public class Header {
        public final byte type;
        Header(int type) {
            this.type = (byte)type;
        }
    }
}
