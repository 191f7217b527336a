/*
 * Provides the base lobby place: it sits under a parent place, reports chat channel 1, enters
 * zones as child places and tears down the session on close. `close` pauses and closes the shared
 * web socket client and logs out the Google account, then calls `doClose` whether or not a client
 * was found. `navigate` turns a path into a lobby-relative place name and moves there through the
 * lobby found from `GU.currentPlace`. For the "table" target it first asks the server for table
 * data and stores the table's attributes, type and bet id on the current player, and only then
 * navigates from inside the response handler.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.GoogleAuthenticator;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Lobby extends Place {
    public Lobby(Place parentPlace) {
        super("Lobby", parentPlace);
    }

    @Override
    public byte getChatChannel() {
        return 1;
    }

    /**
     * Enters the child place named by the zone code, with an empty second argument, mode 0 and a
     * false final flag.
     */
    public void enterZone(String zoneCode, Callback callback, Callback failCallback) throws Exception {
        this.enterChild(zoneCode, "", (byte) 0, callback, failCallback, false);
    }

    @Override
    public void close(Callback callback, boolean async) throws Exception {
        AbstractWebSocketClient client = GU.getWebSocketClient();
        // Network teardown and logout happen only when a client exists; `doClose` runs in both
        // cases.
        if (client != null) {
            client.pause();
            client.close();
            GoogleAuthenticator account = GU.getApp().getGoogleAuthenticator();
            if (account != null) {
                account.logout();
            }
        }
        doClose(callback, async);
    }

    public void navigate(String target, String path, String tag, byte mode, Callback callback, Callback failCallback) throws Exception {
        // Returns without calling either callback when target or path is null or empty, so the
        // caller gets no failure signal.
        if (target == null || target.isEmpty() || path == null || path.isEmpty()) return;
        if (target.equals("table")) {
            OutboundMessage request = new OutboundMessage("GET_TABLE_DATA");
            // The server always receives the path with the "Lobby." prefix; for example "a.b" is
            // sent as "Lobby.a.b", while "Lobby.a.b" is sent unchanged.
            request.writeAscii(path.startsWith("Lobby.") ? path : ("Lobby." + path));
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    // Reads must follow the response layout exactly: the leading long and each
                    // slot's nine fields are consumed only to reach the attribute block.
                    response.readLong();
                    byte slotCount = response.readByte();
                    // slot entries are not used here, only skipped
                    for (int slot = 0; slot < slotCount; ++slot) {
                        response.readLong();
                        response.readString();
                        response.readAscii();
                        response.readShort();
                        response.readByte();
                        response.readLong();
                        response.readLong();
                        response.readLong();
                        response.readByte();
                    }
                    // `LinkedHashMap` keeps the attributes in the order received; a repeated key
                    // keeps its last value.
                    Map<String, String> attrs = new LinkedHashMap<>();
                    // The count is a signed byte, so a value above 127 reads as negative and the
                    // loop adds nothing.
                    byte count = response.readByte();
                    for (int i = 0; i < count; ++i) {
                        attrs.put(response.readAscii(), response.readString());
                    }
                    byte tableType = response.readByte();
                    byte betAmtId = response.readByte();
                    GU.getCPlayer().setTableAttrs(attrs);
                    GU.getCPlayer().setTableType(tableType);
                    GU.getCPlayer().setTableBetAmtId(betAmtId);
                    String placeName = path;
                    // The prefix is stripped only at position 0; for example "Lobby.a.b" becomes
                    // "a.b", while "x.Lobby.y" is kept whole.
                    if (placeName.indexOf("Lobby.") == 0) placeName = placeName.substring("Lobby.".length());
                    // The lobby is looked up from the current place when the response arrives, not
                    // taken from this instance; if none is found, nothing navigates and neither
                    // callback runs.
                    Lobby lobby = GU.currentPlace.findLobby();
                    if (lobby != null) {
                        lobby.gotoPlace(placeName, "", mode, callback, failCallback);
                    }
                }
            }, true, true);
        } else {
            // Non-table targets navigate at once with no server round trip.
            String placeName = path;
            if (placeName.indexOf("Lobby.") == 0) placeName = placeName.substring("Lobby.".length());
            Lobby lobby = GU.currentPlace.findLobby();
            if (lobby != null) {
                lobby.gotoPlace(placeName, "", mode, callback, failCallback);
            }
        }
    }

    /**
     * Implementations hand the chosen zone code to the callback.
     */
    public abstract void chooseGame(ArgCallback<String> callBack);
}
