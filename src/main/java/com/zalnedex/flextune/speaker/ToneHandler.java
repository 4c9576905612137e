/*
 * Decodes type 1 tone replies into ToneState (per-channel gains, bass and treble levels, mute
 * status) and sends gain request and set commands. Gains are keyed by channel and gain type, with
 * the channel carried as channel + 128 in one byte, the same scheme EqHandler uses.
 */
package com.zalnedex.flextune.speaker;

import android.util.Log;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class ToneHandler extends CommandHandler {
    private static final String TAG = ToneHandler.class.getSimpleName();

    public ToneCommands commands = new ToneCommands();
    public ToneState state = new ToneState();

    @Override
    public byte type() {
        return 0x01;
    }

    public void handleMessage(List<Byte> packet) {

        byte cmd = new Opcode(packet.get(3)).code;

        float i;
        switch (cmd) {
            case 0x1E: // 30
                // Byte 5 is the channel, byte 6 the gain type and bytes 7 to 10 a big-endian
                // float.
                i = ByteBuffer.wrap( Bytes.toArray( packet.subList(7,11) ) ).getFloat();

                state.setGain(packet.get(5), packet.get(6), i );
                break;

            case 0x30: // 48
                // Bass and treble arrive as a float in bytes 5 to 8, with no channel.
                i = ByteBuffer.wrap( Bytes.toArray( packet.subList(5,9) ) ).getFloat();

                state.setBassLevel(i);
                break;

            case 0x33: // 51
                i = ByteBuffer.wrap( Bytes.toArray( packet.subList(5,9) ) ).getFloat();

                state.setTrebleLevel(i);
                break;

            case 0x04: // 4
                // Mute is true only when byte 5 is 1.
                state.setMuteStatus( packet.get(5) == (byte)0x01 );
                break;
        }
    }

    public static class Opcode
    {
        public final byte code;

        Opcode(int code) {
            this.code = (byte)code;
        }
    }

    public class ToneCommands {

        public void requestGain(int channel, int slider) {
            // Opcode 29 with length 2 asks for one gain; channel 0 goes out as 0x80.
            List<Byte> command = createCommand((byte)29, 2);
            List<Byte> value = Arrays.asList(
                    (byte)(channel + 128),
                    (byte)slider
            );
            command = concatenate(command, value);

            speaker.send(command);
        }

        public void sendGain(int channel, int slider, float gain) {
            // Length 6 covers channel, gain type and four float bytes; a gain of -2.0 appends C0
            // 00 00 00.
            List<Byte> command = createCommand((byte)28, 6);
            List<Byte> value = Arrays.asList(
                    (byte)(channel + 128),
                    (byte)slider
            );
            command = concatenate(command, value);
            command.addAll( Bytes.asList( ByteBuffer.allocate(4).putFloat( gain ).array() ) );

            speaker.send(command);
        }
    }

    public class ToneState {
        private final Hashtable<String, Object> values = new Hashtable<>();

        public float getGain(int channel, int slider) {
            // Converts to the signed wire byte, so getGain(0, t) reads the key setGain stored for
            // byte 0x80 (-128); unreported gains read as 0.
            return (float)values.getOrDefault( String.format("channel:%d gainType:%d", (byte)(channel + 128), (byte)slider ), 0f );
        }

        void setBassLevel(float level) {
            values.put( "Bass Level", level );
        }

        public void setGain(int channel, int slider, float gain) {
            Log.v( TAG, "channel: " + channel + " gainType: " + slider + " gain: " + gain );

            values.put( String.format("channel:%d gainType:%d", channel, slider ), gain );
        }

        void setMuteStatus(boolean mute) {
            values.put( "Mute Status", mute );
        }

        void setTrebleLevel(float level) {
            values.put( "Treble Level", level );
        }
    }
}
