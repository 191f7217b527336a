package com.tellelor.standin;

import java.util.Map;

/**
 * Stand-in game server: the commands of market, recharge, withdraw, lucky wheel (issue 13).
 */
class MarketCommands {
    static void register(Map<String, Commands.Handler> table) {
    }
}
