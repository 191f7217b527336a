/*
 * Group whose children are drawn through its own perspective camera, tilted 45 degrees about the x
 * axis, so flat 2D content appears to lie on a receding floor. Hit-testing uses the same
 * projection: parentToLocalCoordinates casts a pick ray from the screen point onto the z = 0
 * plane. A static set holds the groups that are on a stage, and updateCamera refits the camera to
 * the client size.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.tellelor.game.GU;

import java.util.HashSet;
import java.util.Set;

public class PerspectiveGroup extends Group {
    public static final Set<PerspectiveGroup> activePerspectiveGroups = new HashSet<>();
    /**
     * The z = 0 plane, where the children's 2D coordinates lie.
     */
    private static final Plane xyPlane = new Plane(new Vector3(0,0,1), Vector3.Zero);
    private final Camera cam;

    public PerspectiveGroup() {
        super();

        cam = new PerspectiveCamera(67, GU.clientWidth(), GU.clientHeight());
        // The tilt is applied once here; updateCamera changes only position, viewport and
        // clipping, not direction.
        cam.rotate(45.0f, 1, 0, 0);

        // Registered at construction as well, before any stage exists; setStage removes it on
        // detach.
        activePerspectiveGroups.add(this);
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        if (oldStage == stage) return;
        synchronized (activePerspectiveGroups) {
            if (getStage() != null) {
                activePerspectiveGroups.add(this);
                updateCamera();
            } else
                activePerspectiveGroups.remove(this);
        }
    }

    public void updateCamera() {
        cam.viewportWidth = GU.clientWidth();
        cam.viewportHeight = GU.clientHeight();
        // With the tilt, the view direction is (0, 0.707, -0.707), so the central ray hits z = 0
        // at the client centre; e.g. 800x600 puts the camera at (400, -300, 600), and the ray
        // reaches (400, 300, 0).
        cam.position.set(GU.clientHW(), -GU.clientHH(),
                GU.clientHeight());
        cam.near = 0.1f;
        // Twice the height reaches past the centre of the plane, which is about 1.41 times the
        // height away; at 600 that distance is about 849, within a far plane of 1200.
        cam.far = GU.clientHeight() * 2;
        cam.update();
    }

    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
        // The point is taken to screen coordinates through the ordinary 2D transforms and then
        // unprojected through this group's camera onto the plane.
        return screenToStageCoordinates(localToScreenCoordinates(parentCoords));
    }

    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        Ray r = cam.getPickRay(screenCoords.x, screenCoords.y);
        Vector3 v = new Vector3(0, 0, 1);
        // The input vector is overwritten in place. When the ray misses the plane, MAX_VALUE puts
        // the point far outside every child, so nothing is hit.
        if (Intersector.intersectRayPlane(r, xyPlane, v)) {
            screenCoords.x = v.x;
            screenCoords.y = v.y;
        } else {
            // The pick ray does not hit the plane
            screenCoords.x = Float.MAX_VALUE;
            screenCoords.y = Float.MAX_VALUE;
        }

        return screenCoords;
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        batch.setProjectionMatrix(cam.combined);
        super.drawChildren(batch, parentAlpha);

        // Restores the projection of the stage camera from GU.getStage() so that siblings drawn
        // after this group render normally.
        batch.setProjectionMatrix(GU.getStage().getCamera().combined);
    }
}
