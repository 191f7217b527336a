/*
 * Tabbed panel built from a dictionary node: its name, default tab, tab side and tabs come from
 * entries of that node. Each tab's content is built by the game's dynamic panel factory from the
 * matching child node, one level deeper. Because the levels go deeper, args can pick a tab at each
 * nesting level.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;

import java.util.List;

public class DynamicTabbedPanel extends TabbedPanel {

    protected DicNode config;
    protected String[] args;
    protected int level;

    public DynamicTabbedPanel(DicNode config, String[] args, int level) {
        // args[level] picks the tab to open at this depth when it is given; otherwise the value is
        // null.
        super(config.getString("Name"),
                args != null && level < args.length ? args[level] : null,
                config.getString("Default"),
                determineTabPosition(config.getString("Position")));
        this.config = config;
        this.args = args;
        this.level = level;
    }

    private static int determineTabPosition(String pos) {
        // Matching ignores case; any other value, including an empty one, puts the tabs on top.
        // The Position entry must be non-null.
        switch (pos.toLowerCase()) {
            case "left":
                return Align.left;
            case "right":
                return Align.right;
            case "bottom":
                return Align.bottom;
        }
        return Align.top;
    }

    @Override
    public String[] getTabNames() {
        // Tab names follow the order of the Children entry; with no such entry the result is null.
        DicNode child = config.getChild("Children");
        if (child != null) {
            List<DicNode> list = child.getChildList();
            String[] s = new String[list.size()];
            int i = 0;
            for (DicNode node : list) {
                s[i] = node.getNodeName();
                i++;
            }
            return s;
        }
        return null;
    }

    @Override
    public Actor createTabPanel(String name) throws Exception {
        // Precondition: this is reached only for names from getTabNames, so the Children entry is
        // expected to exist.
        DicNode child = config.getChild("Children");
        child = child.getChild(name);
        if (child == null) {
            return null;
        }
        // Passes level + 1 so a nested panel reads the next element of args as its selected tab.
        return GU.createDynamicPanel(child, args, level + 1);
    }

    @Override
    public boolean showExclusiveInTabbedDialog() {
        // Only the presence of an Exclusive child matters here, not its value.
        return config.getChild("Exclusive") != null;
    }
}
