package com.tellelor.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in game server: a room of a zone (id = a byte), with four tables.
 */
class Room {
    final byte id;
    final String name;
    final List<Table> tables = new ArrayList<>();

    Room(byte id, String name) {
        this.id = id;
        this.name = name;
        for (int i = 1; i <= 4; i++)
            tables.add(new Table((short) i, "Table " + i));
    }
}
