/*
 * Callbacks SpeakerConnection fires for received packets, split by whether each one is an
 * acknowledgement.
 */
package com.zalnedex.flextune.speaker;

import java.util.List;

public interface PacketListener {
    public void onByteSetting(Byte type, Byte cmd, Byte setting);
    public void onByteValue(Byte type, Byte cmd, Byte value);
    public void onPacket(Byte type, Byte cmd, List<Byte> args);
}
