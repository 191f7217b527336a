package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of top rich, top score, match history, replay (issue 14).
 */
class TopCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
