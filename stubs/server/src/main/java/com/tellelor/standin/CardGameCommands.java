package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of the card games' matches (issue 11).
 */
class CardGameCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
