/*
 * Follows the same token-login flow as OpenGameUrlCallback, except that the token login page opens
 * in the in-app web view through GU.openWebView. Without login, the path is opened through
 * Gdx.net.openURI.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringEscapeUtil;

public class OpenGameUrlInWebViewCallback implements Callback{
    
    private final String url;
    private final boolean loginRequired;

    public OpenGameUrlInWebViewCallback(String url, boolean loginRequired) {
        this.url = url;
        this.loginRequired = loginRequired;
    }
    
    @Override
    public void call() throws Exception {
        openGameUrl(url, loginRequired);
    }

    public static void openGameUrl(String url, boolean loginRequired) {
        if (loginRequired) {
            GU.send(new OutboundMessage("CREATE_LOGIN_TOKEN"), new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    String token = in.readAscii();
                    // The target path travels escaped in rd, so a path such as "/a.jsp?x=1" stays
                    // one parameter instead of splitting the outer query.
                    GU.openWebView(GU.getServerHttpURL() + "/token_login.jsp?nick=" + StringEscapeUtil.escapeUrl(GU.getCPlayer().getNickName()) + "&token=" + StringEscapeUtil.escapeUrl(token) + "&rd=" + StringEscapeUtil.escapeUrl(url));
                }
            }, false, true);
        } else {
            // url is concatenated directly to the server URL with no escaping.
            Gdx.net.openURI(GU.getServerHttpURL() + url);
        }
    }

}
