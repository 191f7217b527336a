package com.tellelor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in game server: a recorded match (game code, start, duration, bet, players) and its log,
 * the "actor;key;value" lines that the client's replay of that game reads (GET_MATCH_DATA). The
 * stand-in records no matches itself: it starts with one made-up match of each game that the
 * client replays, between its players, the newest an hour before the server started.
 */
class Match {
    final long id;
    final String game;
    final long start;
    final int duration;
    final int bet;
    final List<Player> players = new ArrayList<>();
    final List<String> log = new ArrayList<>();

    private Match(long id, String game, long start, int duration, int bet) {
        this.id = id;
        this.game = game;
        this.start = start;
        this.duration = duration;
        this.bet = bet;
    }

    /**
     * Blocks of RECORDS, separated by a blank line: a head line "game bet players hoursAgo
     * seconds", then the log. Each log gets "id" lines (slot, player id) before it and its start,
     * finish and duration after it. Also gives each player a score and level in each game.
     */
    static List<Match> recorded(Model model) {
        List<Match> matches = new ArrayList<>();
        long now = System.currentTimeMillis();
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        for (String block : RECORDS.split("\n\n")) {
            String[] lines = block.split("\n");
            String[] head = lines[0].split(" ");
            Match m = new Match(100001 + matches.size(), head[0], now - Long.parseLong(head[3]) * 3600000L,
                    Integer.parseInt(head[4]) * 1000, Integer.parseInt(head[1]));
            for (String nickName : head[2].split(","))
                m.players.add(model.player(nickName));
            for (int i = 0; i < m.players.size(); i++)
                m.log.add(i + ";id;" + m.players.get(i).id);
            for (int i = 1; i < lines.length; i++)
                m.log.add(lines[i]);
            m.log.add("-;start;" + time.format(new Date(m.start)));
            m.log.add("-;finish;" + time.format(new Date(m.start + m.duration)));
            m.log.add("-;duration;" + m.duration);
            matches.add(m);
        }
        for (int p = 0; p < model.players.size(); p++)
            for (int g = 0; g < model.zones.size(); g++) {
                long score = 1000 + (p * 7 + g * 3) % 10 * 100;
                model.players.get(p).scores.put(model.zones.get(g).code, score);
                model.players.get(p).levels.put(model.zones.get(g).code, (short) (score / 100));
            }
        return matches;
    }

