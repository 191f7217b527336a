package com.tellelor.standin;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

/**
 * Stand-in game server: the commands of market, recharge, withdraw, lucky wheel, on the
 * model's {@link Market}. Recharges credit the player's chips and withdrawals take them, each
 * followed by a BALANCE_CHANGED push; too few chips get status 17. No money moves anywhere else. A
 * scratch card above 100,000 waits for a check by hand (amount 0); a withdrawal that costs 500,000
 * or more asks for a phone code: six random digits for that request, printed on the console as a
 * text message to the player ("SMS to alice: ..."), and only that code confirms it (a wrong one gets
 * status 1, and the withdrawal still waits). At login, a player with spins left is shown the lucky
 * wheel (SHOW_LUCKY_WHEEL).
 */
class MarketCommands {
    private static final String IMAGES = "https://www.play-server.example/com/tellelor/game/images/";
    private static final int[] SC_VALUES = {10000, 20000, 50000, 100000, 200000, 500000};
    private static final List<CardType> SC_TYPES = List.of(new CardType("VIETTEL", "Viettel", 13, 15, 11, 14),
            new CardType("MOBIFONE", "Mobifone", 12, 12, 15, 15));
    private static final Map<String, Long> GIFT_CODES = Map.of("WELCOME", 50000L, "TET2025", 100000L);
    /** Bank transfer (the page opens in the browser) and QR (a QR image with what to send). */
    private static final List<String> URL_CHANNELS = List.of("BANK", "QR");
    private static final List<Pack> URL_PACKS = List.of(new Pack("P50", 50000, 60000, 0),
            new Pack("P100", 100000, 120000, 12000), new Pack("P200", 200000, 240000, 36000));
    private static final List<Pack> GOOGLE_PACKS = List.of(new Pack("gp_chip_20k", 22000, 20000, 0),
            new Pack("gp_chip_100k", 109000, 100000, 10000));
    private static final int[] WITHDRAW_SC_VALUES = {10000, 20000, 50000, 100000};
    /** Chips per 1000 of the channel's money, and the amounts of its price table. */
    private static final Map<String, int[]> WALLETS = Map.of("BANK", new int[]{1200, 100000, 200000, 500000, 1000000},
            "PHONE", new int[]{1100, 10000, 20000, 50000, 100000, 200000, 500000});
    private static final int[] PRIZES = {100, 5000, 200, 1000, 50, 10000, 500, 2000, 20, 50000, 300, 3000};
    private static final Map<Integer, Integer> SPIN_PRICES = Map.of(1, 350, 3, 1000, 7, 2100);
    private static final String CANCEL_BUTTON = "Name=Action\nButton.CANCEL_WITHDRAW=Cancel\nButton.CANCEL_WITHDRAW.Params=WALLET";

    private record CardType(String code, String name, int minPin, int maxPin, int minSerial, int maxSerial) {
    }

    /** A package: its price, its chips and the bonus chips on top. */
    private record Pack(String code, int money, long chips, long bonus) {
    }

    static void register(Map<String, Commands.Handler> table) {
        put(table, "GET_SC_RECHARGE_DATA", MarketCommands::scRechargeData);
        put(table, "GET_SC_CARD_TYPE_GUIDE", MarketCommands::scCardTypeGuide);
        put(table, "RECHARGE_BY_SC", MarketCommands::rechargeBySc);
        put(table, "RECHARGE_BY_GIFT_CODE", MarketCommands::rechargeByGiftCode);
        put(table, "GET_URL_RECHARGE_DATA", MarketCommands::packages);
        put(table, "GET_GOOGLE_RECHARGE_DATA", MarketCommands::packages);
        put(table, "RECHARGE_BY_URL", MarketCommands::rechargeByUrl);
        put(table, "RECHARGE_BY_GOOGLE", MarketCommands::rechargeByGoogle);
        put(table, "WITHDRAW_BY_SC", MarketCommands::withdrawBySc);
        put(table, "WITHDRAW_BY_WALLET", MarketCommands::withdrawByWallet);
        put(table, "LIST_WITHDRAW_TRANS", MarketCommands::listWithdrawTrans);
        put(table, "CANCEL_WITHDRAW", MarketCommands::cancelWithdraw);
        put(table, "LIST_SCRATCH_CARD", MarketCommands::listScratchCard);
        put(table, "GET_REMAIN_SPIN", (s, m) -> s.send(ok(m).writeInt(account(s).spins)));
        put(table, "SPIN_LUCKY_WHEEL", MarketCommands::spin);
        put(table, "BUY_ITEM", MarketCommands::buyItem);
        // a player with spins left is reminded at login: the push comes on the Gate, the wheel shows once the lobby opens
        Commands.Handler login = table.get("LOGIN_EX");
        table.put("LOGIN_EX", (s, m) -> {
            login.handle(s, m);
            if (s.player != null && account(s).spins > 0)
                s.send(new OutMessage("SHOW_LUCKY_WHEEL"));
        });
    }

