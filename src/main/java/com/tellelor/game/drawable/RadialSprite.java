/*
 * Draws a texture region clipped to a pie slice that starts at the top centre and grows clockwise
 * or anticlockwise by the stored percent. Each draw rebuilds vertex data in unit-square space: the
 * end angle becomes a ray from the centre, and the square is walked in four sectors around its
 * edge. Each sector is emitted as one textured quad until the one holding the ray is clipped at
 * the crossing. Layout sizes are only stored and play no part in drawing.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class RadialSprite implements Drawable {

    /**
     * Perimeter of the unit square in clockwise order with y up, starting and ending at the top
     * centre; each three points from an even index bound one sector: a side half, a corner, then
     * the next side half.
     */
    public static final Vector2[] POINTS = new Vector2[]{
            new Vector2(0.5f, 1),
            new Vector2(1f, 1f),
            new Vector2(1f, 0.5f),
            new Vector2(1f, 0f),
            new Vector2(0.5f, 0f),
            new Vector2(0f, 0f),
            new Vector2(0f, 0.5f),
            new Vector2(0f, 1f),
            new Vector2(0.5f, 1f),
    };

    private final TextureRegion textureRegion;
    private final float u;
    private final float v;
    private final float ud;
    private final float vd;
    /**
     * Write position in vertices; reset on each build, and after drawing it equals the float count
     * of the emitted quads, 20 per quad.
     */
    private int idx;
    private Color color;
    private float percent;
    /**
     * Room for four quads of four vertices, each vertex five floats: x, y, packed colour, u, v.
     */
    private final float[] vertices;
    private final boolean clockwise;
    private final float startAngle;

    private float leftWidth, rightWidth, topHeight, bottomHeight, minWidth, minHeight;

    public RadialSprite(TextureRegion textureRegion, boolean clockwise) {
        this.idx = 0;
        this.color = new Color(0xffffffff);
        this.leftWidth = 0.0F;
        this.rightWidth = 0.0F;
        this.topHeight = 0.0F;
        this.bottomHeight = 0.0F;
        this.minWidth = 0.0F;
        this.minHeight = 0.0F;
        this.textureRegion = textureRegion;
        this.u = textureRegion.getU();
        this.v = textureRegion.getV();
        float u2 = textureRegion.getU2();
        float v2 = textureRegion.getV2();
        this.ud = u2 - u;
        this.vd = v2 - v;
        this.percent = 0.0f;
        this.vertices = new float[20 * 4];
        this.clockwise = clockwise;
        // 90 degrees puts the start of the slice at the top centre, matching POINTS[0].
        this.startAngle = 90.0f;
    }


    private void buildVertices(float x, float y, float width, float height) {
        idx = 0;
        float angleAdjust;
        if (clockwise) {
            // Clockwise sweeps reduce the angle: percent 0.1 gives 90 - 36 = 54 degrees, an end
            // point near (1.09, 1.31).
            angleAdjust = startAngle - (percent * 360f) % 360f;
        } else {
            angleAdjust = startAngle + (percent * 360f) % 360f;
        }
        // Below a full turn the end point lies one unit from the centre, so the ray always reaches
        // past the square's edge before the intersection tests; a full turn uses the centre itself,
        // a zero-length ray that clips no quad.
        Vector2 p2 = percent >= 1f ? new Vector2(0.5f, 0.5f)
                : new Vector2(MathUtils.cosDeg(angleAdjust) + 0.5f, MathUtils.sinDeg(angleAdjust) + 0.5f);
        boolean exit = false;
        if (clockwise) {
            // Clockwise walks forward from the top centre and anticlockwise walks backward from
            // the same point; the first sector that reports the ray stops the loop, leaving later
            // sectors out of the slice.
            for (int i = 0; !exit && i < POINTS.length; i += 2) {
                exit = buildQuad(POINTS[i + 0], POINTS[i + 1], POINTS[i + 2], p2, x, y, width, height);
            }
        } else {
            for (int i = POINTS.length - 1; !exit && i > 0; i -= 2) {
                exit = buildQuad(POINTS[i], POINTS[i - 1], POINTS[i - 2], p2, x, y, width, height);
            }
        }
    }

    /**
     * Emits one quad for the sector centre, p0, p1, p2, clipped by the ray from the centre to p3,
     * and returns true when the ray ends the slice in this sector.
     */
    private boolean buildQuad(Vector2 p0, Vector2 p1, Vector2 p2, Vector2 p3, float x, float y, float width, float height) {
        Vector2 intersection = new Vector2();
        Vector2 center = new Vector2(0.5f, 0.5f);
        float color = getColor().toFloatBits();

        vert(center, color, x, y, width, height);
        vert(p0, color, x, y, width, height);
        // The ray crosses the first edge, so the quad collapses to a triangle ending at the
        // crossing, which is repeated to fill four vertices; percent 0.1 meets the top edge near
        // (0.86, 1).
        if (Intersector.intersectSegments(center, p3, p0, p1, intersection)) {
            vert(intersection, color, x, y, width, height);
            vert(intersection, color, x, y, width, height);
        } else if (Intersector.intersectSegments(center, p3, p1, p2, intersection)) {
            vert(p1, color, x, y, width, height);
            vert(intersection, color, x, y, width, height);
        } else {
            // No crossing: the whole sector is covered and the walk goes on.
            vert(p1, color, x, y, width, height);
            vert(p2, color, x, y, width, height);
            return false;
        }
        return true;
    }

    private void vert(Vector2 pos, float color, float x, float y, float width, float height) {
        // Maps a unit point linearly into the draw rectangle and into the region's u..u2 and v..v2
        // range.
        vert(x + pos.x * width, y + pos.y * height, color, u + ud * pos.x, v + vd * pos.y);
    }

    private void vert(float x, float y, float color, float u, float v) {
        vertices[idx + 0] = x;
        vertices[idx + 1] = y;
        vertices[idx + 2] = color;
        vertices[idx + 3] = u;
        vertices[idx + 4] = v;
        idx += 5;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        buildVertices(x, y, width, height);
        batch.draw(textureRegion.getTexture(), vertices, 0, idx);
    }

    @Override
    public float getBottomHeight() {
        return this.bottomHeight;
    }

    public Color getColor() {
        return this.color;
    }

    @Override
    public float getLeftWidth() {
        return this.leftWidth;
    }

    @Override
    public float getMinHeight() {
        return this.minHeight;
    }

    @Override
    public float getMinWidth() {
        return this.minWidth;
    }

    public float getPercent() {
        return this.percent;
    }

    @Override
    public float getRightWidth() {
        return this.rightWidth;
    }

    @Override
    public float getTopHeight() {
        return this.topHeight;
    }

    @Override
    public void setBottomHeight(final float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setColor(final Color color) {
        // Stores the reference, so later changes to the passed Color show on the next draw.
        this.color = color;
    }

    @Override
    public void setLeftWidth(final float leftWidth) {
        this.leftWidth = leftWidth;
    }

    @Override
    public void setMinHeight(final float minHeight) {
        this.minHeight = minHeight;
    }

    @Override
    public void setMinWidth(final float minWidth) {
        this.minWidth = minWidth;
    }

    public void setPercent(final float percent) {
        // Not clamped; 1 or more draws the whole region.
        this.percent = percent;
    }

    @Override
    public void setRightWidth(final float rightWidth) {
        this.rightWidth = rightWidth;
    }

    @Override
    public void setTopHeight(final float topHeight) {
        this.topHeight = topHeight;
    }
}
