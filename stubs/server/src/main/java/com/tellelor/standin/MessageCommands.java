package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of messages, friends, report abuse, feedback, transfer (issue 12).
 */
class MessageCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