    /** One market command at a time: they share the stock and the players' chips. */
    private static void put(Map<String, Commands.Handler> table, String code, Commands.Handler handler) {
        table.put(code, (s, m) -> {
            synchronized (s.server.model.market) {
                handler.handle(s, m);
            }
        });
    }

    private static Market.Account account(Session s) {
        return s.server.model.market.account(s.player);
    }

    private static void changeChips(Session s, long amount) throws IOException {
        Player p = s.player;
        p.chipBalance += amount;
        s.send(new OutMessage("BALANCE_CHANGED").writeByte(-1).writeLong(p.chipBalance).writeLong(p.starBalance).writeLong(0).writeLong(0));
    }

    /**
     * Whether the answer is the code of the captcha (AccountCommands serves it) with that client id;
     * each captcha serves one try.
     */
    private static boolean captchaPassed(Session s, String answer, long clientId) {
        return answer.equals(s.server.model.captchas.remove(clientId));
    }

    private static CardType scType(String code) {
        return SC_TYPES.stream().filter(t -> t.code.equals(code)).findFirst().orElse(null);
    }

    /** provider, 0: the rates (value, chips) and the card types with their lengths and values. */
    private static void scRechargeData(Session s, InMessage m) throws IOException {
        OutMessage r = ok(m).writeByte(SC_VALUES.length);
        for (int v : SC_VALUES)
            r.writeInt(v).writeInt(v * 6 / 5);
        r.writeByte(SC_TYPES.size());
        for (CardType t : SC_TYPES) {
            r.writeAscii(t.code).writeString(t.name).writeByte(t.minPin).writeByte(t.maxPin).writeByte(t.minSerial)
                    .writeByte(t.maxSerial).writeByte(1).writeByte(SC_VALUES.length);
            for (int v : SC_VALUES)
                r.writeLong(v);
        }
        s.send(r);
    }

    /** card type: the guide image and where the value, the PIN and the serial are on it. */
    private static void scCardTypeGuide(Session s, InMessage m) throws IOException {
        String type = m.readAscii();
        if (scType(type) == null)
            s.send(error(m, 1, "Unknown card type."));
        else
            s.send(ok(m).writeAscii(IMAGES + "card_guide/" + type.toLowerCase() + ".png").writeAscii("20,20,150,30")
                    .writeAscii("20,150,340,40").writeAscii("20,250,340,40"));
    }

    /** type, PIN, serial, captcha, client id, value: a card is taken once. */
    private static void rechargeBySc(Session s, InMessage m) throws IOException {
        String type = m.readAscii(), pin = m.readAscii(), serial = m.readAscii(), answer = m.readAscii();
        long clientId = m.readLong(), value = m.readLong();
        CardType t = scType(type);
        if (!captchaPassed(s, answer, clientId))
            s.send(error(m, 1, "Wrong captcha."));
        else if (t == null || value <= 0 || value > 500000 || value % 10000 != 0 || pin.length() < t.minPin
                || pin.length() > t.maxPin || serial.length() < t.minSerial || serial.length() > t.maxSerial)
            s.send(error(m, 1, "This card is not valid."));
        else if (!s.server.model.market.usedCardPins.add(type + pin))
            s.send(error(m, 1, "This card has already been used."));
        else if (value > 100000)
            s.send(ok(m).writeLong(0));
        else {
            s.send(ok(m).writeLong(value * 6 / 5));
            changeChips(s, value * 6 / 5);
        }
    }

    /** code, captcha, client id: each code once a player. */
    private static void rechargeByGiftCode(Session s, InMessage m) throws IOException {
        String code = m.readAscii(), answer = m.readAscii();
        Long amount = GIFT_CODES.get(code);
        if (!captchaPassed(s, answer, m.readLong()))
            s.send(error(m, 1, "Wrong captcha."));
        else if (amount == null)
            s.send(error(m, 1, "Unknown gift code."));
        else if (!account(s).giftCodesUsed.add(code))
            s.send(error(m, 1, "You have already used this gift code."));
        else {
            s.send(ok(m).writeLong(amount));
            changeChips(s, amount);
        }
    }

