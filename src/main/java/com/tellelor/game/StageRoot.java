/*
 * A scene2d Group that keeps children implementing AlwaysOnTop above every other child. Each add
 * override inserts through Group, records AlwaysOnTop actors in an insertion-ordered set, then
 * calls toFront on each recorded actor in that order. The last one registered therefore ends
 * topmost. The removeActorAt and clearChildren overrides drop actors from the set so it matches
 * the children.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.LinkedHashSet;
import java.util.Set;

public class StageRoot extends Group {
    private final Set<Actor> alwaysOnTopActors = new LinkedHashSet<Actor>();

    @Override
    public void addActor(Actor actor) {
        super.addActor(actor);
        if (actor instanceof AlwaysOnTop) {
            alwaysOnTopActors.add(actor);
        }
        // Each toFront moves the actor to the end of the child list, so iterating in registration
        // order leaves the last-registered actor drawn last.
        for (Actor actor1 : alwaysOnTopActors) {
            actor1.toFront();
        }
    }

    @Override
    public void addActorAt(int index, Actor actor) {
        super.addActorAt(index, actor);
        if (actor instanceof AlwaysOnTop) {
            alwaysOnTopActors.add(actor);
        }
        for (Actor actor1 : alwaysOnTopActors) {
            actor1.toFront();
        }
    }

    @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        super.addActorBefore(actorBefore, actor);
        if (actor instanceof AlwaysOnTop) {
            alwaysOnTopActors.add(actor);
        }
        for (Actor actor1 : alwaysOnTopActors) {
            actor1.toFront();
        }
    }

    @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        super.addActorAfter(actorAfter, actor);
        if (actor instanceof AlwaysOnTop) {
            alwaysOnTopActors.add(actor);
        }
        for (Actor actor1 : alwaysOnTopActors) {
            actor1.toFront();
        }
    }

    /**
     * The other single-actor remove paths on Group go through this method, so this override keeps
     * the set in step.
     */
    @Override
    public Actor removeActorAt(int index, boolean unfocus) {
        Actor actor = super.removeActorAt(index, unfocus);
        if (actor instanceof AlwaysOnTop) {
            alwaysOnTopActors.remove(actor);
        }
        return actor;
    }

    @Override
    public void clearChildren(boolean unfocus) {
        // Every child is gone, so the whole set is emptied rather than checked actor by actor.
        super.clearChildren(unfocus);
        alwaysOnTopActors.clear();
    }
}
