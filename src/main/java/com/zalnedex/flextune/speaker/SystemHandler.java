/*
 * Decodes type 0 system replies into SystemState: firmware build and version, product id, hardware
 * revision, color, source, power, charging, battery and off-delay time, and sends three system
 * queries. handleMessage switches on byte 3 and reads fields from byte 5 on; SystemCommands goes
 * through the connection set by attach.
 */
package com.zalnedex.flextune.speaker;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.List;

public class SystemHandler extends CommandHandler {
    public SystemCommands commands = new SystemCommands();
    public SystemState state = new SystemState();

    @Override
    public byte type() {
        return 0x00;
    }

    public void handleMessage(List<Byte> packet)
    {
        byte cmd = new Opcode(packet.get(3)).code;
        float i;
        switch(cmd) {
            case 0x0B: // 11
                String build = String.format( "%s.%d.%d.%d",
                    String.format( "%d", ByteBuffer.wrap( Bytes.toArray( packet.subList(5,7) ) ).getShort() ),
                    packet.get(7),
                    packet.get(8),
                    packet.get(9)
                );
                state.setFirmwareBuild( build );
                break;

            case 0x08: // 8
                // Big-endian short in bytes 5 and 6, widened to int when stored; ids above 0x7FFF
                // come back negative.
                short productId = ByteBuffer.wrap( Bytes.toArray( packet.subList(5,7) ) ).getShort();
                state.setProductId( productId );
                break;

            case 0x0D: // 13
                String hardware = String.format( "%d.%d.%d",
                        packet.get(5), // D00
                        packet.get(6), // D01
                        packet.get(7) // D02
                );
                state.setHardwareRev( hardware );
                break;

            case 0x0F: // 15
                // Bytes 5 to 7 join with dots, so 1, 4, 2 gives "1.4.2".
                state.setFirmwareVersion(String.format("%d.%d.%d", packet.get(5), packet.get(6), packet.get(7)));
                break;

            case 0x14: // 20
                state.setSystemColor(packet.get(5));
                break;

            case 0x19: // 25
                state.setActiveSource(packet.get(5));
                break;

            case 0x23: // 35
                state.setPowerStatus(packet.get(5));
                break;

            case 0x25: // 37
                // Only byte 5 equal to 1 means charging; any other value stores false.
                state.setChargeStatus( packet.get(5) == (byte)0x01 );
                break;

            case 0x27: // 39
                state.setBatteryLevel( packet.get(5) );
                break;

            case 0x30: // 48
                // Bytes 5 to 8 are a big-endian float.
                i = ByteBuffer.wrap( Bytes.toArray( packet.subList(5,9) ) ).getFloat();
                state.setOffDelayTime(i);
                break;
        }
    }

    public static class Opcode {
        public final byte code;

        Opcode(int code) {
            this.code = (byte)code;
        }
    }

    public class SystemCommands {
        /**
         * Each request is a query with an empty payload: sendQuery(0, 10) goes out as FF 55 00 0A
         * 01 F4, since send raises the length to 1 and appends the inverted low byte of 00+0A+01.
         */
        public void requestFirmwareBuild() {
            speaker.sendQuery((byte) 0, (byte) 10);
        }

        public void requestFirmwareVersion() {
            speaker.sendQuery((byte) 0, (byte) 14);
        }

        public void requestProductId() {
            speaker.sendQuery((byte) 0, (byte) 7);
        }
    }

    /**
     * Values sit under fixed keys; getters return "N/A" for unreported strings and 0 for an
     * unreported product id.
     */
    public class SystemState {
        private final Hashtable<String, Object> values = new Hashtable<>();

        public String getFirmwareBuild() {
            return (String)values.getOrDefault( "Firmware Build", "N/A" );
        }

        public String getFirmwareVersion() {
            return (String)values.getOrDefault( "Firmware Version", "N/A" );
        }

        public int getProductId() {
            return (int)values.getOrDefault("productId", 0);
        }

        void setActiveSource(int source) {
            values.put( "Active Source", source );
        }

        void setBatteryLevel(int level) {
            values.put( "Battery Level", level );
        }

        void setChargeStatus(boolean status) {
            values.put( "Charge Status", status );
        }

        void setFirmwareBuild(String build) { values.put( "Firmware Build", build ); }

        void setFirmwareVersion(String version) { values.put( "Firmware Version", version ); }

        void setHardwareRev(String build) { values.put( "Hardware Rev", build ); }

        void setOffDelayTime(float time) {
            values.put( "Off Delay Time", time );
        }

        void setPowerStatus(int status) {
            values.put( "Power Status", status );
        }

        void setProductId(int id) {
            values.put("productId", id);
        }

        void setSystemColor(int color) {
            values.put( "System Color", color );
        }
    }
}
