/*
 * Full-screen scene2d group that takes over the stage as a modal page. show() records every
 * visible root child except Floating ones, slides the dialog in from the right, then hides the
 * recorded actors, keeps Floating actors above it and switches music. hide() makes the recorded
 * actors visible again, slides out and removes the dialog, restores the previous dialog's or
 * place's music and moves focus away. The removedActors list links the two, and resize() lays out
 * the exit button, background and subclass content through Artist and layoutUI.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.FocusContainer;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;

public abstract class ExclusiveDialog extends Group implements AppResizeAware, FocusContainer {
    private boolean abandoned;
    public Button exitButton;
    public Image bgImage;
    /**
     * Actors visible on the stage root when show() ran; they are hidden after the slide-in and
     * shown again by hide(). Null before the first show and after hide.
     */
    private LinkedList<Actor> removedActors;

    public ExclusiveDialog() {
        closeOnEscape();
    }

    public void closeOnEscape() {
        // Key events reach this listener only while keyboard focus is inside the dialog, which
        // setStage grants on attach. Returning true consumes ESCAPE and the Android BACK key.
        this.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    hideRequested();
                    return true;
                }
                return false;
            }
        });
    }

    protected Button createExitButton() {
        return Artist.createExclusiveDialogExitButton(this);
    }

    public Label createTitleLabel(String titleText) {
        VisLabel titleLabel = new VisLabel(GU.getString(titleText), "screen-title");
        titleLabel.setAlignment(Align.center);
        return titleLabel;
    }

    @Override
    public void resize(boolean layoutAll) {
        if (exitButton == null) {
            exitButton = createExitButton();
            GU.addClickCallback(exitButton, () -> {
                // The last ExclusiveDialog in the recorded list is the one drawn just below this
                // dialog. If there is none and no current place, there is nothing to go back to,
                // so the button quits the application instead of closing.
                ExclusiveDialog dolastDialog = null;
                if (removedActors != null) {
                    for (Actor actor : removedActors) {
                        if (actor instanceof ExclusiveDialog) {
                            dolastDialog = (ExclusiveDialog) actor;
                        }
                    }
                }
                if (GU.currentPlace != null || dolastDialog != null) {
                    hideRequested();
                } else
                    Gdx.app.exit();
            });
            addActor(exitButton);
        }

        setSize(GU.clientWidth(), GU.clientHeight());
        setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        if (layoutAll) {
            if (bgImage == null)
                bgImage = Artist.createExclusiveDialogBgImage(this);
            addActorAt(0, bgImage);
        }

        Artist.layoutExclusiveDialog(this);
        // layoutUI is declared to throw, so it runs through GU.safeInvoke, framed by the Artist
        // calls before and after it.
        GU.safeInvoke(() -> layoutUI(layoutAll));
        Artist.finishLayoutExclusiveDialog(this);
    }

    protected abstract void layoutUI(boolean layoutAll) throws Exception;

    @Override
    protected void setStage(Stage newStage) {
        Stage oldStage = getStage();
        super.setStage(newStage);
        if (oldStage == newStage) return;
        Stage stage = getStage();
        // On attach the dialog takes keyboard and scroll focus so its key listener fires; on
        // detach its background image is released through Artist.
        if (stage != null) {
            stage.setKeyboardFocus(this);
            stage.setScrollFocus(this);
            abandoned = false;
        } else
            Artist.destroyExclusiveDialogBgImage(this);
    }

    public void hideRequested() {
        hide();
    }

    public void hide() {
        // While AppDialog.closable is false, hide does nothing at all, including the music and
        // focus steps.
        if (!AppDialog.closable)
            return;
        ExclusiveDialog dolastDialog = null;
        if (removedActors != null) {
            for (Actor actor : removedActors) {
                if (actor.getStage() == null)
                    continue;
                actor.setVisible(true);
                if (actor instanceof ExclusiveDialog) {
                    dolastDialog = (ExclusiveDialog) actor;
                }
            }
            removedActors = null;
        }

        // Removal runs only after the 0.5 s slide-out, so the dialog is still on its stage for the
        // focus checks below.
        animateFadeOut(this::remove);
        if (dolastDialog != null)
            GU.playMusic(dolastDialog.getMusicName());
        else if (GU.currentPlace != null) {
            GU.playMusic(GU.currentPlace.getMusicName());
        }
        abandoned = true;

        Stage stage = getStage();
        if (stage != null) {
            Actor actor = stage.getKeyboardFocus();
            // Focus moves to the stage's focus container only if it was empty or held inside this
            // dialog; focus held elsewhere is left alone.
            if (actor == null || actor.isDescendantOf(this)) {
                stage.setKeyboardFocus(GU.getFocusContainer(stage));
            }
            actor = stage.getScrollFocus();
            if (actor == null || actor.isDescendantOf(this)) {
                stage.setScrollFocus(GU.getFocusContainer(stage));
            }
        }
    }


    public void show(Stage stage, Runnable completeCallback) {
        if (removedActors != null) {
            for (Actor actor : removedActors)
                actor.setVisible(true);
        }
        // Restoring the old list before starting a fresh one lets show() run again on an open
        // dialog without leaving actors hidden for good.
        removedActors = new LinkedList<>();
        LinkedList<Actor> floatingList = new LinkedList<>();
        for (Actor actor : stage.getRoot().getChildren()) {
            if (!actor.isVisible())
                continue;
            if (actor instanceof Floating)
                //Floating必须在可视之上
                floatingList.add(actor);
            else
                //Floating给过滤出去，免得行额外的setVisible
                removedActors.add(actor);
        }
        resize(true);
        // The other actors are hidden only once the slide-in ends, so they stay visible behind the
        // moving dialog; completeCallback runs after that.
        animateFadeIn(() -> {
            if (removedActors != null) {
                for (Actor actor : removedActors) {
                    actor.setVisible(false);
                }
            }
            if (completeCallback != null)
                completeCallback.run();
        });
        stage.addActor(this);
        // Floating actors are raised after the dialog is added so they stay drawn above it.
        for (Actor actor : floatingList) {
            actor.toFront();
        }
        GU.playMusic(getMusicName());
    }

    protected void animateFadeOut(Runnable r) {
        SequenceAction seq = new SequenceAction();
        seq.addAction(Actions.moveTo(GU.clientWidth(), 0, 0.5f, Interpolation.sineIn));
        if (r != null)
            seq.addAction(Actions.run(r));
        addAction(seq);
    }

    protected void animateFadeIn(Runnable r) {
        SequenceAction seq = new SequenceAction();
        // Jumps one client width off-screen to the right, then slides back to the origin over 0.5
        // s; the fade-out mirrors this by sliding right.
        seq.addAction(Actions.moveTo(GU.clientWidth(), 0));
        seq.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.sineIn));
        if (r != null)
            seq.addAction(Actions.run(r));
        addAction(seq);
    }


    public String getMusicName() {
        return null;
    }

    @Override
    public boolean isAbandoned() {
        return abandoned;
    }
}
