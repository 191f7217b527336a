/*
 * Headline strip that shows one line at a time in a clipped label beside an icon. It plays queued
 * lines first, then cycles through the shared cache in order.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;

public class HeadLineImpl extends HeadLine {
    private boolean isRunning = false;
    private final VisLabel headlineLabel;
    private final VisImage headlineIcon;
    private final LinkedList<Line> immediateLines = new LinkedList<>();

    public HeadLineImpl(String place) {
        super(place);
        headlineLabel = new VisLabel("");
        headlineLabel.setName("headlineLabel");
        headlineLabel.setWrap(true);
        headlineIcon = new VisImage("ic_headline");
        // The left padding of 72 puts the text past the icon, whose right edge sizeChanged pins at
        // x 56, vertically centred.
        add(new ClipPane(headlineLabel)).pad(0, 72, 0, 36).growX();
        addActor(headlineIcon);
        addBackground();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        headlineIcon.setPosition(56, getHeight() / 2, Align.right);
    }

    public void removeBackground() {
        setBackground((Drawable) null);
    }

    public void addBackground() {
        setBackground(GU.getDrawable("title_bg"));
    }

    @Override
    protected void startAnimation() {
        // isRunning lets only one fade chain run at a time. A strip off the stage does not start,
        // which also ends the chain once the strip is removed.
        if (isRunning || getStage() == null)
            return;
        line = null;
        synchronized (immediateLines) {
            if (!immediateLines.isEmpty()) {
                line = immediateLines.pollFirst();
            }
        }
        if (line == null) {
            if (linesCache == null || linesCache.lines == null || linesCache.lines.isEmpty())
                return;
            // Wraps to the start and also covers a reload that shortened the list; with three
            // lines, index 3 becomes 0.
            if (lineIndex >= linesCache.lines.size())
                lineIndex = 0;
            line = linesCache.lines.get(lineIndex);
            ++lineIndex;
        }
        isRunning = true;
        // Lines with a non-empty url get a different colour. Both values have a zero alpha byte in
        // Color's RGBA8888 packing, so the text starts invisible and the fade below brings it in.
        headlineLabel.getColor().set(line.url != null && !line.url.isEmpty() ? 0xf5ce2900 : 0xddeff700);
        headlineLabel.setText(line.content);
        // Each line takes 9 s: 1 s fade in, 7 s hold, 1 s fade out, then the next line.
        headlineLabel.addAction(Actions.sequence(Actions.alpha(1, 1), Actions.delay(7), Actions.alpha(0, 1), Actions.run(() -> {
            isRunning = false;
            startAnimation();
        })));
    }

    /**
     * Pushed lines jump ahead of the cached rotation. They show at once if the strip is idle,
     * otherwise after the current line.
     */
    public void pushLine(String content, String url) {
        synchronized (immediateLines) {
            Line line = new Line();
            line.content = content;
            line.url = url;
            immediateLines.add(line);
        }
        startAnimation();
    }
}
