/*
 * Draws a list of 3D model instances inside this actor's own on-screen rectangle, on top of a
 * scene2d stage. Attaching to a stage creates a ModelBatch and a lighting environment, then maps
 * the actor's stage bounds to a screen-pixel rectangle and rebuilds a perspective camera sized to
 * it. Any later move or resize recomputes that rectangle. Each draw pauses the 2D batch, points
 * the GL viewport at the rectangle, renders every model, restores the stage's viewport and resumes
 * the 2D batch. Detaching disposes the ModelBatch.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.tellelor.game.GU;

import java.util.LinkedList;

public class ModelActor extends Actor {
    /**
     * Rendered in list order on every draw; callers add and remove instances directly, and the
     * actor does not dispose them.
     */
    public final LinkedList<ModelInstance> models = new LinkedList<>();
    protected PerspectiveCamera camera;
    private Environment environment;
    /**
     * Screen-pixel rectangle handed to glViewport; stays null until the actor has been laid out
     * while on a stage.
     */
    private Rectangle localViewport;
    private ModelBatch modelBatch;

    @Override
    protected void positionChanged() {
        super.positionChanged();
        updateLocalViewPort();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateLocalViewPort();
    }

    /**
     * Does nothing while detached; setStage calls it again once a stage exists. Rebuilds the
     * camera so its aspect matches the new rectangle.
     */
    public void updateLocalViewPort() {
        Stage s = getStage();
        if (s == null)
            return;

        Vector2 lb = localToStageCoordinates(new Vector2(0,0));
        Vector2 rt = localToStageCoordinates(new Vector2(getWidth(), getHeight()));
        // Mirrors y against GU.clientHeight() before stageToScreenCoordinates, which itself flips
        // y to a top-left origin, so the two flips together give a y counted from the bottom.
        lb.y = GU.clientHeight() - lb.y;
        rt.y = GU.clientHeight() - rt.y;

        //now to the screen/viewport coordinates
        lb = s.stageToScreenCoordinates(lb);
        rt = s.stageToScreenCoordinates(rt);

        Viewport v = s.getViewport();
        float g = v.getTopGutterHeight() + v.getBottomGutterHeight();
        lb.y += g;
        rt.y += g;

        // min and abs keep the rectangle's origin at its lower-left corner and its size
        // non-negative whichever way the flips order the corners; e.g. lb.y = 500 and rt.y = 300
        // give y = 300 and height = 200.
        localViewport = new Rectangle(Math.min(lb.x, rt.x), Math.min(lb.y, rt.y),
                Math.abs(rt.x - lb.x),  Math.abs(rt.y - lb.y));

        // A new camera is built on every recompute so its viewport size, and so its aspect ratio,
        // match the rectangle; 67 is the field of view in degrees.
        camera = new PerspectiveCamera(67, localViewport.getWidth(), localViewport.getHeight());
        updateCamera();
    }

    /**
     * Called after each camera rebuild, so a subclass override is reapplied every time the
     * rectangle changes. The camera sits at z = 10, where the point light from createEnvironment
     * also sits, looking at the origin; only geometry between 1 and 300 units away is drawn.
     */
    protected void updateCamera() {
        camera.position.set(0, 0, 10);
        camera.lookAt(0, 0, 0);
        camera.near = 1;
        camera.far = 300;
        camera.update();
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        // Re-setting the same stage would otherwise dispose and recreate the ModelBatch for
        // nothing.
        if (oldStage == stage) return;
        if (modelBatch != null) {
            modelBatch.dispose();
            modelBatch = null;
        }

        if (getStage() == null)
            return;

        environment = createEnvironment();
        modelBatch = new ModelBatch();

        // Earlier positionChanged and sizeChanged calls returned early with no stage, so the
        // rectangle and camera are first built here.
        updateLocalViewPort();
    }

    @Override
    public void draw(Batch b, float parentAlpha) {
        super.draw(b, parentAlpha);
        // camera is null until the actor has been attached to a stage.
        if (camera == null)
            return;

        // The 2D batch is ended so that ModelBatch can use GL alone; it is begun again at the end
        // of this method.
        b.end();

        if (GU.getPlatform().equals("ios")) {
            // On iOS glViewport takes back-buffer pixels, so the rectangle is scaled by the
            // back-buffer-to-logical height ratio; e.g. a back buffer of 2048 over a logical
            // height of 1024 gives 2, and x = 100 becomes 200.
            float scale = (float) Gdx.graphics.getBackBufferHeight() / Gdx.graphics.getHeight();

            Viewport v = GU.getStage().getViewport();
            Gdx.gl.glViewport((int) (localViewport.getX() * scale), (int) (localViewport.getY() * scale),
                    (int) (localViewport.getWidth() * scale), (int) (localViewport.getHeight() * scale));

            modelBatch.begin(camera);
            for (ModelInstance m : models)
                modelBatch.render(m, environment);
            modelBatch.end();

            // Restores the viewport of GU.getStage(), scaled the same way, so 2D drawing after
            // this actor lands where the stage expects.
            Gdx.gl.glViewport((int) (v.getScreenX() * scale), (int) (v.getScreenY() * scale), (int) (v.getScreenWidth() * scale), (int) (v.getScreenHeight() * scale));
        } else {
            Gdx.gl.glViewport((int) localViewport.getX(), (int) localViewport.getY(),
                    (int) localViewport.getWidth(), (int) localViewport.getHeight());

            modelBatch.begin(camera);
            for (ModelInstance m : models)
                modelBatch.render(m, environment);
            modelBatch.end();

            Viewport v = GU.getStage().getViewport();
            // Restores the viewport of GU.getStage() for the 2D drawing that follows.
            Gdx.gl.glViewport(v.getScreenX(), v.getScreenY(), v.getScreenWidth(), v.getScreenHeight());
        }

        b.begin();
    }

    /**
     * Built again on each attach: a 0.8 grey ambient light plus a near-white point light at (0, 0,
     * 10) with intensity 25, the same spot as the camera.
     */
    public Environment createEnvironment() {
        Environment environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
        environment.add(new PointLight().set(0.95f, 0.95f, 0.95f, 0, 0, 10, 25f));
        return environment;
    }

}
