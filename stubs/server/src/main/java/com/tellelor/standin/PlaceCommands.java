package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of lobby, zones, rooms and tables shared by every game (issue 9).
 */
class PlaceCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
