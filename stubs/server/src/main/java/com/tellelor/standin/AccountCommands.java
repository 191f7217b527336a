package com.tellelor.standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in game server: the commands of account and session: register, social logins, reconnect, language.
 */
class AccountCommands {
    /** The seven segments (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle) of each digit. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    static void register(Map<String, Commands.Handler> table) {
        table.put("GET_CAPTCHA_IMAGE", AccountCommands::captcha);
        table.put("REGISTER", AccountCommands::registerPlayer);
        table.put("REFINE_PROFILE", AccountCommands::refineProfile);
        table.put("CHANGE_LOCALE", AccountCommands::changeLocale);
        table.put("GET_LAST_PATH", AccountCommands::lastPath);
    }

    /**
     * LOGIN_EX after its method byte, for every method but the password (Commands): Google (11)
     * and Facebook (12) log in to the account of that identity, made at its first login; the
     * device id (21) to the player who last logged in on the device (the imei of the trailer), or
     * a new account; the reconnect token (22) to its player while the token is the last one given;
     * a guest (-1) to a new account. Then the device trailer (no flag byte for a guest).
     */
    static void loginEx(Session s, InMessage m, String locale, byte method) throws IOException {
        Model model = s.server.model;
        Player p = null;
        switch (method) {
            case 11: {
                m.readAscii();
                String givenName = m.readString();
                String familyName = m.readString();
                for (int i = 0; i < 3; i++)
                    m.readAscii();
                m.readString();
                m.readAscii();
                m.readAscii();
                p = model.socialPlayer("google:" + m.readLongAscii(), "gg", givenName.equals(familyName) ? givenName : givenName + " " + familyName);
                break;
            }
            case 12:
                p = model.socialPlayer("facebook:" + m.readLongAscii(), "fb", "Facebook");
                break;
            case 22: {
                m.readByte();
                Player known = model.player(m.readLong());
                long token = m.readLong();
                if (known != null && known.reconnectToken == token)
                    p = known;
                break;
            }
            case 21:
            case -1:
                break;
            default:
                s.send(Commands.error(m, -1, "LOGIN_EX method " + method + ": not served by the stand-in server"));
                return;
        }
        if (method != -1)
            m.readByte();
        m.readAscii();
        String imei = m.readAscii();
        m.readAscii();
        m.readAscii();
        if (method == 21)
            p = model.devices.computeIfAbsent(imei, i -> model.addUnrefinedPlayer("device", "Device"));
        else if (method == -1)
            p = model.addUnrefinedPlayer("guest", "Guest");
        if (p == null) {
            s.send(Commands.error(m, 19, "en".equals(locale) ? "The session has ended. Please log in again." : "Phiên đăng nhập đã hết. Xin đăng nhập lại."));
            return;
        }
        loggedIn(s, m, p, locale, imei);
    }

    /**
     * The LOGIN_EX reply: the player's table path when he is at one (the client goes back to it),
     * whether he must refine his profile, the lobby's games and configs, and a new reconnect
     * token. The device is remembered as the player's.
     */
    static void loggedIn(Session s, InMessage m, Player p, String locale, String imei) throws IOException {
        s.player = p;
        p.locale = locale;
        p.reconnectToken = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        s.server.model.devices.put(imei, p);
        s.send(Commands.ok(m).writeLong(p.id).writeAscii("").writeString(p.path.split("\\.").length > 3 ? p.path : "").writeString("")
                .writeByte(p.refine ? 1 : 0).writeAsciiArray(s.server.model.zoneCodes()).writeAsciiArray()
                .writeString(Texts.MARKET_CONFIG).writeString(Texts.LOBBY_CONFIG).writeLong(p.reconnectToken));
    }

    /**
     * int width, int height: an image of four digits (seven-segment strokes) and its client id,
     * kept with its code until a registration uses it. No login is needed (its own socket).
     */
    private static void captcha(Session s, InMessage m) throws IOException {
        int width = Math.max(m.readInt(), 64), height = Math.max(m.readInt(), 32);
        String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        int cell = width / 4, w = cell * 3 / 5, h = height * 7 / 10, t = Math.max(2, height / 12), y = (height - h) / 2;
        for (int i = 0; i < 4; i++) {
            int x = i * cell + (cell - w) / 2;
            for (char seg : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
                switch (seg) {
                    case 'a' -> g.fillRect(x, y, w, t);
                    case 'b' -> g.fillRect(x + w - t, y, t, h / 2);
                    case 'c' -> g.fillRect(x + w - t, y + h / 2, t, h - h / 2);
                    case 'd' -> g.fillRect(x, y + h - t, w, t);
                    case 'e' -> g.fillRect(x, y + h / 2, t, h - h / 2);
                    case 'f' -> g.fillRect(x, y, t, h / 2);
                    default -> g.fillRect(x, y + (h - t) / 2, w, t);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        long id = s.server.model.newCaptchaId();
        s.server.model.captchas.put(id, code);
        s.send(Commands.ok(m).writeBytes(png.toByteArray()).writeLong(id));
    }

    /**
     * provider, nickname, password, captcha code, captcha client id, imei: a new player, when the
     * code is the one of that image (each image serves one attempt) and the nickname is free.
     * Status 18 (registration) otherwise.
     */
    private static void registerPlayer(Session s, InMessage m) throws IOException {
        m.readAscii();
        String nickName = m.readAscii();
        String password = m.readString();
        String code = m.readAscii();
        String expected = s.server.model.captchas.remove(m.readLong());
        m.readAscii();
        synchronized (s.server.model) {
            if (!code.equals(expected))
                s.send(Commands.error(m, 18, "Mã xác nhận không đúng."));
            else if (s.server.model.player(nickName) != null)
                s.send(Commands.error(m, 18, "Tên đăng nhập " + nickName + " đã có người dùng."));
            else {
                s.server.model.addPlayer(nickName, password, nickName, true);
                s.send(Commands.ok(m));
            }
        }
    }

    /**
     * ascii login name, str password: they become the player's nickname and password, unless
     * another player has the name (status 52, account creation).
     */
    private static void refineProfile(Session s, InMessage m) throws IOException {
        Player p = s.player;
        String nickName = m.readAscii();
        String password = m.readString();
        synchronized (s.server.model) {
            Player other = s.server.model.player(nickName);
            if (other != null && other != p) {
                s.send(Commands.error(m, 52, p.text("Tên đăng nhập " + nickName + " đã có người dùng.", "The name " + nickName + " is taken.")));
                return;
            }
            p.nickName = nickName;
            p.password = password;
            p.refine = false;
        }
        s.send(Commands.ok(m));
    }

    /**
     * ascii locale: the player's language, for the texts the server sends him.
     */
    private static void changeLocale(Session s, InMessage m) throws IOException {
        s.player.locale = m.readAscii();
        s.send(Commands.ok(m));
    }

    /**
     * The player's place path and a table id (not read by the client).
     */
    private static void lastPath(Session s, InMessage m) throws IOException {
        s.send(Commands.ok(m).writeAscii(s.player.path).writeString(""));
    }
}
