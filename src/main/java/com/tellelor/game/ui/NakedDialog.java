/*
 * Base for overlay dialogs with no window frame, shown over an optional full-screen translucent
 * black backdrop image. A static map keeps one live instance per class: the static show raises and
 * reactivates an existing instance, or otherwise builds one through the factory, registers it and
 * displays it through GU.showDialog. When a dialog leaves its stage, its map entry is dropped.
 * resize re-centres the dialog, clears its children and rebuilds its layout between Artist's begin
 * and finish hooks, with the subclass's layoutUI run through GU.safeInvoke.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class NakedDialog extends Group implements AppResizeAware, Floating {
    /**
     * Keyed by the class passed to show, while setStage removes entries by getClass(), so an entry
     * is dropped on detach only when the two classes are the same.
     */
    public static Map<Class<?>, NakedDialog> instanceByClass = new HashMap<>();

    private final Image stageBg;

    public NakedDialog() {
        super();

        // createStageBg is called from the constructor, so an override runs before the subclass's
        // own fields are set; returning null means no backdrop.
        stageBg = createStageBg();
        if (stageBg != null)
            stageBg.setTouchable(Touchable.disabled);
    }

    @Override
    public void resize(boolean setDefaultSize) {
        setDefaultPosition();
        // Children are cleared before the layout is rebuilt, so repeated resizes do not stack
        // duplicate widgets.
        clearChildren();
        Artist.layoutNakedDialog(this);
        GU.safeInvoke(() -> layoutUI(setDefaultSize));
        Artist.finishLayoutNakedDialog(this);

        if (stageBg != null) {
            stageBg.setSize(GU.clientWidth(), GU.clientHeight());
            stageBg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }

    }

    protected void setDefaultPosition() {
        setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        if (stageBg != null) {
            stageBg.setSize(GU.clientWidth(), GU.clientHeight());
            stageBg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }
    }

    public void hide() {
        remove();
        if (stageBg != null)
            stageBg.remove();
    }

    public Image createStageBg() {
        // The colour is RGBA8888: black with alpha 0x88, about 53 percent opacity.
        Image image = new Image(GU.tint("white", new Color(0x00000088)));
        return image;
    }

    public void show(Stage s) {
        // The backdrop is added before the dialog, so it is drawn beneath it.
        resize(true);
        if (stageBg != null)
            s.addActor(stageBg);
        s.addActor(this);
    }

    public static <T extends NakedDialog> T getInstance(Class<T> clazz) {
        return (T) instanceByClass.get(clazz);
    }

    public static <T extends NakedDialog> void setInstance(Class<T> clazz, T instance) {
        if (instance != null)
            instanceByClass.put(clazz, instance);
        else
            instanceByClass.remove(clazz);
    }

    public static <T extends NakedDialog> void show(Class<T> clazz,
                                                    NakedDialogFactory<T> factory) {
        show(clazz, factory, null);

    }

    public static <T extends NakedDialog> void show(Class<T> clazz,
                                                    NakedDialogFactory<T> factory,
                                                    ArgCallback<T> shownCallback) {
        // A live instance is reused: the factory is not called, and the callback still receives
        // the dialog.
        if (instanceByClass.get(clazz) != null) {
            NakedDialog dialog = instanceByClass.get(clazz);
            dialog.toFront();
            dialog.activate();
            GU.safeInvoke(shownCallback, (T) dialog);
            return;
        }
        T dialog = factory.create();
        // Returning false leaves the touch unconsumed, so it still reaches the dialog's widgets;
        // any touch on the dialog reactivates it.
        dialog.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dialog.activate();
                return false;
            }
        });
        instanceByClass.put(clazz, dialog);
        GU.showDialog(dialog);
        dialog.activate();
        GU.safeInvoke(shownCallback, dialog);
    }

    public void activate() {
        setColor(1, 1, 1, 1);
        stageBg.setColor(1, 1, 1, 1);
    }

    /**
     * Makes the dialog half transparent and hides the backdrop completely; activate restores both
     * to full opacity.
     */
    public void inactivate() {
        setColor(1, 1, 1, 0.5f);
        stageBg.setColor(1, 1, 1, 0f);
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        if (oldStage == stage) return;
        if (getStage() == null)
            setInstance(getClass(), null);
    }

    protected abstract void layoutUI(boolean setDefaultSize);

    public interface NakedDialogFactory<T extends NakedDialog> {
        T create();
    }
}
