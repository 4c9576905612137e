/*
 * Creates one final handler per message type plus a Protocol as otherHandler; SpeakerConnection
 * extends this, attaches each handler to itself and routes received packets to them by byte 2.
 */
package com.zalnedex.flextune.speaker;

/**
 * Container holding handlers per type.
 */
public abstract class HandlerSet {
    public final SystemHandler systemHandler = new SystemHandler();
    public final ToneHandler toneHandler = new ToneHandler();
    public final BluetoothHandler btHandler = new BluetoothHandler();
    public final EqHandler eqHandler = new EqHandler();
    public final FmHandler fmHandler = new FmHandler();
    public final DeviceHandler deviceHandler = new DeviceHandler();
    public final Protocol otherHandler = new Protocol();
}
