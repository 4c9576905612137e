/*
 * Base for the per-type handlers: each supplies its message type byte, builds command headers with
 * it, and sends through the connection that attach stores.
 */
package com.zalnedex.flextune.speaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for speaker typed commands and state.
 */
public abstract class CommandHandler {
    protected SpeakerConnection speaker;

    /**
     * Header is 0xFF 0x55, type, opcode, payload length; callers append the payload, and send
     * later raises the length byte by one and appends a checksum.
     */
    protected final List<Byte> createCommand(byte opcode, int length) {
        return new ArrayList<Byte>(
            Arrays.asList(new Byte[] {
                (byte)0xFF, (byte)0x55, type(), opcode, (byte)length
            })
        );
    }

    protected abstract byte type();

    public void attach( SpeakerConnection speaker ) {
        this.speaker = speaker;
    }

    /**
     * Returns a new list and leaves both inputs unchanged.
     */
    protected List<Byte> concatenate(List<Byte> leftList, List<Byte> rightList) {
        List<Byte> combinedList = new ArrayList<Byte>();
        combinedList.addAll(leftList);
        combinedList.addAll(rightList);
        return combinedList;
    }

}
