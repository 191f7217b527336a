/*
 * Saves or clears the remembered login in the "login" preferences, then starts a nickname login.
 * With rememberMe, the nickname and password are stored encrypted through GU.getCrypto(). Without
 * it, both entries are removed and the flag is set false.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.tellelor.game.GU;

public class LoginCallback implements Callback {

    private final String userName;
    private final String password;
    private final boolean rememberMe;

    public LoginCallback(String userName, String password, boolean rememberMe) {
        this.userName = userName;
        this.password = password;
        this.rememberMe = rememberMe;
    }

    @Override
    public void call() throws Exception {
        Preferences prefs = Gdx.app.getPreferences("login");
        if (rememberMe) {
            prefs.putString("nickName", GU.getCrypto().encrypt(userName));
            prefs.putString("password", GU.getCrypto().encrypt(password));
            prefs.putBoolean("rememberMe", true);
        } else {
            prefs.remove("nickName");
            prefs.remove("password");
            prefs.putBoolean("rememberMe", false);
        }
        // Flushing before the login call writes the preference change whatever the outcome of the
        // login.
        prefs.flush();

        GU.getApp().loginByNickName(userName, password, null);
    }

}
