/*
 * Opens the reset password page in the external browser without token login, through the shared
 * OpenGameUrlCallback helper.
 */
package com.tellelor.game.callback;

public class ResetPasswordCallback implements Callback{

    @Override
    public void call() {
        OpenGameUrlCallback.openGameUrl("/com/tellelor/game/reset_password.jsp", false);
    }

}
