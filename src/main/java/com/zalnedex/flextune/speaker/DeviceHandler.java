/*
 * Tracks the connected device count and active device index reported in type 6 messages, and
 * selects the active device. attach sets the count to -1, which stays until opcode 0x0A replaces
 * it from byte 5; opcode 0x0D stores the index from byte 5.
 */
package com.zalnedex.flextune.speaker;

import java.util.Hashtable;
import java.util.List;

public class DeviceHandler extends CommandHandler {
    public DeviceCommands commands = new DeviceCommands();
    public DeviceState state = new DeviceState();

    @Override
    public byte type() {
        return 0x06;
    }

    @Override
    public void attach(SpeakerConnection speaker) {
        super.attach(speaker);
        state.setConnectedDeviceCount(-1);

    }

    public void handleMessage(List<Byte> packet) {
        byte cmd = new Opcode(packet.get(3)).code;

        switch(cmd) {
            case 0x0A: // 10
                state.setConnectedDeviceCount(packet.get(5));
                break;
            case 0x0D: // 13
                state.setActiveDeviceIndex(packet.get(5));
                break;
        }
    }

    public class Opcode {
        public final byte code;

        Opcode(int code) {
            this.code = (byte)code;
        }
    }
    public class DeviceCommands {
        /**
         * Example: index 2 builds FF 55 06 0B 01 02; send raises the length to 02 and appends
         * 0xEA, the inverted low byte of 06+0B+02+02. Only the low 8 bits of the index are sent.
         */
        public void setActiveDevice(int index) {
            List<Byte> command = createCommand((byte)11, 1);
            command.add((byte)index);
            speaker.send(command);
        }
    }

    public class DeviceState {
        private Hashtable<String, Object> values = new Hashtable<>();

        /**
         * Reads 0 before attach, then -1 until a count is reported.
         */
        public int getConnectedDeviceCount() {
            return (int)values.getOrDefault( "Connected Device Count", 0 );
        }

        void setActiveDeviceIndex(int index) {
            values.put( "Active Device Index", index );
        }

        void setConnectedDeviceCount(int count) {
            values.put( "Connected Device Count", count );
        }
    }
}
