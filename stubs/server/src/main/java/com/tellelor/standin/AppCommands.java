package com.tellelor.standin;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in game server: the commands of sharing, notifications, web pages, server-driven UI:
 * login tokens for the game's web pages (CREATE_LOGIN_TOKEN, then /token_login.jsp), the asset
 * archive of a hot update (/assets.zip), and the pushes that the server's operators send to a
 * logged-in player, which the public methods send as an operator would (tests
 * call them; /operator/ serves them over HTTP).
 */
public class AppCommands {
    static void register(Map<String, Commands.Handler> table) {
        table.put("CREATE_LOGIN_TOKEN", (s, m) -> {
            s.player.loginToken = UUID.randomUUID().toString();
            s.send(Commands.ok(m).writeAscii(s.player.loginToken));
        });
        // the client's answer to a GET_LOCAL_STORAGE push, without a reply: byte 0, ascii value
        table.put("GET_LOCAL_STORAGE", (s, m) -> {
            m.readByte();
            m.readAscii();
        });
    }

    /**
     * /token_login.jsp?nick=&token=&rd=: the player's last login token logs the page in once and
     * redirects to rd; any other token is refused.
     */
    static MockResponse tokenLogin(StandInServer server, HttpUrl url) {
        Player p = server.model.player(String.valueOf(url.queryParameter("nick")));
        if (p == null || p.loginToken == null || !p.loginToken.equals(url.queryParameter("token")))
            return new MockResponse().setResponseCode(403);
        p.loginToken = null;
        return new MockResponse().setResponseCode(302).setHeader("Location", String.valueOf(url.queryParameter("rd")));
    }

    /**
     * /assets.zip: the sounds of the assets folder, each entry named sound/&lt;name&gt;.mp3 as the
     * client looks them up.
     */
    static MockResponse assetsZip(File assets) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : new File(assets, "sound").listFiles()) {
                zip.putNextEntry(new ZipEntry("sound/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(bytes.toByteArray()));
    }

    /**
     * /operator/&lt;push&gt;?nick=&amp;...: a push of the methods below as an operator of the server
     * sends it, for a person trying the app with the start command, for example
     * /operator/navigate?nick=alice&amp;uri=vh://showUIExample.
     */
    static MockResponse operator(StandInServer server, HttpUrl url) {
        String nick = url.queryParameter("nick");
        Function<String, String> q = name -> String.valueOf(url.queryParameter(name));
        switch (url.pathSegments().get(1)) {
            case "alert" -> alert(server, nick, q.apply("text"), Integer.parseInt(q.apply("type")));
            case "ribbon" -> ribbon(server, nick, q.apply("text"));
            case "broadcast" -> broadcast(server, nick, q.apply("text"));
            case "headline" -> headline(server, q.apply("text"), q.apply("url"));
            case "navigate" -> navigate(server, nick, q.apply("uri"));
            case "confirmNavigate" -> confirmNavigate(server, nick, q.apply("uri"), q.apply("message"));
            case "reload" -> reload(server, nick);
            case "putLocalStorage" -> putLocalStorage(server, nick, q.apply("file"), q.apply("key"), q.apply("value"));
            case "getLocalStorage" -> getLocalStorage(server, nick, q.apply("file"), q.apply("key"));
            case "giveChips" -> giveChips(server, nick, Long.parseLong(q.apply("amount")));
            case "achievement" -> achievement(server, nick, q.apply("game"), q.apply("code"), q.apply("name"), Integer.parseInt(q.apply("prize")));
            case "levelUp" -> levelUp(server, nick, q.apply("name"));
            default -> {
                return new MockResponse().setResponseCode(404);
            }
        }
        return new MockResponse().setBody("sent\n");
    }

    public static void alert(StandInServer server, String nickName, String text, int type) {
        push(server, nickName, () -> new OutMessage("ALERT").writeString(text).writeByte(type));
    }

    public static void ribbon(StandInServer server, String nickName, String text) {
        push(server, nickName, () -> new OutMessage("RIBBON_MESSAGE").writeString(text));
    }

    /** A line from the player to every player logged in: name, text, data, data type, sender id. */
    public static void broadcast(StandInServer server, String fromNickName, String text) {
        Player from = server.model.player(fromNickName);
        push(server, null, () -> new OutMessage("BROADCAST").writeString(from.fullName).writeString(text).writeAscii("").writeByte(0).writeLong(from.id));
    }

    /** A headline for every player logged in: its text, then the URL that a tap opens. */
    public static void headline(StandInServer server, String text, String url) {
        push(server, null, () -> new OutMessage("HEADLINE.CREATE").writeString(text).writeAscii(url));
    }

    public static void navigate(StandInServer server, String nickName, String uri) {
        push(server, nickName, () -> new OutMessage("NAVIGATE").writeAscii(uri));
    }

    public static void confirmNavigate(StandInServer server, String nickName, String uri, String message) {
        push(server, nickName, () -> new OutMessage("CONFIRM_NAVIGATE").writeAscii(uri).writeString(message));
    }

    public static void reload(StandInServer server, String nickName) {
        push(server, nickName, () -> new OutMessage("RELOAD"));
    }

    public static void putLocalStorage(StandInServer server, String nickName, String file, String key, String value) {
        push(server, nickName, () -> new OutMessage("PUT_LOCAL_STORAGE").writeAscii(file).writeAscii(key).writeAscii(value));
    }

    /** The client answers with GET_LOCAL_STORAGE: byte 0, ascii value. */
    public static void getLocalStorage(StandInServer server, String nickName, String file, String key) {
        push(server, nickName, () -> new OutMessage("GET_LOCAL_STORAGE").writeAscii(file).writeAscii(key));
    }

    /** Gives the player chips: the chip explosion, then the new balances. */
    public static void giveChips(StandInServer server, String nickName, long amount) {
        Player p = server.model.player(nickName);
        p.chipBalance += amount;
        push(server, nickName, () -> new OutMessage("ANIMATE_CHIP_EXPLOSION").writeLong(amount));
        push(server, nickName, balances(p));
    }

    /** An achievement of a game: game id, code, name and prize, then the prize's new balances. */
    public static void achievement(StandInServer server, String nickName, String gameId, String code, String name, int prize) {
        Player p = server.model.player(nickName);
        p.chipBalance += prize;
        push(server, nickName, () -> new OutMessage("ACHM_ACHIEVED").writeAscii(gameId).writeAscii(code).writeString(name).writeInt(prize));
        push(server, nickName, balances(p));
    }

    /** Raises the player's level by one: old level, new level, the new level's name. */
    public static void levelUp(StandInServer server, String nickName, String levelName) {
        Player p = server.model.player(nickName);
        p.level++;
        push(server, nickName, () -> new OutMessage("UPDATE_LEVEL").writeInt(p.level - 1).writeInt(p.level).writeString(levelName));
    }

    private static Push balances(Player p) {
        return () -> new OutMessage("BALANCE_CHANGED").writeByte(-1).writeLong(p.chipBalance).writeLong(p.starBalance).writeLong(0).writeLong(0);
    }

    private interface Push {
        OutMessage make() throws IOException;
    }

    /** Sends to the sessions of the player logged in with this nickname, or of every player for null. */
    private static void push(StandInServer server, String nickName, Push push) {
        try {
            OutMessage m = push.make();
            for (Session s : server.sessions)
                if (s.player != null && (nickName == null || s.player.nickName.equals(nickName)))
                    s.send(m);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
