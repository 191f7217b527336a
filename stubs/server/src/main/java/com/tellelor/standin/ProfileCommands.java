package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of profile and identity: profiles, update, password, nick name, avatars (issue 8).
 */
class ProfileCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
