/*
 * Passes the stored URI to GU.openCustomizedURI and does nothing when the URI is null or empty.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class OpenCustomizedUriCallback implements Callback{
    
    private final String uri;
    
    public OpenCustomizedUriCallback(String uri) {
        this.uri = uri;
    }

    @Override
    public void call() throws Exception {
        if (uri != null && !uri.isEmpty()) {
            GU.openCustomizedURI(uri);
        }
    }

}
