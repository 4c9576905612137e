/*
 * Decodes type 2 speaker messages into a key-value BluetoothState and sends the Bluetooth firmware
 * version query. SpeakerConnection routes each packet whose byte 2 is 2 to handleMessage, which
 * switches on the opcode in byte 3 and reads payload bytes from index 5 on; CommandSender reaches
 * the speaker through the connection stored by attach.
 */
package com.zalnedex.flextune.speaker;

import android.util.Log;

import java.util.Hashtable;
import java.util.List;

public class BluetoothHandler extends CommandHandler {
    public CommandSender commandSender = new CommandSender();
    public BluetoothState state = new BluetoothState();

    @Override
    public byte type() {
        return 0x02;
    }

    public void handleMessage(List<Byte> packet) {
        byte cmd = new Opcode(packet.get(3)).code;
        switch (cmd) {
            case 0x01:
                // Opcode 1 is an acknowledgement; only status 0 in byte 6 with byte 5 equal to 4
                // records a pairing status, and the value recorded is the pairSpeaker field rather
                // than a packet byte.
                if (packet.get(6) == 0 && packet.get(5) == 4) {
                    state.setPairSpeakerStatus(pairSpeaker);
                }
                break;
            case 0x1D:
                String extra = "";
                if (packet.get(8) != (byte) 0) {
                    extra = String.format(".%d",
                            packet.get(8));
                }
                if (!extra.isEmpty() || packet.get(7) != (byte) 0) {
                    extra = String.format(".%d",
                            packet.get(7)) + extra;
                }

                String fw = String.format("%d.%d%s", packet.get(5), packet.get(6), extra);
                state.setBtFirmwareVersion(fw);
                break;
            // Auto-launch, auto-play and auto-connect are true only when byte 5 is exactly 1; any
            // other value stores false.
            case 0x18: // 24
                state.setAutoLaunch( packet.get(5) == 0x01 );
                break;
            case 0x1b: // 27
                state.setAutoPlay( packet.get(5) == 0x01 );
                break;
            case 0x15: // 21
                state.setAutoConnect( packet.get(5) == 0x01 );
                break;
        }
    }

    /**
     * The Byte from byte 3 unboxes to int and is cast straight back, so code equals the raw signed
     * byte.
     */
    public class Opcode {
        public final byte code;

        Opcode(int code) {
            this.code = (byte)code;
        }
    }

    public class CommandSender {
        public void requestBtFirmwareVersion() {
            // Sends type 2, opcode 28 with an empty payload; throws NullPointerException if attach
            // has not run.
            speaker.sendQuery((byte) 2, (byte) 28);
        }
    }

    public class BluetoothState {
        private Hashtable<String, Object> values = new Hashtable<>();

        public String getBtFirmwareVersion() {
            return (String)values.getOrDefault("Bt Firmware Version", "N/A");
        }

        void setAutoConnect(boolean connect) {
            values.put( "Auto Connect", connect );
        }

        void setAutoLaunch(boolean launch) {
            values.put( "Auto Launch", launch );
        }

        void setAutoPlay(boolean play) {
            values.put( "Auto Play", play);
        }

        void setBtFirmwareVersion(String fw) {
            values.put( "Bt Firmware Version", fw );
        }

        void setPairSpeakerStatus(boolean status) {
            values.put("Pair Speaker Status", status);
            if( status ) {
                Log.i(SpeakerConnection.TAG, "Ready to pair new speaker.");
            } else {
                Log.i(SpeakerConnection.TAG, "Additional speaker pairing cancelled");
            }
        }
    }

    private Boolean pairSpeaker = false;
}
