package com.tellelor.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in game server: the zone of one game (id = the game's code), with two rooms.
 */
class Zone {
    final String code;
    final List<Room> rooms = new ArrayList<>();

    Zone(String code) {
        this.code = code;
        for (int i = 1; i <= 2; i++)
            rooms.add(new Room((byte) i, "Room " + i));
    }
}
