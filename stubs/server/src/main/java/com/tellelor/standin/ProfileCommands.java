package com.tellelor.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in game server: the commands of profile and identity: profiles, update, password, nick name, avatars.
 * A wrong password, a nick name in use or too few chips are refused with a status and a text; a
 * paid change takes its price from the player's chips and pushes the new balance (BALANCE_CHANGED).
 */
class ProfileCommands {
    private static final String[] AVATAR_CATEGORIES = {"FREE", "VIP", "EVENT"};
    /** The built-in avatars: 20 a category, ids 1-20, 101-120, 201-220, priced 0, 1000, 2000 chips. */
    private static final List<Avatar> AVATARS = new ArrayList<>();
    private static final int UPLOAD_PRICE = 250;
    private static final String AVATAR_PATH = "/com/tellelor/game/images/avatar/";
    private static final AtomicInteger uploads = new AtomicInteger();

    private record Avatar(short id, String category, short price) {
    }

    static {
        for (int c = 0; c < AVATAR_CATEGORIES.length; c++)
            for (int i = 1; i <= 20; i++)
                AVATARS.add(new Avatar((short) (c * 100 + i), AVATAR_CATEGORIES[c], (short) (c * 1000)));
    }

    static void register(Map<String, Commands.Handler> table) {
        // the form with byte 15 (after the id) asks for the full profile; the other forms go on
        Commands.Handler other = table.get("PLAYER_PROFILE");
        table.put("PLAYER_PROFILE", (s, m) -> {
            if (m.payload().length > 8 && m.payload()[8] == 15)
                fullProfile(s, m);
            else
                other.handle(s, m);
        });
        table.put("UPDATE_PROFILE", ProfileCommands::updateProfile);
        table.put("CHANGE_PASSWORD", ProfileCommands::changePassword);
        table.put("GET_NICK_CHANGE_COUNT", (s, m) -> s.send(Commands.ok(m).writeShort(s.player.nickChanges)));
        table.put("CHANGE_NICK_NAME", ProfileCommands::changeNickName);
        table.put("LIST_AVATAR_CATEGORY", ProfileCommands::listAvatarCategory);
        table.put("LIST_AVATAR", ProfileCommands::listAvatar);
        table.put("BUY_AVATAR", ProfileCommands::buyAvatar);
    }

    /**
     * long id, byte 15, then (from a profile link) ascii gameId and ascii "": the player's profile,
     * with the game records of that game only when a game id is given. The update dialog's request
     * stops after byte 15 and gets the same layout.
     */
    private static void fullProfile(Session s, InMessage m) throws IOException {
        Player p = s.server.model.player(m.readLong());
        m.readByte();
        String gameId = m.hasMore() ? m.readAscii() : "";
        if (m.hasMore())
            m.readAscii();
        if (p == null) {
            s.send(Commands.error(m, -1, "Không tìm thấy người chơi."));
            return;
        }
        OutMessage out = Commands.ok(m).writeAscii(p.nickName).writeString(p.fullName).writeAscii(p.avatar)
                .writeByte(p.male ? 1 : 0).writeAscii(p.birthday).writeString(p.statusMessage)
                .writeLong(p.chipBalance).writeLong(p.starBalance)
                // phone, email, address, admin (shown with a crown; none of the players is), club code and name, current path and its name
                .writeAscii("").writeAscii("").writeString("").writeByte(0)
                .writeAscii("").writeString("").writeAscii(p.path).writeString(PlaceCommands.placeName(s.server.model, p.path))
                .writeByte(0);
        out.writeByte(p.items.size());
        for (Player.Item i : p.items)
            out.writeAscii(i.image()).writeString(i.name()).writeString(i.desc()).writeAscii(i.position())
                    .writeString(i.tour()).writeAscii(i.created());
        List<Player.GameRecord> records = p.gameRecords.stream()
                .filter(r -> gameId.isEmpty() || r.gameCode().equals(gameId)).toList();
        out.writeByte(records.size());
        for (Player.GameRecord r : records)
            out.writeAscii(r.gameCode()).writeString(r.zoneName()).writeString(r.levelName())
                    .writeInt(r.win()).writeInt(r.lose()).writeInt(r.draw()).writeShort(r.level())
                    .writeLong(r.score()).writeLong(r.previousScore()).writeLong(r.nextScore());
        // a friend, or asked to be one
        out.writeByte(s.player.friendIds.contains(p.id) || p.friendRequestIds.contains(s.player.id) ? 1 : 0);
        out.writeByte(p.achievements.size());
        for (Player.Achievement a : p.achievements)
            out.writeAscii(a.image()).writeString(a.name()).writeString(a.desc()).writeLong(a.transId())
                    .writeLong(a.time()).writeAscii(a.gameId());
        s.send(out);
    }

