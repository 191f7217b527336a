/*
 * Mutable state holding a byte id, code and mode plus the commands it offers; toString joins id
 * and code, so id 3 with code "A" gives "3-A".
 */
package com.tellelor.game.core;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class State {
    public byte id;
    public String code;
    public byte mode;

    public List<StateCommand> commands = new LinkedList<>();

    /**
     * Not initialized here, so it stays null until assigned.
     */
    public Map<Byte, List<StateCommand>> commandsByPosition;

    public State(byte id, String code, byte mode) {
        this.id = id;
        this.code = code;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return id + "-" + code;
    }
}