    /** provider, 0, channel: the channel's packages (Google's with int chips and bonus). */
    private static void packages(Session s, InMessage m) throws IOException {
        m.readAscii();
        m.readByte();
        String channel = m.readAscii();
        boolean google = m.code().equals("GET_GOOGLE_RECHARGE_DATA");
        if (google ? !channel.equals("GOOGLE") : !URL_CHANNELS.contains(channel)) {
            s.send(error(m, 1, "Unknown channel."));
            return;
        }
        List<Pack> packs = google ? GOOGLE_PACKS : URL_PACKS;
        OutMessage r = ok(m).writeByte(packs.size());
        for (Pack p : packs) {
            if (google)
                r.writeAscii(p.code).writeInt(p.money).writeInt((int) p.chips).writeInt((int) p.bonus);
            else
                r.writeAscii(p.code).writeInt(p.money).writeLong(p.chips).writeInt((int) (p.bonus * 10000 / p.chips)).writeLong(p.chips + p.bonus);
        }
        s.send(r);
    }

    private static Pack pack(List<Pack> packs, String code) {
        return packs.stream().filter(p -> p.code.equals(code)).findFirst().orElse(null);
    }

    /** package, channel: an order, with the page to pay it (BANK) or the QR image and its texts (QR). */
    private static void rechargeByUrl(Session s, InMessage m) throws IOException {
        Pack p = pack(URL_PACKS, m.readAscii());
        String channel = m.readAscii();
        long order = s.server.model.market.newId();
        if (p == null || !URL_CHANNELS.contains(channel))
            s.send(error(m, 1, "Unknown package."));
        else if (channel.equals("BANK"))
            s.send(ok(m).writeLongAscii("https://www.play-server.example/pay.jsp?order=" + order + "&amount=" + p.money)
                    .writeByte(0).writeString(""));
        else
            s.send(ok(m).writeLongAscii(IMAGES + "qr/" + order + ".png").writeByte(1).writeString(
                    "Header=Pay by QR code\nFooter=Scan the code with your banking app, or send " + p.money
                            + " VND to the phone number below with the code as the message.\n"
                            + "Note=Chips arrive within 5 minutes of the payment.\nPhoneNum=0901234567\nCode=NAP" + order));
    }

    /** "net.vh2017", product, purchase token: a purchase is credited once. */
    private static void rechargeByGoogle(Session s, InMessage m) throws IOException {
        String app = m.readAscii();
        Pack p = pack(GOOGLE_PACKS, m.readAscii());
        String token = m.readAscii();
        if (!app.equals("net.vh2017") || p == null || token.isEmpty())
            s.send(error(m, 1, "Unknown purchase."));
        else if (!s.server.model.market.usedPurchaseTokens.add(token))
            s.send(error(m, 1, "This purchase has already been credited."));
        else {
            s.send(ok(m).writeLong(p.chips + p.bonus));
            changeChips(s, p.chips + p.bonus);
        }
    }

    /**
     * 3: the catalogue (card types with the stock of each value; values with their price x 1000);
     * 1, type, value, quantity: asks for the confirmation; 2, code: confirms.
     */
    private static void withdrawBySc(Session s, InMessage m) throws IOException {
        Market market = s.server.model.market;
        byte mode = m.readByte();
        if (mode == 3) {
            OutMessage r = ok(m).writeByte(SC_TYPES.size());
            for (CardType t : SC_TYPES) {
                Map<Integer, Integer> stock = new TreeMap<>(market.stock.get(t.code));
                r.writeAscii(t.code).writeString(t.name).writeByte(stock.size());
                for (Map.Entry<Integer, Integer> e : stock.entrySet())
                    r.writeInt(e.getKey()).writeInt(e.getValue());
            }
            r.writeByte(WITHDRAW_SC_VALUES.length);
            for (int v : WITHDRAW_SC_VALUES)
                r.writeInt(v).writeAscii(String.format("%,d", v)).writeInt(v * 11 / 10 * 1000);
            s.send(r);
        } else if (mode == 1) {
            String type = m.readAscii();
            int value = m.readInt();
            short quantity = m.readShort();
            Integer inStock = market.stock.getOrDefault(type, Map.of()).get(value);
            long cost = (long) value * 11 / 10 * quantity;
            if (inStock == null || quantity < 1 || quantity > inStock)
                s.send(error(m, 1, "Not enough cards in stock."));
            else if (cost > s.player.chipBalance)
                s.send(error(m, 17, "Not enough chips."));
            else {
                Market.Withdrawal w = market.new Withdrawal("CARD_STORE", type, value, cost);
                w.quantity = quantity;
                awaitConfirmation(s, m, w);
            }
        } else
            confirm(s, m, "CARD_STORE");
    }

