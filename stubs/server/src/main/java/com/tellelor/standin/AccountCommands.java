package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of account and session: register, social logins, reconnect, language (issue 7).
 */
class AccountCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
