package com.zalnedex.flextune.speaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class SpeakerConnection extends HandlerSet {
    public static final String TAG = SpeakerConnection.class.getSimpleName();

    /**
     * Sums the signed bytes from index 2 on, then keeps the low byte of the complement. Example:
     * FF 55 00 0A 01 sums to 11, giving 0xF4. It must run before the checksum byte is appended.
     */
    static byte checksum(List<Byte> packet) {
        int checksum = 0;
        // Exclude start and checksum bytes from checksum calculation
        for (int i = 2; i < packet.size(); ++i) {
            checksum += packet.get(i);
        }

        // flip bits
        checksum = (~checksum) & 0xFF;
        return (byte) checksum;
    }

    private MessageSink sink;
    private List<Byte> lastPacket = new ArrayList<>();

    private List<List<Byte>> pendingPackets = new ArrayList<>();

    private List<PacketListener> listeners = new ArrayList<>();

    public SpeakerConnection() {
        systemHandler.attach(this);
        toneHandler.attach(this);
        btHandler.attach(this);
        eqHandler.attach(this);
        fmHandler.attach(this);
        deviceHandler.attach(this);
        otherHandler.attach(this);
    }

    public void addListener(PacketListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Every incoming packet resets the response timer. A non-empty packet needs at least 4 bytes,
     * and 7 when its command is 1.
     */
    public void onReceive(List<Byte> packet) {
        responseTimer.cancelAndReset();
        if (packet.size() <= 0) return;

        switch(packet.get(2)) {
            case 0: // System
                systemHandler.handleMessage(packet);
                break;
            case 1: // Tone
                toneHandler.handleMessage(packet);
                break;
            case 2: // BT
                btHandler.handleMessage(packet);
                break;
            case 6: // Device
                deviceHandler.handleMessage(packet);
                break;
            case 3: // FM
                fmHandler.handleMessage(packet);
                break;
            case 8:
                otherHandler.onPacket(packet);
                break;
            // EQ packets go to both the EQ handler and otherHandler.
            case 7: // EQ
                eqHandler.handleMessage(packet);
                otherHandler.onPacket(packet);
                break;
            default:
        }


        byte src = packet.get(2), cmd = packet.get(3);
        // Command 1 is an acknowledgement. If byte 6 is zero, byte 5 is reported as a setting;
        // otherwise byte 6 is reported as a value. The sink hears it as one of the listeners.
        if (cmd != 1) {
            if (sink != null) sink.onPacket(src, cmd, packet); // internal dispatch first.
            for (PacketListener listener : listeners) {
                // The sink is a listener too, and has had the packet already.
                if (listener != sink) listener.onPacket(src, cmd, packet);
            }
        } else {
            byte setting = packet.get(5);
            byte value = packet.get(6);
            for (PacketListener listener : listeners) {
                if (value == 0) {
                    listener.onByteSetting(src, cmd, setting);
                } else {
                    listener.onByteValue(src, cmd, value);
                }
            }
        }
    }

    public void removeListener(PacketListener listener) {
        listeners.remove(listener);
    }

    /**
     * This changes the caller's list: the length byte is raised by one and the checksum is
     * appended. After send, byte 4 equals the argument count plus one. Returns true whenever a
     * sink is set, whether the packet was sent or queued.
     */
    boolean send(List<Byte> packet) {
        // 4 byte is command length
        byte setting = packet.get(4);
        setting++;
        packet.set(4, setting);

        packet.add(checksum(packet));

        if (sink != null) { // Sink represents connection/communication

            busy = false;
            // Sends at once only when the queue is empty, so queued packets keep their order.
            if (pendingPackets.isEmpty() && sink.trySend(packet)) { // Try to get data out the door... If no one is talking.
                if (!responseTimer.expired && !busy) {
                    responseTimer.expire(); // start on first packet
                    lastPacket = new ArrayList<>(packet);
                }
            } else {
                // Queues a copy, so later changes to the caller's list don't reach the queue.
                pendingPackets.add( new ArrayList<>(packet)); // copy
                if (!responseTimer.expired) {
                    sendNextPending();
                }
            }
        }

        return sink != null;
    }

    private boolean busy = false;
    private ResponseTimer responseTimer = new ResponseTimer(750);

    /**
     * Sends only the head of the queue and removes it only after trySend succeeds. A failed head
     * is retried on the next call.
     */
    public void sendNextPending() {
        if (pendingPackets.size() > 0) {
            busy = false;
            if (sink.trySend(pendingPackets.get(0))) {
                responseTimer.expire();
                lastPacket = pendingPackets.get(0);
                pendingPackets.remove(0);
            }
        }
    }

    /**
     * Used as a flag: expire() sets it, and each received packet clears it through
     * cancelAndReset().
     */
    private class ResponseTimer extends Timer {
        public long timeoutMillis;
        public boolean expired = false;

        public ResponseTimer(long timeoutMillis) {
            // A daemon thread, so a connection that never receives a packet keeps no thread alive.
            super(true);
            this.timeoutMillis = timeoutMillis;
        }

        public void expire() {
            expired = true;
        }

        public void cancelAndReset() {
            super.cancel();
            expired = false;
        }
    }

    /**
     * Builds a zero-length query with no arguments; send() sets its length to 1.
     */
    public void sendQuery(byte type, byte command) {
        List<Byte> packet = new ArrayList<Byte>(
            Arrays.asList(new Byte[] {
                (byte)0xFF, (byte)0x55, type, command, (byte)0
            })
        );
        send(packet);
    }

    /**
     * The old sink stops being a listener, so only the current sink gets listener callbacks.
     */
    public void setSink(MessageSink sink) {
        if (this.sink != null) {
            removeListener(this.sink);
        }
        addListener(sink);
        this.sink = sink;
    }
}