    private static void awaitConfirmation(Session s, InMessage m, Market.Withdrawal w) throws IOException {
        if (w.cost >= 500000) {
            w.phoneCode = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            System.out.println("SMS to " + s.player.nickName + ": your code for request " + w.requestId() + " is " + w.phoneCode);
        }
        account(s).awaiting = w;
        s.send(ok(m).writeAscii(w.phoneCode != null ? w.requestId() : "").writeByte(w.phoneCode != null ? 1 : 0));
    }

    /** The awaiting withdrawal goes through: chips taken, cards handed over or the payment pending. */
    private static void confirm(Session s, InMessage m, String target) throws IOException {
        String code = m.readLongAscii();
        Market.Account a = account(s);
        Market.Withdrawal w = a.awaiting;
        Map<Integer, Integer> stock = w == null ? null : s.server.model.market.stock.get(w.what);
        if (w == null || !w.target.equals(target))
            s.send(error(m, 1, "Nothing to confirm."));
        else if (w.phoneCode != null && !w.phoneCode.equals(code))
            s.send(error(m, 1, "Wrong code: type the code of the text message sent to your phone."));
        else if (w.cost > s.player.chipBalance)
            s.send(error(m, 17, "Not enough chips."));
        else if (stock != null && stock.get((int) w.amount) < w.quantity)
            s.send(error(m, 1, "Not enough cards in stock."));
        else {
            a.awaiting = null;
            w.time = System.currentTimeMillis();
            w.status = stock == null ? "Pending" : "Done";
            if (stock != null) {
                stock.merge((int) w.amount, -w.quantity, Integer::sum);
                for (int i = 0; i < w.quantity; i++)
                    a.cards.add(new Market.Card(w.id, w.what, (int) w.amount));
            }
            a.withdrawals.add(w);
            s.send(ok(m));
            changeChips(s, -w.cost);
        }
    }

    /**
     * channel, 3: the rate x 1000, the price table's amounts and the money's unit; channel, 1,
     * account number, owner and bank (BANK) or phone (PHONE), amount: asks for the confirmation;
     * channel, 2, code: confirms.
     */
    private static void withdrawByWallet(Session s, InMessage m) throws IOException {
        String channel = m.readAscii();
        int[] wallet = WALLETS.get(channel);
        byte mode = m.readByte();
        if (wallet == null) {
            s.send(error(m, 1, "Unknown channel."));
        } else if (mode == 3) {
            OutMessage r = ok(m).writeInt(wallet[0]).writeByte(wallet.length - 1);
            for (int i = 1; i < wallet.length; i++)
                r.writeInt(wallet[i]);
            s.send(r.writeString("VND"));
        } else if (mode == 1) {
            m.readAscii();
            if (channel.equals("BANK")) {
                m.readAscii();
                m.readAscii();
            }
            long amount = m.readLong(), cost = amount * wallet[0] / 1000;
            if (amount <= 0)
                s.send(error(m, 1, "The amount must be more than 0."));
            else if (cost > s.player.chipBalance)
                s.send(error(m, 17, "Not enough chips."));
            else
                awaitConfirmation(s, m, s.server.model.market.new Withdrawal("WALLET", channel, amount, cost));
        } else
            confirm(s, m, "WALLET");
    }

