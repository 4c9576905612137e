/*
 * Records FM tuner state from type 3 messages: current station, stored presets, active preset and
 * region. Byte 5 is read up front and serves as the preset index, the acknowledged command or the
 * region depending on the opcode. Status 0 acknowledgements apply values from the front of two
 * private queues, intQueue for preset indexes and floatQueue for stations, so state changes only
 * when a queued value is present.
 */
package com.zalnedex.flextune.speaker;

import com.zalnedex.flextune.Util;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FmHandler extends CommandHandler {
    public FmCommands commands = new FmCommands();
    public FmState state = new FmState();

    @Override
    public byte type() { return 0x03; }

    public void handleMessage(List<Byte> packet) {
        byte opcode = new Opcode(packet.get(3)).code;
        // Read before the switch, so every packet reaching this handler needs at least six bytes.
        byte channel = packet.get(5);
        switch(opcode) {
            case 4:
                // Bytes 5 to 8 are a big-endian float; 42 BB 66 66 decodes to about 93.7.
                float station = ByteBuffer.wrap( Bytes.toArray( packet.subList(5,9) ) ).getFloat();
                state.setFmStation( station );
                break;
            case 0xd: // 13
                // Selecting a preset also copies that preset's stored station, or 93.7 if none is
                // stored, into the current station.
                state.setActivePreset(channel);
                break;
            case 0x0a: // 10
                // Byte 5 is the preset index and bytes 6 to 9 its float station.
                float preset = ByteBuffer.wrap( Bytes.toArray( packet.subList(6,10) ) ).getFloat();
                state.setFmPreset( channel, preset );
                break;
            case 0x01: // 1
                // Status 0 acknowledgements take the oldest queued request values, and byte 5
                // names the acknowledged command. Each case skips when its queue is empty.
                if( packet.get(6) == 0 ) { // acknowledge
                    switch( channel ) {
                        case 0x08:
                            // A preset acknowledgement consumes one entry from both queues at
                            // once, while station and preset-select acknowledgements draw on the
                            // same queues, so entries must line up with the order acknowledgements
                            // arrive.
                            if( intQueue.isEmpty() || floatQueue.isEmpty() ) break;
                            state.setFmPreset(intQueue.get(0), floatQueue.get(0));
                            intQueue.remove(0);
                            floatQueue.remove(0);
                            break;
                        case 0x02:
                            if( floatQueue.isEmpty() ) break;
                            state.setFmStation( floatQueue.get(0) );
                            floatQueue.remove(0);
                            break;
                        case 0x0b:
                            if( intQueue.size() > 0 ) {
                                state.setActivePreset(intQueue.get(0));
                                intQueue.remove(0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 0x10: // 16 // fm region indicator
                state.setFmRegion( channel );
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

    public class FmCommands {
    }

    public class FmState {
        private final Hashtable<String, Object> values = new Hashtable<>();

        public float getFmPreset(int channel ) {
            // Looks up the preset's station, defaulting to 93.7, and passes it through
            // Util.roundTo with 1.
            return Util.roundTo( (Float)values.getOrDefault( String.format("FM Preset %d", channel ), 93.7f ), 1 );
        }

        public void setActivePreset( int channel ) {
            values.put( "Active FM Preset", channel );
            setFmStation( getFmPreset( channel ) );
        }

        public void setFmPreset( int channel, float station ) {
            values.put( String.format("FM Preset %d", channel), station );
        }

        public void setFmRegion( int region ) {
            values.put( "FM Region", region );
        }

        public void setFmStation( float station ) {
            values.put( "FM Station", station );
        }
    }

    private ArrayList< Integer > intQueue = new ArrayList<>();
    private ArrayList< Float > floatQueue = new ArrayList<>();
}
