/*
 * Opens a server page in the external browser, either directly or through token login. For token
 * login it first asks the server for a login token. It then opens token_login.jsp with the
 * player's escaped nickname, the token, and the target path as rd. The static method is shared
 * with other callbacks.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringEscapeUtil;

public class OpenGameUrlCallback implements Callback {

    private final String url;
    private final boolean loginRequired;

    public OpenGameUrlCallback(String url, boolean loginRequired) {
        this.url = url;
        this.loginRequired = loginRequired;
    }

    @Override
    public void call() throws Exception {
        openGameUrl(url, loginRequired);
    }

    public static void openGameUrl(String url, boolean loginRequired) {
        if (loginRequired) {
            // The browser opens only once the server returns the token, inside the response
            // processor.
            GU.send(new OutboundMessage("CREATE_LOGIN_TOKEN"), new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    String token = in.readAscii();
                    Gdx.net.openURI(GU.getServerHttpURL() + "/token_login.jsp?nick=" + StringEscapeUtil.escapeUrl(GU.getCPlayer().getNickName()) + "&token=" + StringEscapeUtil.escapeUrl(token) + "&rd=" + StringEscapeUtil.escapeUrl(url));
                }
            }, false, true);
        } else {
            // url is appended to the server URL as is, so it carries its own leading slash, as in
            // "/page.jsp".
            Gdx.net.openURI(GU.getServerHttpURL() + url);
        }
    }

}
