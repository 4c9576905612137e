/*
 * Keeps equalizer gain, parametric Q and center frequency per channel and slider from type 7
 * replies, and builds the matching request and set commands. Outgoing commands encode the channel
 * as channel + 128 in one byte and the slider as one byte; replies carry those bytes at positions
 * 5 and 6, and EqState keys every value by their signed byte values, so a getter called with the
 * caller's channel finds what handleMessage stored. Multi-byte values travel big-endian, the
 * ByteBuffer default.
 */
package com.zalnedex.flextune.speaker;

import android.util.Log;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class EqHandler extends CommandHandler {
    private static final String TAG = EqHandler.class.getSimpleName();

    public EqCommands commands = new EqCommands();
    public EqState state = new EqState();

    @Override
    public byte type() {
        return 0x07;
    }

    public void handleMessage(List<Byte> packet) {
        byte cmd = new Opcode(packet.get(3)).code;

        switch (cmd) {
            case 0x06: // 6

                // Bytes 7 to 10 are an IEEE float, so 40 40 00 00 decodes to 3.0; the packet needs
                // at least 11 bytes or subList throws.
                float gain = ByteBuffer.wrap( Bytes.toArray( packet.subList( 7, 11 ) ) ).getFloat();
                state.setGain(packet.get(5), packet.get(6), gain);
                break;

            case 0x0C: // 12
                float q = ByteBuffer.wrap( Bytes.toArray( packet.subList( 7, 11 ) ) ).getFloat();
                state.setParametricQ(packet.get(5), packet.get(6), q ); // (channel and slider)
                Log.v( TAG, q + "" );
                break;

            case 0x09: // 9
                // Only bytes 7 and 8 are read; 02 BC gives 700, and values above 32767 come out
                // negative as a short.
                short frequency = ByteBuffer.wrap( Bytes.toArray( packet.subList( 7, 9 ) ) ).getShort();
                state.setCenterFrequency(packet.get(5), packet.get(6), frequency );
                break;
        }

    }

    public class Opcode {
        public final byte code;

        Opcode(int code) {
            this.code = (byte)code;
        }
    }

    public class EqCommands {

        /**
         * Requests carry only channel and slider, hence length 2; channel 0 goes out as 0x80 and
         * channel 1 as 0x81.
         */
        public void requestCenterFrequency(int channel, int slider) {
            List<Byte> command = createCommand((byte) 8, 2);
            List<Byte> value = Arrays.asList(
                    (byte) (channel + 128),
                    (byte) slider
            );
            command = concatenate(command, value);

            speaker.send(command);
        }

        public void requestGain(int channel, int slider) {
            List<Byte> command = createCommand((byte) 5, 2);
            List<Byte> value = Arrays.asList(
                    (byte) (channel + 128),
                    (byte) slider
            );
            command = concatenate(command, value);

            speaker.send(command);
        }

        public void requestParametricQ(int channel, int slider) {
            List<Byte> command = createCommand((byte) 11, 2);
            List<Byte> value = Arrays.asList(
                    (byte) (channel + 128),
                    (byte) slider
            );
            command = concatenate(command, value);

            speaker.send(command);
        }

        /**
         * Length 4 covers channel, slider and a big-endian short, so sendCenterFrequency(0, 2,
         * 700) appends 80 02 02 BC after the header.
         */
        public void sendCenterFrequency(int channel, int slider, short frequency) {
            List<Byte> command = createCommand((byte) 7, 4);
            List<Byte> args = Arrays.asList((byte) (channel + 128), (byte) slider);
            command = concatenate(command, args);

            command.addAll( Bytes.asList(ByteBuffer.allocate(2).putShort( frequency ).array()) );
            speaker.send(command);
        }

        /**
         * Length 6 covers channel, slider and four float bytes; a gain of 3.0 appends 40 40 00 00.
         */
        public void sendGain(int channel, int slider, float gain) {
            List<Byte> command = createCommand((byte) 4, 6);
            List<Byte> args = Arrays.asList((byte) (channel + 128), (byte) slider);
            command = concatenate(command, args);

            command.addAll( Bytes.asList(ByteBuffer.allocate(4).putFloat( gain ).array()) );
            speaker.send(command);
        }

        public void sendParametricQ(int channel, int slider, float q) {
            List<Byte> command = createCommand((byte) 10, 6);
            List<Byte> args = Arrays.asList((byte) (channel + 128), (byte) slider);
            command = concatenate(command, args);

            command.addAll( Bytes.asList(ByteBuffer.allocate(4).putFloat( q ).array()) );
            speaker.send(command);
        }
    }

    /**
     * Keys use the signed wire bytes, so channel 0 is stored and looked up as -128; getters
     * convert from the caller's channel, while setters expect the byte already converted as it
     * arrives in a packet.
     */
    public class EqState {
        private Hashtable<String, Object> values = new Hashtable<>();

        /**
         * With no stored reply the frequency falls back per slider: slider 2 gives 700, and any
         * slider outside 0 to 4 gives 0.
         */
        public short getCenterFrequency(int channel, int slider) {
            int sliderDefault;
            switch( slider ) {
                case 0: // 50Hz
                    sliderDefault = 50;
                    break;
                case 1: // 200Hz
                    sliderDefault = 200;
                    break;
                case 2: // 700Hz
                    sliderDefault = 700;
                    break;
                case 3: // 3kHz
                    sliderDefault = 3000;
                    break;
                case 4: // 7kHz
                    sliderDefault = 7000;
                    break;
                default:
                    sliderDefault = 0;
                    break;
            }

            return (short)values.getOrDefault( String.format("centerfrequency channel:%d slider:%d", (byte)(channel + 128), (byte)slider ), (short)sliderDefault );
        }

        public float getGain(int channel, int slider) {
            return (float)values.getOrDefault( String.format("gain channel:%d slider:%d", (byte)(channel + 128), (byte)slider), 0.0f );
        }

        public float getParametricQ(int channel, int slider) {
            return (float)values.getOrDefault( String.format("parametricQ channel:%d slider:%d", (byte)(channel + 128), (byte)slider ), 1.5f );
        }

        public void setCenterFrequency(int channel, int slider, short freq) {
            values.put( String.format("centerfrequency channel:%d slider:%d", channel, slider ), freq );
        }

        public void setGain(int channel, int slider, float gain) {
            values.put( String.format("gain channel:%d slider:%d", channel, slider ), gain );
        }
        public void setParametricQ(int channel, int slider, float q) {
            values.put( String.format("parametricQ channel:%d slider:%d", channel, slider ), q );
        }
    }
}
