/*
 * Runs a command-based binary protocol over a WebSocket whose transport a subclass supplies
 * through createWebSocket, sendData, closeWebSocket and isOpen. send encodes an OutboundMessage
 * and records its ResponseHandler under the command code. Incoming frames go to processMessage,
 * which decodes the header and queues the message. When not paused, it routes the message to the
 * pending ResponseHandler, answers PING, or passes it to a registered RequestHandler. Handlers run
 * through GU.postRunnable and do nothing once the socket is closed, and a self-rescheduling
 * keep-alive pings after silence and closes when a ping goes unanswered.
 */
package com.tellelor.game.network;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.CommandTranslator;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractWebSocketClient {
    /**
     * While inactive, only these command codes reach RequestHandlers; replies to pending requests
     * and PING are still handled.
     */
    private static final List<String> inactiveAllowedCommandCodes = Arrays.asList(
        "ALERT", "ACHM_ACHIEVED",
        "PM.UNREAD", "BROADCAST", "REFINE_PROFILE", "CHAT.MSG", "RECHARGE_BY_SC", "LOCK_CHIP_BAL", "UNLOCK_CHIP_BAL", "BALANCE_CHANGED", "SCORE_CHANGED"
    );

    /**
     * Handlers for server-initiated messages, keyed by command code; registering the same code
     * again replaces the earlier handler.
     */
    protected final Map<String, RequestHandler> reqHandlers = new HashMap<>();
    /**
     * Holds at most one pending reply per command code; the first incoming message with that code
     * removes the entry, so replies are matched by code alone.
     */
    protected final Map<String, SendArgument> resHandlers = new HashMap<>();
    /**
     * Messages wait here while paused; paused starts true, so frames arriving before the socket
     * opens are kept rather than dispatched.
     */
    protected final LinkedList<InboundMessage> pendingMessages = new LinkedList<>();

    /**
     * Zero until the socket opens; onWebSocketClose treats zero as a close event that came before
     * the connection was up and ignores it.
     */
    protected long lastReceivedTime = 0;
    protected long lastSentTime;
    protected long lastRequestTime;
    protected String lastCommand;

    private long lastPingTime;
    private final float keepAliveInterval = 7.5f;
    /**
     * Milliseconds of silence after which an unanswered PING closes the socket.
     */
    private final long keepAliveTimeout = 15000;
    private boolean active = true;
    protected boolean paused = true;

    protected CommandTranslator translator;

    public AbstractWebSocketClient(String url, ArgCallback<AbstractWebSocketClient> callback) throws Exception {
        translator = GU.getCommandTranslator();
        // Without a network the socket is never created, so isOpen stays false and every send is
        // dropped.
        if (GU.getConnectivityHelper() != null && !GU.getConnectivityHelper().isNetworkConnected()) {
            GU.notifyNetworkUnreached();
            return;
        }
        createWebSocket(url, callback);
    }

    public void close() {
        closeWebSocket(() -> {
            Gdx.app.log("NW", "WebSocketClient finished");
            // GU is told of the closure only when not paused and this is still GU's current
            // client, so closing an old or paused client does not report a disconnect.
            if (!paused && this == GU.getWebSocketClient()) GU.onWebSocketClosed();
        });
    }

    protected void onWebSocketError() {
        // Alerts only while paused, which covers a failure before onWebSocketOpen has unpaused the
        // client.
        if (paused) GU.postRunnable(() -> GU.alert(GU.getString("CONNECT_FAIL"), 0));
        close();
    }

    protected void onWebSocketClose() {
        if (lastReceivedTime == 0) return;
        close();
    }

    protected void onWebSocketOpen(ArgCallback<AbstractWebSocketClient> callback) {
        // Unpauses first; only if the transport reports open does it stamp lastReceivedTime so the
        // keep-alive sees a fresh connection, start the keep-alive and hand this client to the
        // callback.
        paused = false;
        if (!isOpen()) return;
        GU.hideAllProgressBar();
        Gdx.app.log("NW", "WebSocketClient started");
        lastReceivedTime = System.currentTimeMillis();
        startKeepAlive();
        GU.onWebSocketOpened(this);
        GU.postRunnable(() -> GU.safeInvoke(callback, this));
    }

    public void keepAlive() {
        // Sends a request only when no request expecting a reply has gone out for 60 s;
        // DefaultResponseHandler takes the reply.
        if (System.currentTimeMillis() - lastRequestTime > 60000L) {
            send(new OutboundMessage("GET_CLIENT_MODE"), new DefaultResponseHandler(), false, false);
        }
    }

    public void send(OutboundMessage msg, ResponseHandler res, boolean noDuplicate, boolean hasProgressBar) {
        // true maps to a 10-second timeout, which shows the progress bar and makes the pending
        // entry expire; false gives 0, meaning no bar and no expiry.
        send(msg, res, noDuplicate, hasProgressBar ? 10f : 0);
    }

    public void send(OutboundMessage msg, ResponseHandler res, boolean noDuplicate, float timeOut) {
        long now = System.currentTimeMillis();
        // Drops a repeat of the last sent command within 200 ms, e.g. two taps 150 ms apart send
        // once.
        if (noDuplicate && lastCommand != null && lastCommand.equals(msg.getCommandCode()) && now - lastSentTime < 200) {
            return;
        }
        if (res != null) {
            SendArgument arg = resHandlers.get(msg.getCommandCode());
            if (arg != null) {
                // Skips the send while a request with this code is pending and its expireTime is
                // still in the future; expireTime 0 (no timeout) never matches.
                if (arg.expireTime > System.currentTimeMillis()) {
                    return;
                }
            }
        }

        byte[] bytes;
        try {
            bytes = msg.toByteArray(translator);
        } catch (Exception e) {
            // An encoding failure is reported without closing the socket, unlike a failure while
            // sending below.
            GU.handleException(e);
            return;
        }

        try {
            // The handler is recorded before the send, since the reply can arrive on the socket
            // thread before sendData returns.
            if (res != null) {
                synchronized (resHandlers) {
                    resHandlers.put(msg.getCommandCode(), new SendArgument(res, timeOut));
                }
            }
            // False means no socket; the handler is dropped, so none waits for a reply.
            if (!sendData(bytes)) {
                if (res != null) resHandlers.remove(msg.getCommandCode());
                return;
            }

            Gdx.app.log("NW", "SENT " + msg);
            // Updated only after sendData succeeds, so a failed send never makes a retry look like
            // a duplicate.
            lastSentTime = now;

            if (res != null) {
                // Only requests with a reply handler count toward keepAlive's 60-second idle
                // check; PING and PONG do not.
                lastRequestTime = now;
                if (timeOut > 0) GU.showProgressBar(timeOut);
            }
            lastCommand = msg.getCommandCode();
        } catch (Exception e) {
            GU.handleException(e);
            close();
        }
    }

    protected void processMessage(byte[] bytes) {
        String commandCode;
        int dataOffset;
        byte b0 = bytes[0];
        // A negative first byte is the negated length of an inline code: -4 plus four bytes gives
        // a 4-character code and data offset 5. Otherwise two big-endian bytes form a number, e.g.
        // 0x01 0x03 is 259, kept as "259" if the translator has no code.
        if (b0 < 0) {
            commandCode = new String(bytes, 1, -b0);
            dataOffset = 1 + (-b0);
        } else {
            int commandNum = (b0 << 8) | (bytes[1] & 0xff);
            commandCode = translator.getCommandCode(commandNum);
            if (commandCode == null) commandCode = String.valueOf(commandNum);
            dataOffset = 2;
        }

        InboundMessage msg;
        try {
            msg = new InboundMessage(commandCode, bytes, dataOffset);
        } catch (Exception e) {
            GU.handleException(e);
            close();
            return;
        }

        Gdx.app.log("NW", "RECV " + msg);
        // Any arriving message counts as activity for the keep-alive, even one queued while
        // paused.
        lastReceivedTime = System.currentTimeMillis();

        synchronized (pendingMessages) {
            pendingMessages.addLast(msg);
        }

        // Draining under the lock keeps arrival order; messages queued while paused are dispatched
        // by the next frame that arrives unpaused.
        if (!paused) {
            synchronized (pendingMessages) {
                while (!pendingMessages.isEmpty() ) {
                    processMessage(pendingMessages.removeFirst());
                }
            }
        }
    }

    private void processMessage(InboundMessage msg) {
        try {
            String commandCode = msg.getCommandCode();
            SendArgument sendArgument;
            synchronized (resHandlers) {
                sendArgument = resHandlers.remove(commandCode);
            }
            // A pending reply entry takes the message even if a RequestHandler is registered for
            // the same code.
            if (sendArgument != null) {
                GU.postRunnable(() -> {
                    try {
                        if (!isOpen()) {
                            return; //already closed
                        }
                        // A reply starts with a result byte: 0 is success; any other value is
                        // followed by an error string, and that value is passed to GU.alert with
                        // the text when the handler returns false.
                        byte result = msg.readByte();
                        if (result == 0) {
                            sendArgument.handler.handle(msg, true, null);
                        } else {
                            String errorMsg = msg.readString();
                            if (!sendArgument.handler.handle(msg, false, errorMsg)) { //unhandled error
                                if (errorMsg != null && !errorMsg.isEmpty()) {
                                    GU.alert(errorMsg, result);
                                }
                            }
                        }
                        // Only requests sent with a timeout showed a progress bar, so only they
                        // hide it here.
                        if (sendArgument.expireTime > 0) {
                            GU.hideProgressBar();
                        }
                    } catch (Exception e) {
                        GU.handleException(e);
                        close();
                    }
                });
            } else if (commandCode.equals("PING")) {
                // PING is answered at once on the receiving thread, with no handler and no reply
                // tracking.
                send(new OutboundMessage("PONG"), null, false, false);
            } else {
                if (active || inactiveAllowedCommandCodes.contains(commandCode)) {
                    RequestHandler handler;
                    synchronized (reqHandlers) {
                        handler = reqHandlers.get(commandCode);
                    }
                    if (handler == null) {
                        Gdx.app.log("NW", "No handler for message " + commandCode);
                    } else {
                        GU.postRunnable(() -> {
                            try {
                                if (GU.getApp() == null) {
                                    return;
                                }
                                if (!isOpen()) {
                                    return; //already closed
                                }
                                handler.handle(commandCode, msg);
                            } catch (Exception e) {
                                GU.handleException(e);
                                close();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            GU.handleException(e);
            close();
        }
    }

    private void startKeepAlive() {
        GU.schedule((Runnable) () -> {
            if (!isOpen()) return;
            long now = System.currentTimeMillis();
            // Read once into a local so both checks below use the same value while the socket
            // thread may update the field.
            long lastReceivedTime = this.lastReceivedTime;
            long lastActiveTime = now - lastReceivedTime;
            // Closes only if a PING went out after the last received message. With the last
            // receipt at 0, a tick near 7.5 s pings; near 22.5 s the silence exceeds 15000 ms
            // after that ping, so it closes.
            if (lastActiveTime > keepAliveTimeout && lastReceivedTime < lastPingTime) {
                close();
                return;
            }
            // keepAliveInterval is in seconds, lastActiveTime in milliseconds
            if (lastActiveTime >= keepAliveInterval * 1000) {
                send(new OutboundMessage("PING"), null, false, false);
                lastPingTime = System.currentTimeMillis();
            }
            // The chain of ticks ends at the isOpen check once the socket is closed.
            startKeepAlive();
        }, keepAliveInterval);
    }

    public void registerHandler(String commandCode, RequestHandler handler) {
        reqHandlers.put(commandCode, handler);
    }

    public void unregisterHandler(String commandCode) {
        reqHandlers.remove(commandCode);
    }

    public abstract void closeWebSocket(Runnable finishCallback);

    public abstract void createWebSocket(
        String url,
        ArgCallback<AbstractWebSocketClient> callback
    ) throws Exception;

    /**
     * Limits request dispatch to inactiveAllowedCommandCodes until reactivate is called.
     */
    public void inactivate() {
        active = false;
    }

    public abstract boolean isOpen();

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        // While paused, messages are queued, close no longer reports to GU, and errors alert.
        paused = true;
    }

    public void reactivate() {
        active = true;
    }

    public void resume() {
        // Does not drain the queue; queued messages are dispatched when the next frame arrives.
        paused = false;
    }

    public abstract boolean sendData(byte[] bytes);

    /**
     * expireTime stays 0 when timeOut is 0 or less; timeOut 10 gives now plus 10000 ms, after
     * which a new send with that code may replace the entry.
     */
    protected static class SendArgument {
        public ResponseHandler handler;
        public long expireTime;

        public SendArgument(ResponseHandler handler, float timeOut) {
            this.handler = handler;
            if (timeOut > 0) {
                this.expireTime = System.currentTimeMillis() + (long) (1000 * timeOut);
            }
        }
    }
}
