/*
 * Asks the current place to show its menu; GU.currentPlace must be set when this runs.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class MenuCallback implements Callback{

    
    public MenuCallback() {
    }
    
    @Override
    public void call() {
        GU.currentPlace.showMenu();
    }

}
