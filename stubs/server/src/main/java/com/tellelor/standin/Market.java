package com.tellelor.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in game server: what the market keeps. For all: the scratch cards in stock, the
 * card PINs and Google purchase tokens already credited. For each player: lucky wheel spins, gift
 * codes used, scratch cards bought, withdrawals (each starts with a short history of settled ones
 * and one still pending) and the withdrawal that waits for its confirmation.
 */
class Market {
    /** Scratch cards in stock: card type, then denomination to quantity. */
    final Map<String, Map<Integer, Integer>> stock = new ConcurrentHashMap<>(Map.of(
            "VIETTEL", new ConcurrentHashMap<>(Map.of(10000, 50, 20000, 3, 50000, 0, 100000, 20)),
            "MOBIFONE", new ConcurrentHashMap<>(Map.of(10000, 20, 20000, 20))));
    final Set<String> usedCardPins = ConcurrentHashMap.newKeySet();
    final Set<String> usedPurchaseTokens = ConcurrentHashMap.newKeySet();
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong(5000);

    long newId() {
        return lastId.incrementAndGet();
    }

    Account account(Player p) {
        return accounts.computeIfAbsent(p.id, id -> new Account());
    }

    class Account {
        int spins;
        final Set<String> giftCodesUsed = new HashSet<>();
        final List<Card> cards = new ArrayList<>();
        /** Oldest first; ids grow with time. */
        final List<Withdrawal> withdrawals = new ArrayList<>();
        Withdrawal awaiting;

        Account() {
            long day = 86400000L, now = System.currentTimeMillis();
            for (int i = 18; i > 0; i--) {
                Withdrawal w = new Withdrawal("WALLET", "BANK", 100000L * (i % 3 + 1), 120000L * (i % 3 + 1));
                w.time = now - i * day;
                w.status = "Paid";
                withdrawals.add(w);
            }
            Withdrawal pending = new Withdrawal("WALLET", "PHONE", 50000, 55000);
            pending.status = "Pending";
            withdrawals.add(pending);
        }
    }

    static class Card {
        long transId, time = System.currentTimeMillis();
        String type, pin, serial;
        int value;

        Card(long transId, String type, int value) {
            this.transId = transId;
            this.type = type;
            this.value = value;
            pin = digits(13);
            serial = digits(12);
        }

        private static String digits(int n) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < n; i++)
                s.append(ThreadLocalRandom.current().nextInt(10));
            return s.toString();
        }
    }

    /** A withdrawal to scratch cards (target CARD_STORE) or to a bank or phone (target WALLET). */
    class Withdrawal {
        final long id = newId();
        /** What it buys: the card type, or the channel (BANK or PHONE). */
        final String target, what;
        final long amount, cost;
        long time = System.currentTimeMillis();
        String status;
        int quantity;
        /** The code texted to the player for it; null when it needs none. */
        String phoneCode;

        Withdrawal(String target, String what, long amount, long cost) {
            this.target = target;
            this.what = what;
            this.amount = amount;
            this.cost = cost;
        }

        String requestId() {
            return "W" + id;
        }
    }
}
