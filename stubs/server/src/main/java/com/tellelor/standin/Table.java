package com.tellelor.standin;

/**
 * Stand-in game server: a table of a room (id = a short).
 */
class Table {
    final short id;
    final String name;

    Table(short id, String name) {
        this.id = id;
        this.name = name;
    }
}
