/*
 * Client-side model of a game zone: it fetches and caches the zone's bet amounts and room list
 * from the server and uses them to pick a room, enter or create tables and start quick play. Bet
 * amounts are cached per zone id in a static map shared by all zones, while room data sits in
 * parallel lists indexed alike and reused for 10 s after a request. open runs fillRoomList first,
 * so findSuitableRoom, which reads those lists, has data when automatic room selection runs. Each
 * request goes through GU.send with a reply handler that reads the fields in the order the server
 * writes them.
 */
package com.tellelor.game.core;

import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Game zone, where players play together
 */
public abstract class Zone extends Place {
    
    /**
     * Static, so bet amounts fetched for a zone id are reused by every later Zone with that id.
     */
    public static final Map<String, List<Integer>> betAmountsById = new HashMap<>();
    
    /**
     * When true, open enters a suitable room by itself instead of showing room selection.
     */
    public boolean skipRoomSelection = true;
    /**
     * Millisecond time before which the cached room lists are reused without a new request.
     */
    private long nextRoomFillTime = 0;
    
    /**
     * These lists are parallel: index i in each one describes the same room.
     */
    public LinkedList<Byte> roomIds;
    public LinkedList<String> roomNames;
    public LinkedList<Short> roomClientCounts;
    public LinkedList<Short> roomTableCounts;
    public LinkedList<Short> roomMaxTableCounts;
    public LinkedList<Byte> roomCurrencies;
    /**
     * Sent as a short in hundredths, e.g. 150 becomes 1.5.
     */
    public double entranceRate;
    
    /**
     * Filled by fillBetAmt; hasUI reads it, so it must be filled before hasUI is called.
     */
    public List<Integer> betAmounts;
    
    /**
     * Used by quickPlay to show the table creation form.
     */
    public ITableBuilder tb;
    
    public Zone(String id, Place parent) {
        super(id, parent);
    }
    
