/*
 * Checks the packets an OessDevice sends through a SpeakerConnection whose sink records each
 * outgoing packet. Attaching must send sixteen start-up requests in a fixed order and then report
 * success to the device listener. Applying a preset must send three writes per band, then one bass
 * write and one distance write. An unknown product id must still produce an OessDevice.
 */
package com.zalnedex.flextune.product;

import static com.zalnedex.flextune.stubs.SpeakerStandIn.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnedex.flextune.speaker.RecordingSink;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * What a product sends through the connection it is attached to.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private final RecordingSink sink = new RecordingSink();
    private final List<byte[]> sent = sink.sent;
    private final SpeakerConnection connection = new SpeakerConnection();

    {
        // JUnit builds a new instance for each test, so every test gets a fresh connection wired
        // to a fresh, empty recording sink.
        connection.setSink(sink);
    }

    /**
     * Polls every 20 ms for up to 10 s until the count is reached, then asserts the exact count,
     * so both missing and extra packets fail.
     */
    private void waitFor(int packets) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (sent.size() < packets && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(packets, sent.size());
    }

    /**
     * Builds an indexed argument of 0x80, the slot number and then the value bytes; slot 3 with a
     * 4-byte float gives 6 bytes.
     */
    private static byte[] slot(int slot, ByteBuffer value) {
        return ByteBuffer.allocate(2 + value.capacity()).put((byte) 0x80).put((byte) slot).put(value.array()).array();
    }

    @Test
    public void attachSendsTheStartUpRequestsInOrder() throws Exception {
        Device device = new OessDevice(RuntimeEnvironment.getApplication());
        boolean[] completed = new boolean[1];
        // The one-element array lets the lambda record the outcome so the test can read it
        // afterwards.
        device.setListener(succeeded -> completed[0] = succeeded);
        device.attach(connection, 0);
        waitFor(16);
        // Bands 0 to 4 each send two requests back to back, so band i's pair sits at indexes 2i
        // and 2i+1; band 2's pair is packets 4 and 5.
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(frame(7, 5, (byte) 0x80, (byte) i), sent.get(2 * i));
            assertArrayEquals(frame(7, 8, (byte) 0x80, (byte) i), sent.get(2 * i + 1));
        }
        // The six remaining start-up requests follow the band pairs at indexes 10 to 15, making
        // sixteen in all.
        assertArrayEquals(frame(7, 11, (byte) 0x80, (byte) 0), sent.get(10));
        assertArrayEquals(frame(1, 29, (byte) 0x80, (byte) 1), sent.get(11));
        assertArrayEquals(frame(8, 12, (byte) 0x80, (byte) 0), sent.get(12));
        assertArrayEquals(frame(2, 28), sent.get(13));
        assertArrayEquals(frame(0, 10), sent.get(14));
        assertArrayEquals(frame(0, 14), sent.get(15));
        // The short pause gives the listener time to be called before the flag is read.
        Thread.sleep(200);
        assertTrue(completed[0]);
    }

    @Test
    public void anUnknownProductIdGetsTheDefaultDevice() {
        // 0x300 matches no specific product here, so createFromId falls back to OessDevice.
        assertTrue(DeviceFactory.createFromId(0x300, RuntimeEnvironment.getApplication()) instanceof OessDevice);
    }

    @Test
    public void applyPresetSendsEachSlotThenBassAndDistance() throws Exception {
        Device device = new OessDevice(RuntimeEnvironment.getApplication());
        device.attach(connection, 0);
        waitFor(16);
        // The start-up packets are cleared so that the indexes below count only the preset's
        // writes.
        sent.clear();
        List<Float> frequencies = Arrays.asList(60f, 250f, 800f, 2500f, 12000f);
        List<Float> gains = Arrays.asList(1f, 2f, 3f, 4f, 5f);
        device.applyPreset(frequencies, gains, 2f, 6f, 12f);
        waitFor(17);
        for (int i = 0; i < 5; i++) {
            // Frequencies go out as 2-byte shorts cut from the float, so 2500f is sent as 2500,
            // while gains and Q are 4-byte floats.
            short frequency = (short) (float) frequencies.get(i);
            // Each band sends frequency, gain and then Q, the shared 2f, so band i's packets start
            // at 3i and the five bands fill indexes 0 to 14.
            assertArrayEquals(frame(7, 7, slot(i, ByteBuffer.allocate(2).putShort(frequency))), sent.get(3 * i));
            assertArrayEquals(frame(7, 4, slot(i, ByteBuffer.allocate(4).putFloat(gains.get(i)))), sent.get(3 * i + 1));
            assertArrayEquals(frame(7, 10, slot(i, ByteBuffer.allocate(4).putFloat(2f))), sent.get(3 * i + 2));
        }
        // Packet 15 carries the bass of 6 in slot 1, and packet 16 the distance of 12 after 0x80
        // and two zero bytes, for seventeen packets in total.
        assertArrayEquals(frame(1, 28, slot(1, ByteBuffer.allocate(4).putFloat(6f))), sent.get(15));
        assertArrayEquals(frame(8, 11, ByteBuffer.allocate(7).put((byte) 0x80).put((byte) 0).put((byte) 0).putFloat(12f).array()),
                sent.get(16));
    }
}
