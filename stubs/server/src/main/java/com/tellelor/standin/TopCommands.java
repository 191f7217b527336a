package com.tellelor.standin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in game server: the commands of top rich, top score, match history, replay,
 * and the player list of the player picker, read from the model's players and recorded matches.
 */
class TopCommands {
    static void register(Map<String, Commands.Handler> table) {
        table.put("TOP_RICH_PLAYER", TopCommands::topRich);
        table.put("TOP_SCORE_PLAYER", TopCommands::topScore);
        table.put("LIST_MATCH", TopCommands::listMatch);
        table.put("GET_MATCH_DATA", TopCommands::matchData);
        table.putIfAbsent("PLAYER.LIST", TopCommands::listPlayer);
    }

    /** The 20 players with the most chips, most first. */
    private static void topRich(Session s, InMessage m) throws IOException {
        List<Player> top = s.server.model.players.stream().sorted(Comparator.comparingLong((Player p) -> -p.chipBalance))
                .limit(20).collect(Collectors.toList());
        OutMessage out = ok(m, top.size());
        for (Player p : top)
            out.writeLong(p.id).writeString(p.fullName).writeByte(0).writeLong(p.chipBalance).writeLong(p.starBalance)
                    .writeByte(0).writeByte(p.male ? 1 : 0).writeAscii("");
        s.send(out);
    }

    /** ascii gameId: the 20 players with the best score in that game, best first. */
    private static void topScore(Session s, InMessage m) throws IOException {
        String game = m.readAscii();
        List<Player> top = s.server.model.players.stream().filter(p -> p.scores.containsKey(game))
                .sorted(Comparator.comparingLong((Player p) -> -p.scores.get(game))).limit(20).collect(Collectors.toList());
        OutMessage out = ok(m, top.size());
        for (Player p : top)
            out.writeLong(p.id).writeString(p.fullName).writeByte(0).writeLong(p.scores.get(game))
                    .writeShort(p.levels.get(game)).writeByte(0).writeByte(p.male ? 1 : 0).writeAscii("");
        s.send(out);
    }

    /**
     * long playerId, ascii gameId ("" any), ascii from, to ("dd/MM/yyyy", "" open, both days
     * included), long opponentId (0 or less: any), short start (1-based), byte count: a page of the
     * player's matches that fit, newest first, then the previous and the next start (-1: none).
     */
    private static void listMatch(Session s, InMessage m) throws IOException {
        long playerId = m.readLong();
        String game = m.readAscii();
        String fromText = m.readAscii(), toText = m.readAscii();
        long opponentId = m.readLong();
        int start = m.readShort(), count = m.readByte();
        long from, to;
        try {
            from = day(fromText, 0);
            to = day(toText, 1);
        } catch (ParseException e) {
            s.send(Commands.error(m, -1, "Not a date: " + fromText + ", " + toText));
            return;
        }
        List<Match> found = s.server.model.matches.stream()
                .filter(x -> plays(x, playerId) && (game.isEmpty() || game.equals(x.game))
                        && x.start >= from && x.start < to && (opponentId <= 0 || plays(x, opponentId)))
                .sorted(Comparator.comparingLong((Match x) -> -x.start)).collect(Collectors.toList());
        List<Match> page = found.subList(Math.min(start - 1, found.size()), Math.min(start - 1 + count, found.size()));
        OutMessage out = ok(m, page.size());
        for (Match x : page) {
            out.writeLong(x.id).writeAscii(x.game).writeLong(x.start).writeInt(x.duration).writeByte(x.players.size());
            for (Player p : x.players)
                out.writeLong(p.id).writeString(p.fullName).writeShort(0).writeAscii("");
        }
        s.send(out.writeShort(start > 1 ? Math.max(1, start - count) : -1)
                .writeShort(start - 1 + count < found.size() ? start + count : -1));
    }

    /**
     * long transId, ascii gameId: the match's bet, its players (nickname, balances, score and level
     * in the game, full name) and its log lines.
     */
    private static void matchData(Session s, InMessage m) throws IOException {
        long id = m.readLong();
        String game = m.readAscii();
        Match x = s.server.model.matches.stream().filter(y -> y.id == id && y.game.equals(game)).findFirst().orElse(null);
        if (x == null) {
            s.send(Commands.error(m, -1, "No match " + id + " of " + game + "."));
            return;
        }
        OutMessage out = Commands.ok(m).writeInt(x.bet).writeByte(x.players.size());
        for (Player p : x.players)
            out.writeLong(p.id).writeAscii(p.nickName).writeShort(0).writeAscii("").writeByte(p.male ? 1 : 0)
                    .writeLong(p.chipBalance).writeLong(p.starBalance).writeInt(p.scores.getOrDefault(game, 0L).intValue())
                    .writeByte(p.levels.getOrDefault(game, (short) 0)).writeString(p.fullName);
        out.writeShort(x.log.size());
        for (String line : x.log)
            out.writeString(line);
        s.send(out);
    }

    /**
     * str keyword (part of the full name, any case), short start (1-based), byte count, byte:
     * a page of players, then the previous and the next start (-1: none).
     */
    private static void listPlayer(Session s, InMessage m) throws IOException {
        String keyword = m.readString().toLowerCase();
        int start = m.readShort(), count = m.readByte();
        m.readByte();
        List<Player> found = s.server.model.players.stream().filter(p -> p.fullName.toLowerCase().contains(keyword))
                .collect(Collectors.toList());
        List<Player> page = found.subList(Math.min(start - 1, found.size()), Math.min(start - 1 + count, found.size()));
        OutMessage out = ok(m, page.size());
        for (Player p : page)
            out.writeLong(p.id).writeString(p.fullName).writeByte(p.male ? 1 : 0).writeShort(0).writeAscii("")
                    .writeLong(0).writeLong(p.chipBalance).writeByte(0);
        s.send(out.writeShort(start > 1 ? Math.max(1, start - count) : -1)
                .writeShort(start - 1 + count < found.size() ? start + count : -1));
    }

    private static OutMessage ok(InMessage m, int count) throws IOException {
        return Commands.ok(m).writeByte(count);
    }

    private static boolean plays(Match x, long playerId) {
        return x.players.stream().anyMatch(p -> p.id == playerId);
    }

    /** The start of the day "dd/MM/yyyy" plus the days given, in ms; "" gives no bound. */
    private static long day(String date, int plusDays) throws ParseException {
        if (date.isEmpty())
            return plusDays == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        return new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime() + plusDays * 86400000L;
    }
}
