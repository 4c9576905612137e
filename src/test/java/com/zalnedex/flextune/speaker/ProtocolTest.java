/*
 * Drives a SpeakerConnection through its per-area handlers with a recording sink in place of a
 * link. Outgoing packets are compared byte for byte. Packets the sink refuses are checked to be
 * queued and later sent in request order. Hand-built replies are fed to onReceive and each must
 * land in the state of the handler it belongs to.
 */
package com.zalnedex.flextune.speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.common.primitives.Bytes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The byte protocol: what each handler sends through SpeakerConnection's sink, and where each
 * kind of reply lands.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final RecordingSink sink = new RecordingSink();
    private final List<byte[]> sent = sink.sent;
    private final SpeakerConnection connection = new SpeakerConnection();

    {
        connection.setSink(sink);
    }

    /**
     * Narrows each int to a byte so tests can write values such as 0xFF without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Builds a reply the way commands leave: FF 55, type, opcode, a length of the argument count
     * plus one, the arguments, then a 0 byte in the checksum position.
     */
    private void receive(int type, int opcode, byte[] args) {
        List<Byte> packet = new ArrayList<>(Bytes.asList(bytes(0xFF, 0x55, type, opcode, args.length + 1)));
        packet.addAll(Bytes.asList(args));
        packet.add((byte) 0);
        connection.onReceive(packet);
    }

    /**
     * Same indexed layout as outgoing arguments: 0x80, the slot, then the value bytes.
     */
    private static byte[] indexed(int slot, ByteBuffer value) {
        return ByteBuffer.allocate(2 + value.capacity()).put((byte) 0x80).put((byte) slot).put(value.array()).array();
    }

    @Test
    public void commandsLeaveAsHeaderLengthArgsAndChecksum() {
        connection.systemHandler.commands.requestProductId();
        connection.eqHandler.commands.sendGain(0, 2, 1.5f);
        connection.otherHandler.sender.sendDistance(0, 0, 7.5f);
        connection.deviceHandler.commands.setActiveDevice(1);
        // Only the checksum byte follows, so the length is 1. The checksum is the bitwise NOT of
        // the low byte of the sum from type onward: 00+07+01 = 0x08 gives 0xF7.
        assertArrayEquals(bytes(0xFF, 0x55, 0x00, 0x07, 0x01, 0xF7), sent.get(0));
        // The gain 1.5f is the IEEE float 3F C0 00 00 after 0x80 and band 2, making six argument
        // bytes and a length of 7. The sum 0x193 has low byte 0x93, whose NOT is 0x6C.
        assertArrayEquals(bytes(0xFF, 0x55, 0x07, 0x04, 0x07, 0x80, 0x02, 0x3F, 0xC0, 0x00, 0x00, 0x6C), sent.get(1));
        // The distance 7.5f is 40 F0 00 00 after 0x80 and two zero bytes, so the length is 8 and
        // the checksum is NOT 0xCB, which is 0x34.
        assertArrayEquals(bytes(0xFF, 0x55, 0x08, 0x0B, 0x08, 0x80, 0x00, 0x00, 0x40, 0xF0, 0x00, 0x00, 0x34), sent.get(2));
        assertArrayEquals(bytes(0xFF, 0x55, 0x06, 0x0B, 0x02, 0x01, 0xEB), sent.get(3));
    }

    @Test
    public void packetsRefusedByTheSinkWaitInOrder() {
        // While the sink returns false, both requests must be kept rather than dropped.
        sink.accepting = false;
        connection.toneHandler.commands.requestGain(0, 1);
        connection.btHandler.commandSender.requestBtFirmwareVersion();
        sink.accepting = true;
        // Once accepting again, two sendNextPending calls flush the queue in request order: the
        // tone request, opcode 29, before the Bluetooth one, opcode 28.
        connection.sendNextPending();
        connection.sendNextPending();
        assertEquals(2, sent.size());
        assertEquals(29, sent.get(0)[3]);
        assertEquals(28, sent.get(1)[3]);
    }

    @Test
    public void repliesLandInTheirHandlersState() {
        // Two product id bytes 02 00 read back as 0x200, most significant byte first.
        receive(0, 8, bytes(0x02, 0x00));
        // The five bytes 00 01 04 02 00 read back as the build string 1.4.2.0.
        receive(0, 11, bytes(0x00, 0x01, 4, 2, 0));
        receive(0, 15, bytes(1, 2, 0));
        receive(1, 30, indexed(1, ByteBuffer.allocate(4).putFloat(7f)));
        receive(2, 29, bytes(3, 1, 5, 0));
        receive(7, 6, indexed(3, ByteBuffer.allocate(4).putFloat(-4.5f)));
        receive(7, 9, indexed(3, ByteBuffer.allocate(2).putShort((short) 2800)));
        receive(7, 12, indexed(0, ByteBuffer.allocate(4).putFloat(2f)));
        receive(6, 10, bytes(2));
        // An FM preset reply is a slot byte followed by a 4-byte float, so slot 2 holds 101.1.
        receive(3, 10, ByteBuffer.allocate(5).put((byte) 2).putFloat(101.1f).array());
        receive(8, 13, ByteBuffer.allocate(7).put((byte) 0x80).put((byte) 0).put((byte) 0).putFloat(12f).array());
        // FM acknowledgements with nothing asked leave the FM state as it is.
        receive(3, 1, bytes(8, 0));
        // The two FM acknowledgements are not passed to the sink's onPacket, which is why the
        // thirteen replies count as eleven packets.
        receive(3, 1, bytes(2, 0));

        assertEquals(0x200, connection.systemHandler.state.getProductId());
        assertEquals("1.4.2.0", connection.systemHandler.state.getFirmwareBuild());
        assertEquals("1.2.0", connection.systemHandler.state.getFirmwareVersion());
        assertEquals(7f, connection.toneHandler.state.getGain(0, 1), 0f);
        assertEquals("3.1.5", connection.btHandler.state.getBtFirmwareVersion());
        assertEquals(-4.5f, connection.eqHandler.state.getGain(0, 3), 0f);
        assertEquals(2800, connection.eqHandler.state.getCenterFrequency(0, 3));
        assertEquals(2f, connection.eqHandler.state.getParametricQ(0, 0), 0f);
        assertEquals(2, connection.deviceHandler.state.getConnectedDeviceCount());
        assertEquals(101.1f, connection.fmHandler.state.getFmPreset(2), 0.001f);
        assertEquals(12f, connection.otherHandler.values.get(0, 0), 0f);
        // The sink, a listener too, is handed each reply once.
        assertEquals(11, sink.packets);
    }
}
