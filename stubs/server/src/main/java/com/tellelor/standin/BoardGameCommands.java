package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of the board games' matches (issue 10).
 */
class BoardGameCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
