/*
 * Actor that plays one particle effect, loaded from an internal file with images from the given
 * atlas. The effect starts when the actor is put on a stage and advances in act. Once it
 * completes, the actor removes itself, and removal disposes the effect.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ParticleEffectActor extends Actor {
    private ParticleEffect effect;

    public ParticleEffectActor(String pePath, TextureAtlas atlas) {
        super();

        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(pePath), atlas);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The effect is drawn at its own coordinates; the actor's position and parentAlpha are not
        // applied to it.
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // effect is null once remove has run, so act does nothing after removal.
        if (effect == null)
            return;
        effect.update(delta);
        if (effect.isComplete())
            remove();
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        if (oldStage == stage) return;
        if (getStage() != null)
            effect.start();
    }

    @Override
    public boolean remove() {
        if (effect != null) {
            effect.dispose();
            effect = null;
        }
        return super.remove();
    }

    public ParticleEffect getEffect() {
        return effect;
    }
}
