/*
 * Base table for a rotating headline strip whose lines come from a server list per place. A static
 * cache, shared by all instances, holds one LinesCache per place and is refreshed at most every
 * five minutes when a headline is built. Subclasses display lines through startAnimation, and a
 * click opens the current line's url.
 */
package com.tellelor.game.ui;

import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisTable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HeadLine extends VisTable implements Callback {
    protected Line line;
    protected LinesCache linesCache;
    protected int lineIndex = 0;

    public HeadLine(final String place) {
        // The table is its own click callback, handled by call().
        GU.addClickCallback(this, this);
        GU.submit(() -> {
            linesCache = cache.get(place);
            if (linesCache == null) {
                linesCache = new LinesCache();
                linesCache.url = GU.getServerHttpURL() + "/list_head_lines.jsp?p=" + place;
                cache.put(place, linesCache);
                linesCache.reload(this::startAnimation);
            } else if (linesCache.expireTime < System.currentTimeMillis()) {
                linesCache.reload(null);
                startAnimation();
            } else {
                startAnimation();
            }
        });
    }

    @Override
    public void call() throws Exception {
        if (line == null)
            return;
        GU.openCustomizedURI(line.url);
    }

    protected abstract void startAnimation();

    private static final Map<String, LinesCache> cache = new HashMap<>();

    public static class Line {
        public String content;
        public String url;
    }

    public static class LinesCache {
        public ArrayList<Line> lines;
        public String url;
        public long expireTime;

        public synchronized void reload(Callback callback) {
            // With no network the reload is skipped and expireTime is not moved, so the next
            // headline for this place tries again.
            if (GU.getConnectivityHelper() != null && !GU.getConnectivityHelper().isNetworkConnected())
                return;
            try {
                GU.loadUrl(url, data -> {
                    if (data == null)
                        return;
                    Dic dic = new Dic(new StringReader(data));
                    List<DicNode> nodeList = dic.getChildList();
                    // Each successful response replaces the whole list in random order; a null
                    // response keeps the previous lines.
                    lines = new ArrayList<>(nodeList.size());
                    for (DicNode node : nodeList) {
                        Line line = new Line();
                        line.content = node.getString("content");
                        line.url = node.getString("url");
                        lines.add(line);
                    }
                    Collections.shuffle(lines);
                    if (callback != null)
                        callback.call();
                });
                // Set as soon as the request starts, so constructors within the next 300,000 ms
                // use the cache as is, even if the response never arrives; a throwing loadUrl
                // leaves it unchanged.
                expireTime = System.currentTimeMillis() + 5 * 60 * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
