/*
 * Supplies the transport with an OkHttp WebSocket built from the app's shared client and sending
 * the app's User-Agent. Listener events feed the base class: onOpen unpauses it and starts the
 * keep-alive. Binary frames, and text frames passed through StringUtil.base64StringToByteArray, go
 * to processMessage. Closing, close and failure events close the client. The ws field is the only
 * connection state, and isOpen is true while it is set.
 */
package com.tellelor.game.network;

import com.tellelor.game.GU;
import com.tellelor.game.JavaExApp;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.util.StringUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient extends AbstractWebSocketClient {
    private WebSocket ws;

    public WebSocketClient(String wss, ArgCallback<AbstractWebSocketClient> callback) throws Exception {
        super(wss, callback);
    }

    @Override
    public void createWebSocket(String socketUrl, ArgCallback<AbstractWebSocketClient> callback) {
        Request request = new Request.Builder().url(socketUrl).header("User-Agent", GU.getApp().getUserAgent()).build();
        ws = ((JavaExApp)GU.getApp()).client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                onWebSocketOpen(callback);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                processMessage(StringUtil.base64StringToByteArray(text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                processMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Both closing and closed call here; the second finds ws already null, so the
                // finish callback runs at most once.
                onWebSocketClose();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onWebSocketClose();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                t.printStackTrace();
                onWebSocketError();
            }
        });
    }

    @Override
    public void closeWebSocket(Runnable finishCallback) {
        // Clearing ws first makes isOpen false at once, so posted handlers do nothing and repeat
        // calls are no-ops; finishCallback runs only when a socket was present.
        WebSocket otherWs = ws;
        ws = null;
        if (otherWs != null) {
            // 1000 is the WebSocket normal-closure code.
            otherWs.close(1000, "");
            if (finishCallback != null) finishCallback.run();
        }
    }

    @Override
    public boolean sendData(byte[] bytes) {
        // A local copy so a concurrent close cannot null the field between the check and the send.
        WebSocket otherWs = ws;
        if (otherWs == null) {
            return false;
        }
        otherWs.send(ByteString.of(bytes, 0, bytes.length));
        return true;
    }

    @Override
    public boolean isOpen() {
        return ws != null;
    }
}
