package com.tellelor.standin;

import java.io.IOException;

/**
 * Stand-in game server: what one game adds to the shared table flow of PlaceCommands: its seats,
 * its state machine and its board data. A game's commands put one in PlaceCommands.GAMES under
 * the zone code; a zone without one gets PlaceCommands.PLAIN (no board data).
 */
interface Game {
    byte WAIT_START = 2;
    byte PLAY = 3;

    default int seats(Table t) {
        return 2;
    }

    /**
     * GET_TABLE_DATA_EX's states and begin state: waitStart (no command) and play, with SURRENDER.
     * The client adds state 1, viewTable, itself.
     */
    default void writeStates(OutMessage m) throws IOException {
        m.writeByte(2).writeByte(WAIT_START).writeAscii("waitStart").writeByte(0).writeByte(0)
                .writeByte(PLAY).writeAscii("play").writeByte(0).writeByte(1)
                .writeByte(1).writeAscii("SURRENDER").writeString("Surrender").writeByte(0).writeByte(1)
                .writeByte(PLAY);
    }

    /** The state of a seated player during a match (the begin state). */
    default byte playState() {
        return PLAY;
    }

    /** The board data of GET_TABLE_DATA_EX and START_MATCH, as the viewer (seated or not) sees it. */
    void writeBoard(Table t, Session viewer, OutMessage m) throws IOException;

    /** Before START_MATCH goes out: the game's new match (a deal). */
    default void starting(Table t) {
    }

    /** After START_MATCH went out: the game's first pushes (a turn, cards). */
    default void started(StandInServer server, Table t) throws IOException {
    }
}