    public void fillBetAmt(final Callback callback) throws Exception {
        // A cached entry calls the callback right away, without a server round trip.
        final List<Integer> betAmounts0 = betAmountsById.get(getId());
        if (betAmounts0 != null) {
            betAmounts = betAmounts0;
            callback.call();
            return;
        }
        final OutboundMessage message = new OutboundMessage("LIST_BET_AMT");
        message.writeAscii(getId());
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                // The reply holds a byte count followed by that many ints.
                final byte size = message.readByte();
                final List<Integer> betAmounts = new ArrayList<Integer>(size);
                for (int i = 0; i < size; i++) {
                    betAmounts.add(message.readInt());
                }
                Zone.this.betAmounts = betAmounts;
                // Stored both on this instance and in the shared cache.
                betAmountsById.put(getId(), betAmounts);
                callback.call();
            }
        }, true, true);
    }
    
    public void fillRoomList(Callback callback) {
        // Reuses the lists only when a reply has already filled them; callback exceptions here go
        // to GU.handleException.
        if (nextRoomFillTime > System.currentTimeMillis() && roomIds != null) {
            try {
                callback.call();
            } catch (Exception ex) {
                GU.handleException(ex);
            }
            return;
        }
        // Set before sending, so calls within 10 s reuse the current lists once a first reply has
        // filled them.
        nextRoomFillTime = System.currentTimeMillis() + 10000L;
        final OutboundMessage message = new OutboundMessage("LIST_ZONE_ROOM");
        try {
            message.writeAscii(getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                // New lists are built for each reply, so earlier references are not changed.
                roomIds = new LinkedList<Byte>();
                roomNames = new LinkedList<String>();
                roomClientCounts = new LinkedList<Short>();
                roomTableCounts = new LinkedList<Short>();
                roomMaxTableCounts = new LinkedList<Short>();
                roomCurrencies = new LinkedList<Byte>();
                
                // Layout: count, then per room its id, name, client count, table count and max
                // table count, then a second block with one currency byte per room, then the
                // entrance rate.
                final byte size = message.readByte();
                for (byte i = 0; i < size; ++i) {
                    final byte id = message.readByte();
                    final String name = message.readString();
                    final short cc = message.readShort();
                    final short tc = message.readShort();
                    short mtc = message.readShort();
                    // Capped at 80, which also caps the 80 % threshold in findSuitableRoom at 64
                    // tables.
                    if (mtc > 80) {
                        mtc = 80;
                    }
                    roomIds.add(id);
                    roomNames.add(name);
                    roomClientCounts.add(cc);
                    roomTableCounts.add(tc);
                    roomMaxTableCounts.add(mtc);
                }
                for (byte i = 0; i < size; ++i) {
                    final byte cur = message.readByte();
                    roomCurrencies.add(cur);
                }
                entranceRate = message.readShort() / 100.0;
                callback.call();
            }
        }, true, true);
    }
    
    @Override
    public void open(final String match, final Callback callback, boolean ignoreAutoRoomSelection) {
        fillRoomList(() -> {
            // With auto selection on and not bypassed, the zone opens and then enters the suitable
            // room in mode 1, with the caller's callback passed on to that entry.
            if (!skipRoomSelection || ignoreAutoRoomSelection) {
                Zone.super.open(match, callback, ignoreAutoRoomSelection);
            } else {
                Zone.super.open(match, () -> enterChild(findSuitableRoom() + "", "", (byte) 1, callback, null, false), true);
            }
        });
    }
    
    public void quickPlay() {
        GU.send(new OutboundMessage("QUICK_PLAY"), (message, is, throwable) -> {
            // A false reply flag means no table was given back: the player is moved into a room
            // and the creation form is shown for it.
            if (!is) {
                // show dialog to create table
                enterSuitableRoomIfNotInRoom(tct -> {
                    tb.showCreationForm(tct, null);
                });
                return true;
            }
            // A found table comes back as its id, an attribute string, key/value table props,
            // table type and bet amount id, all read in that order.
            final String tableId = message.readAscii();
            final String attrs = message.readString();
            final byte tablePropsCount = message.readByte();
            Map<String, String> tableProps = new LinkedHashMap<>();
            
            for (int i = 0; i < tablePropsCount; ++i) {
                final String key = message.readAscii();
                final String val = message.readString();
                tableProps.put(key, val);
            }
            GU.getCPlayer().setTableAttrs(tableProps);
            GU.getCPlayer().setTableType(message.readByte());
            final byte betAmtId = message.readByte();
            GU.getCPlayer().setTableBetAmtId(betAmtId);

            // The table id is given relative to this zone by removing the "Lobby.<zoneId>."
            // prefix, e.g. "Lobby.z1.3.7" becomes "3.7"; ids no longer than the prefix are not
            // followed.
            final String matchPrefix = "Lobby." + getId() + ".";
            if (matchPrefix.length() < tableId.length()) {
                gotoPlace(tableId.substring(matchPrefix.length()), "", (byte) 1, null, null);
            }
            return true;
        }, true, true);
    }
    
    public void enterTable(boolean player, String roomId, int tableNumber, boolean hasPassword, String password, final byte betAmtId, final int tableType, final Map<String, String> attrs) throws Exception {
        final Zone zone = GU.currentPlace.findZone();
        if (zone != this) {
            GU.alert("NOT IN CURRENT ZONE", 0);
        }
        // A table that needs a password and has none given prompts for one; the player's table
        // settings are set only after the prompt answers.
        if (hasPassword && (password == null || password.isEmpty())) {
            GU.promptPassword(GU.getString("ENTER_TABLE_PASSWORD"), "", (password0) -> {
                final CPlayer cp = GU.getCPlayer();
                cp.setTableBetAmtId(betAmtId);
                cp.setTableType(tableType);
                cp.setTableAttrs(attrs);
                
                // Spectators (player false) enter in mode 1 and players in mode 0, at the path
                // room id dot table number.
                gotoPlace(roomId + "." + tableNumber, password0, !player ? (byte) 1 : (byte) 0, null, null);
            });
        } else {
            final CPlayer cp = GU.getCPlayer();
            cp.setTableBetAmtId(betAmtId);
            cp.setTableType(tableType);
            cp.setTableAttrs(attrs);
            
            gotoPlace(roomId + "." + tableNumber, password, !player ? (byte) 1 : (byte) 0, null, null);
        }
    }
    
    public void createTable(final String roomId, final byte betAmtId, final Map<String, String> tableAttrs, final Callback callback) throws Exception {
        final Zone zone = GU.currentPlace.findZone();
        if (zone != this) {
            GU.alert("NOT IN CURRENT ZONE", 0);
            return;
        }
        // Sends the bet amount id, the attribute count as one byte, then each key as ASCII and
        // each value as a string.
        final OutboundMessage message = new OutboundMessage("CREATE_RULE");
        message.writeByte(betAmtId);
        message.writeByte((byte) tableAttrs.size());
        for (Map.Entry<String, String> entry : tableAttrs.entrySet()) {
            final String key = entry.getKey();
            final String val = entry.getValue();
            message.writeAscii(key);
            message.writeString(val);
            
        }
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                final CPlayer cp = GU.getCPlayer();
                cp.setTableBetAmtId(betAmtId);
                // A created table starts as type 0, with the current and target modes both set to
                // 1.
                cp.setTableType(0);
                cp.setTableAttrs(tableAttrs);
                
                cp.setCurrentMode((byte) 1);
                cp.setTargetMode((byte) 1);
                
                final String tableNum = message.readAscii();
                // The reply holds the new table number, which is entered without the usual
                // navigation feedback.
                silentGotoPlace(roomId + "." + tableNum, callback, null);
            }
        }, true, true);
    }
    
    public void enterSuitableRoomIfNotInRoom(ArgCallback<String> callback) throws Exception {
        // When already in a room the callback gets that room's id right away.
        final Room room = GU.currentPlace.findRoom();
        if (room != null) {
            callback.call(room.getId());
            return;
        }
        final String roomId = findSuitableRoom() + "";
        enterChild(roomId, "", (byte) 1, () -> callback.call(roomId), null, false);
    }
    
    public Byte findSuitableRoom() {
        // first room that is below 80% of its table limit
        for (int i = 0; i < roomIds.size(); i++) {
            final byte roomId = roomIds.get(i);
            final short tc = roomTableCounts.get(i);
            final short mtc = roomMaxTableCounts.get(i);
            if (tc < mtc * 0.8) {
                return roomId;
            }
        }
        // otherwise the room with the most tables
        Byte roomId = null;
        short maxCc = 0;
        for (int i = 0; i < roomIds.size(); i++) {
            final byte _roomId = roomIds.get(i);
            final short cc = roomTableCounts.get(i);
            
            if (roomId == null || maxCc < cc) {
                roomId = _roomId;
                maxCc = cc;
            }
        }
        return roomId;
    }
    
    @Override
    public boolean hasUI() {
        // neu chi co 1 muc bet
        return betAmounts.size() > 1;
    }
    
    public abstract void showTableDialog(String type, short blindBet, boolean player, String password, String attrs) throws Exception;
    
    @Override
    public byte getChatChannel() {
        // Zones use chat channel 2.
        return 2;
    }
}
