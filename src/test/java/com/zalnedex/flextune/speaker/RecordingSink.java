package com.zalnedex.flextune.speaker;

import com.google.common.primitives.Bytes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A sink that keeps every packet a connection sends, or refuses them while accepting is false,
 * and counts the packets it is handed.
 */
public class RecordingSink implements MessageSink {
    public final List<byte[]> sent = new CopyOnWriteArrayList<>();
    public boolean accepting = true;
    public int packets;

    @Override
    public Boolean trySend(List<Byte> bytes) {
        if (accepting) {
            sent.add(Bytes.toArray(bytes));
        }
        return accepting;
    }

    @Override
    public void onByteSetting(Byte type, Byte cmd, Byte setting) {
    }

    @Override
    public void onByteValue(Byte type, Byte cmd, Byte value) {
    }

    @Override
    public void onPacket(Byte type, Byte cmd, List<Byte> args) {
        packets++;
    }
}