    private static final String RECORDS = """
            chess 1000 alice,bob 1 312
            alice;obtainColor;w
            bob;obtainColor;b
            alice;obtainFirstTurn;w
            w;m;e2e4
            b;m;e7e5
            w;m;g1f3
            b;m;b8c6
            w;m;f1c4
            b;m;f8c5
            w;m;e1g1
            b;m;g8f6
            w;m;f3e5
            b;m;c6e5
            alice;end;5

            1 2000 alice,bob 2 95
            alice;l;3B,4B,5T,6R,7C,8B,9T,10R,JC,QB,KT,AR,2C
            bob;l;3T,4R,5C,6B,7T,8R,9C,10B,JT,QR,KC,AB,2B
            0;f;3B
            1;f;4R
            0;f;6R
            1;p
            -;c
            0;f;5T
            1;f;5C
            0;result;Alice: +2000\\nBob: -2000

            xiangqi 1000 alice,carol 3 240
            alice;obtainColor;r
            carol;obtainColor;b
            r;m;19-22
            b;m;88-69
            r;m;1-20
            b;m;89-80
            r;m;22-58
            carol;end;5

            0 2000 alice,bob 4 180
            alice;l;AB,2B,3B,5T,5R,5C,8T,9T,JC
            bob;l;KR,KT,QB,4C,6C,7R,7T,9B,10C
            0;f;JC
            1;t;QR
            1;f;9B
            0;e;9B
            0;d;AB,2B,3B
            1;f;10C
            0;result;Alice: +4000\\nBob: -4000

            caro 500 alice,bob 5 150
            alice;obtainSymbol;O
            bob;obtainSymbol;X
            -;boardW;15
            -;boardH;15
            O;m;112
            X;m;113
            O;m;97
            X;m;98
            O;m;82
            X;m;83
            O;m;67
            X;m;68
            O;m;52
            alice;end;1

            sam 1000 alice,carol 6 80
            alice;l;3B,3T,4R,5C,6B,7T,8R,9C,10B,JT
            carol;l;4B,5T,6R,7C,8B,9T,10R,JC,QB,KT
            0;f;3B,3T
            1;p
            -;c
            0;f;4R,5C,6B,7T,8R
            0;result;Alice: +3000\\nCarol: -3000

            mystery_xiangqi 1000 alice,bob 7 200
            alice;obtainColor;r
            bob;obtainColor;b
            r;m;19-22
            -;c;r51-r4
            b;m;88-69
            -;c;b62-b3
            r;m;22-24
            alice;end;4

            chan 500 alice,bob 8 260
            -;config;1|0
            alice;l;2V0,2V1,3W0,4S0,5V1,6W2,7S1,8V0
            bob;l;2W0,3V2,4W1,5V0,6S0,7S0,8W1,9V3
            0;t;5V2
            0;f;5V2
            1;e;5V2,5V0
            1;f;7S0
            0;t;8W3
            0;result;Alice: +1500\\nBob: -1500

            checkers 1000 alice,bob 9 300
            alice;obtainColor;w
            bob;obtainColor;b
            -;boardSize;8
            w;m;11-15
            b;m;20-16
            w;m;10-14
            b;m;21-17
            w;m;14-18
            b;m;22-13
            bob;end;5

            maubinh 2000 alice,carol 10 120
            alice;l;AB,KB,QB,JB,10B,9T,9R,4C,4B,7T,2R,3C,5T
            carol;l;2B,3B,4T,5R,6C,7B,8T,9C,10T,JR,QC,KT,AR
            0;s;9T,9R,4C,4B,7T,2R,3C,5T,AB,KB,QB,JB,10B
            1;s;2B,3B,4T,5R,6C,7B,8T,9C,10T,JR,QC,KT,AR
            0;result;Alice: +6000\\nCarol: -6000

            othello 500 alice,bob 11 210
            alice;obtainSymbol;w
            bob;obtainSymbol;b
            -;boardW;8
            -;boardH;8
            w;m;27
            b;m;28
            b;m;35
            w;m;36
            b;m;19
            w;m;18
            b;m;26
            bob;end;3

            xito 1000 alice,bob 12 90
            alice;l;AB,KT
            bob;l;QR,QC
            0;t;AR
            1;t;2B
            0;t;AT
            1;p
            0;result;Alice: +2000\\nBob: -2000

            weiqi 500 alice,bob 13 400
            alice;obtainSymbol;w
            bob;obtainSymbol;b
            -;boardW;9
            -;boardH;9
            b;m;40
            w;m;31
            b;m;0
            w;m;39
            b;m;1
            w;m;41
            b;m;2
            w;m;49
            alice;end;3

            poker 1000 alice,carol 14 150
            alice;l;AB,AT
            carol;l;KR,QR
            0;p
            1;p
            -;c
            0;result;Alice: +1000\\nCarol: -1000

            blackjack 1000 alice,bob 15 60
            alice;l;10B,7T
            bob;l;9R,8C
            0;t;2C
            1;t;3B
            0;result;Alice: +1000\\nBob: -1000

            chess 1000 alice,carol 240 180
            carol;obtainColor;w
            alice;obtainColor;b
            w;m;d2d4
            b;m;d7d5
            w;m;c2c4
            alice;end;5

            caro 500 bob,carol 16 100
            bob;obtainSymbol;O
            carol;obtainSymbol;X
            O;m;180
            X;m;181
            O;m;161
            carol;end;3

            tamcuc 1000 alice,bob 3 140
            alice;l;T,S,X,x,P,C,C,c
            bob;l;t,s,B,b,M,m,C,c
            0;f;T
            1;f;m
            -;c
            0;f;C,C
            1;p
            -;c
            0;f;X
            1;f;B
            0;result;Alice: +5000\\nBob: -5000""";
}
