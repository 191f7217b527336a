/*
 * Callback switching the app locale to the language code given at construction; the current place
 * is told to refresh only when changeLocale returns true.
 */
package com.tellelor.game.callback;

import com.tellelor.game.App;
import com.tellelor.game.GU;

public class ChangeLocaleCallback implements Callback {
    private final String languageCode;

    public ChangeLocaleCallback(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override public void call() throws Exception {
        if (((App) GU.getApp()).changeLocale(languageCode, true)) {
            GU.currentPlace.localeChanged();
        }
    }
}