    /**
     * str fullName, byte male, ascii birthday, str statusMessage, str password.
     */
    private static void updateProfile(Session s, InMessage m) throws IOException {
        String fullName = m.readString();
        boolean male = m.readByte() == 1;
        String birthday = m.readAscii();
        String statusMessage = m.readString();
        if (wrongPassword(s, m, m.readString()))
            return;
        Player p = s.player;
        p.fullName = fullName;
        p.male = male;
        p.birthday = birthday;
        p.statusMessage = statusMessage;
        s.send(Commands.ok(m));
    }

    /**
     * str oldPassword, str newPassword.
     */
    private static void changePassword(Session s, InMessage m) throws IOException {
        if (wrongPassword(s, m, m.readString()))
            return;
        s.player.password = m.readString();
        s.send(Commands.ok(m));
    }

    /**
     * ascii newNick, str password: the n-th change costs 500 + 1000 + ... + 500·(n-1) chips, as the
     * client shows; the reply is the nick name now in force.
     */
    private static void changeNickName(Session s, InMessage m) throws IOException {
        String nickName = m.readAscii();
        if (wrongPassword(s, m, m.readString()))
            return;
        Player p = s.player;
        if (s.server.model.player(nickName) != null) {
            s.send(Commands.error(m, 18, "Tên đăng nhập " + nickName + " đã có người dùng."));
            return;
        }
        int cost = 0;
        for (int i = 0; i < p.nickChanges; i++)
            cost += 500 * (i + 1);
        if (!charge(s, m, cost))
            return;
        p.nickName = nickName;
        p.nickChanges++;
        s.send(Commands.ok(m).writeAscii(p.nickName));
    }

    private static void listAvatarCategory(Session s, InMessage m) throws IOException {
        OutMessage out = Commands.ok(m).writeByte(AVATAR_CATEGORIES.length);
        for (String category : AVATAR_CATEGORIES)
            out.writeAscii(category);
        s.send(out);
    }

    /**
     * ascii category, short start (from 1), byte count: that page of the category's avatars, then
     * the previous and next page's start (-1 where there is none).
     */
    private static void listAvatar(Session s, InMessage m) throws IOException {
        String category = m.readAscii();
        int start = m.readShort();
        int count = m.readByte();
        List<Avatar> all = AVATARS.stream().filter(a -> a.category().equals(category)).toList();
        List<Avatar> page = all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + count, all.size()));
        OutMessage out = Commands.ok(m).writeByte(page.size());
        for (Avatar a : page)
            out.writeShort(a.id()).writeAscii("Avatar " + a.id()).writeShort(a.price());
        s.send(out.writeShort(start > 1 ? Math.max(1, start - count) : -1)
                .writeShort(start - 1 + count < all.size() ? start + count : -1));
    }

    /**
     * short avatarId: a built-in avatar at its price; or -1 and the bytes of a PNG, uploaded for
     * 250 chips and answered with its new path.
     */
    private static void buyAvatar(Session s, InMessage m) throws IOException {
        short id = m.readShort();
        Player p = s.player;
        if (id == -1) {
            byte[] png = m.readBytes();
            if (!charge(s, m, UPLOAD_PRICE))
                return;
            p.avatarImage = png;
            p.avatar = AVATAR_PATH + "upload" + p.id + "_" + uploads.incrementAndGet() + ".png";
            s.send(Commands.ok(m).writeAscii(p.avatar));
            return;
        }
        Avatar avatar = AVATARS.stream().filter(a -> a.id() == id).findFirst().orElse(null);
        if (avatar == null) {
            s.send(Commands.error(m, -1, "Không có ảnh " + id + "."));
            return;
        }
        if (!charge(s, m, avatar.price()))
            return;
        p.avatar = AVATAR_PATH + "builtin" + id + ".png";
        p.avatarImage = null;
        s.send(Commands.ok(m));
    }

    private static boolean wrongPassword(Session s, InMessage m, String password) throws IOException {
        if (s.player.password.equals(password))
            return false;
        s.send(Commands.error(m, 19, "Sai mật khẩu."));
        return true;
    }

    /**
     * Takes the price from the player's chips and pushes the new balance, or refuses (status 17,
     * out of money) when they are too few.
     */
    private static boolean charge(Session s, InMessage m, long price) throws IOException {
        Player p = s.player;
        if (p.chipBalance < price) {
            s.send(Commands.error(m, 17, "Bạn không đủ Chip."));
            return false;
        }
        if (price > 0) {
            p.chipBalance -= price;
            s.send(new OutMessage("BALANCE_CHANGED").writeByte(-1).writeLong(p.chipBalance).writeLong(p.starBalance)
                    .writeLong(0).writeLong(0));
        }
        return true;
    }
}
