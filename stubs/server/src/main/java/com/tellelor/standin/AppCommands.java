package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of sharing, notifications, web pages, server-driven UI (issue 15).
 */
class AppCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