    /** target, currency, max id, page size: the player's withdrawals, newest first, a page at a time. */
    private static void listWithdrawTrans(Session s, InMessage m) throws IOException {
        String target = m.readAscii();
        byte currency = m.readByte();
        long maxId = m.readLong();
        byte pageSize = m.readByte();
        boolean wallet = target.equals("WALLET");
        List<Market.Withdrawal> rows = account(s).withdrawals.stream()
                .filter(w -> currency == 0 && w.target.equals(target) && (maxId < 0 || w.id < maxId))
                .sorted(Comparator.comparingLong(w -> -w.id)).collect(Collectors.toList());
        OutMessage r = ok(m);
        if (maxId < 0) {
            r.writeByte(0).writeString("").writeByte(7).writeByte(51).writeAscii("ID").writeString("")
                    .writeByte(7).writeAscii("TIME").writeString("Time").writeByte(5).writeAscii("TO").writeString(wallet ? "To" : "Card")
                    .writeByte(8).writeAscii("AMOUNT").writeString(wallet ? "Amount" : "Value");
            if (!wallet)
                r.writeByte(3).writeAscii("QUANTITY").writeString("Quantity");
            r.writeByte(8).writeAscii("COST").writeString("Cost").writeByte(6).writeAscii("STATUS").writeString("Status");
            if (wallet)
                r.writeByte(100).writeAscii("ACTION").writeString(CANCEL_BUTTON);
        }
        List<Market.Withdrawal> page = rows.subList(0, Math.min(pageSize, rows.size()));
        r.writeByte(page.size());
        for (Market.Withdrawal w : page) {
            r.writeLong(w.id).writeLong(w.time).writeAscii(w.what).writeLong(w.amount);
            if (!wallet)
                r.writeInt(w.quantity);
            r.writeLong(w.cost).writeString(w.status);
            if (wallet)
                r.writeAscii(w.status.equals("Pending") ? w.requestId() : "");
        }
        s.send(r.writeByte(rows.size() > page.size() ? 1 : 0));
    }

    /** "WALLET", request id (sent without a reply handler): a pending payment is cancelled, its chips given back. */
    private static void cancelWithdraw(Session s, InMessage m) throws IOException {
        String target = m.readAscii(), requestId = m.readAscii();
        for (Market.Withdrawal w : account(s).withdrawals)
            if (w.target.equals(target) && w.requestId().equals(requestId) && w.status.equals("Pending")) {
                w.status = "Cancelled";
                changeChips(s, w.cost);
            }
    }

    /** quantity: the player's last scratch cards, newest first, on one page. */
    private static void listScratchCard(Session s, InMessage m) throws IOException {
        short quantity = m.readShort();
        List<Market.Card> cards = account(s).cards;
        List<Market.Card> last = cards.subList(Math.max(0, cards.size() - quantity), cards.size());
        OutMessage r = ok(m).writeByte(-1).writeString("").writeByte(6).writeByte(4).writeAscii("TRANS_ID").writeString("Order")
                .writeByte(5).writeAscii("CARD").writeString("Card").writeByte(8).writeAscii("VALUE").writeString("Value")
                .writeByte(5).writeAscii("PIN").writeString("PIN").writeByte(5).writeAscii("SERIAL").writeString("Serial")
                .writeByte(7).writeAscii("TIME").writeString("Bought").writeByte(last.size());
        for (int i = last.size() - 1; i >= 0; i--) {
            Market.Card c = last.get(i);
            r.writeLong(c.transId).writeAscii(c.type).writeLong(c.value).writeAscii(c.pin).writeAscii(c.serial).writeLong(c.time);
        }
        s.send(r.writeByte(0));
    }

    /** A spin: the wheel's sector, its prize's name and chips. */
    private static void spin(Session s, InMessage m) throws IOException {
        Market.Account a = account(s);
        if (a.spins <= 0) {
            s.send(error(m, 1, "You have no spins left."));
            return;
        }
        a.spins--;
        int sector = ThreadLocalRandom.current().nextInt(PRIZES.length);
        s.send(ok(m).writeByte(sector).writeString(String.format("%,d chips", PRIZES[sector])).writeInt(PRIZES[sector]));
        changeChips(s, PRIZES[sector]);
    }

    /** "WOODEN_WHEEL", 1, 3 or 7: spins bought with chips. */
    private static void buyItem(Session s, InMessage m) throws IOException {
        String item = m.readAscii();
        byte count = m.readByte();
        Integer price = item.equals("WOODEN_WHEEL") ? SPIN_PRICES.get((int) count) : null;
        if (price == null)
            s.send(error(m, 1, "Unknown item."));
        else if (price > s.player.chipBalance)
            s.send(error(m, 17, "Not enough chips."));
        else {
            account(s).spins += count;
            s.send(ok(m));
            changeChips(s, -price);
        }
    }
}
