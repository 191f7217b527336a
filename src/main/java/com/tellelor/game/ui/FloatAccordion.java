/*
 * A draggable round button floating on the stage that opens and closes a content group, with one
 * live instance per subclass. A quick tap toggles state, and updateState animates the content in
 * or out. A press that moved or lasted too long instead saves the group's position to Preferences
 * named by key. Closing moves the group back to that saved position or to a default corner slot. A
 * static map from class to instance backs show, hide and hideAll, and the default slot shifts by
 * how many instances are already registered.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.Map;

public abstract class FloatAccordion extends Group implements AppResizeAware, Floating {

    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN = 1;

    protected String key;
    protected int state = STATE_CLOSE;
    protected Button stateButton;
    protected Group content;

    public FloatAccordion(String key) {
        this.key = key;

        applyCloseState(0);
        Drawable state_drawable = GU.createSpineDrawable(GU.getAtlas(), "anim/btn_" + key + ".json");
        (stateButton = new VisImageButton(state_drawable) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                //重写父类方法，只响应圆形区域内的点击
                float radius = getHitRadius();
                float centerX = getWidth() / 2f;
                float centerY = getHeight() / 2f;
                // Only touches inside a circle of getHitRadius around the centre hit the button.
                // With a 116 by 116 button and radius 58, a touch at corner (0,0) is about 82 away
                // and passes through.
                if (Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2)) > radius)
                    return null;
                return super.hit(x, y, touchable);
            }
        }).setSize(state_drawable.getMinWidth(), state_drawable.getMinHeight());
        GU.applyDragHandler(stateButton, this, () -> {
            // Drag start records when and where the group was, and raises it above other actors.
            fingerTime = System.currentTimeMillis();
            fingerX = getX();
            fingerY = getY();
            toFront();
        }, null);
        GU.addClickCallback(stateButton, () -> {
            float deltaX = getX() - fingerX;
            float deltaY = getY() - fingerY;
            long deltaTime = System.currentTimeMillis() - fingerTime;
            // 576 is 24 squared. A release within 24 pixels of the start inside one second, or any
            // release within 100 ms, counts as a tap and toggles. Moving 30 pixels in 400 ms
            // counts as a drag and stores the position instead.
            if ((deltaX * deltaX + deltaY * deltaY) < 576 && deltaTime < 1000 || deltaTime < 100) {
                state = state == STATE_CLOSE ? STATE_OPEN : STATE_CLOSE;
                updateState();
            } else {
                Preferences prefs = getPreferences();
                prefs.putInteger("x", (int) getX());
                prefs.putInteger("y", (int) getY());
                prefs.flush();
            }
        });
        stateButton.setOrigin(Align.center);
        stateButton.setPosition(0, 0, Align.center);
        addActor(stateButton);

        content = createContent();
        updateState();
    }

    protected void applyCloseState(float duration) {
        Preferences prefs = getPreferences();
        try {
            // Stored coordinates are clamped to the client area, so a position saved on a larger
            // screen still lands on screen. Any failure reading them falls back to the default
            // slot.
            if (prefs.contains("x") && prefs.contains("y")) {
                int x = prefs.getInteger("x");
                int y = prefs.getInteger("y");
                addAction(Actions.moveTo(Math.min(Math.max(x, 0), GU.clientWidth()),
                        Math.min(Math.max(y, 0), GU.clientHeight()), duration));
            } else
                applyInitPosition(duration);
        } catch (Exception ignored) {
            applyInitPosition(duration);
        }
    }

    protected void applyInitPosition(float duration) {
        // The default slot is 160 in from the top-right corner, moved left 128 per already
        // registered instance. With clientWidth 1280 and one registered, x is 992.
        addAction(Actions.moveTo(GU.clientWidth() - 160 - instanceByClass.size() * 128,
                GU.clientHeight() - 160, duration));
    }

    protected float getHitRadius() {
        //默认半径58
        return 58;
    }

    private long fingerTime;
    private float fingerX;
    private float fingerY;

    @Override
    public void resize(boolean layoutAll) {
        setPosition(getX(), getY());
    }

    /**
     * Clamps x to [width, clientWidth - width] and y likewise, so the group keeps a margin of its
     * own size from every edge.
     */
    @Override
    public void setPosition(float x, float y) {
        //不能超出屏幕
        super.setPosition(Math.max(getWidth(), Math.min(x, GU.clientWidth() - getWidth())),
                Math.max(getHeight(), Math.min(y, GU.clientHeight() - getHeight())));
    }

    public void updateState() {
        // Cancels any half-finished open or close animation, so the new one starts from the
        // current scale and rotation; opening adds content at index 0, under the button.
        content.clearActions();
        if (state == STATE_OPEN) {
            addActorAt(0, content);
            content.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.rotateTo(0, 0.3f)));
        } else if (state == STATE_CLOSE) {
            // Closing shrinks and spins the content and removes it from the group when done. Over
            // the same 0.3 s, the group moves back to its closed position.
            content.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, 0.3f), Actions.rotateTo(360, 0.3f)), Actions.removeActor()));
            applyCloseState(0.3f);
        }
    }

    public Preferences getPreferences() {
        return Gdx.app.getPreferences(key);
    }

    public abstract Group createContent();

    public void destroyContent() {

    }

    public static final Map<Class, FloatAccordion> instanceByClass = new HashMap<>();

    public static <T extends FloatAccordion> T getInstance(Class<T> key) {
        return (T) instanceByClass.get(key);
    }

    public static <T extends FloatAccordion> void setInstance(Class<T> key, T instance) {
        instanceByClass.put(key, instance);
    }

    public interface FloatAccordionFactory<T extends FloatAccordion> {
        T create();
    }

    public static <T extends FloatAccordion> void show(Class<T> cls, FloatAccordionFactory factory) {
        // An existing instance is only brought to front, so show keeps at most one live accordion
        // per class.
        if (instanceByClass.get(cls) != null) {
            instanceByClass.get(cls).toFront();
            return;
        }
        instanceByClass.put(cls, factory.create());
        GU.getStage().addActor(FloatAccordion.getInstance(cls));
    }

    public static void hide(Class cls) {
        FloatAccordion instance = FloatAccordion.getInstance(cls);
        if (instance != null) {
            FloatAccordion.getInstance(cls).remove();
            instance.destroyContent();
            instanceByClass.remove(cls);
        }
    }

    public static void hideAll() {
        for (FloatAccordion acc : instanceByClass.values()) {
            acc.remove();
            acc.destroyContent();
        }
        instanceByClass.clear();
    }
}
