/*
 * A packet listener that can also attempt to send raw bytes and report success.
 */
package com.zalnedex.flextune.speaker;

import java.util.List;

public interface MessageSink extends PacketListener {
    Boolean trySend(List<Byte> bytes);
}
