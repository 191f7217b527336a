/*
 * Draws an image under its own OpenGL blend factors, then gives the batch back its earlier ones.
 * draw ends the batch to flush earlier sprites and saves the four factors in use. It then enables
 * blending and restarts the batch with this image's separate color and alpha factors. After
 * drawing, it ends once more so the image flushes under those factors, and restarts with the saved
 * ones. The factor fields are read only in draw, so the setters take effect on the next draw.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class BlendImage extends Image {
	private int dstFunction;
	private int srcFunction;
	private int dstAlphaFunction;
	private int srcAlphaFunction;

	public BlendImage(Drawable drawable) {
		super(drawable);
		// Default is source times DST_COLOR plus destination times ONE, which lightens: a
		// destination channel of 0.5 under a source of 0.5 gives 0.5*0.5 + 0.5 = 0.75.
		dstFunction = GL20.GL_ONE;
		srcFunction = GL20.GL_DST_COLOR;
		dstAlphaFunction = GL20.GL_ONE;
		srcAlphaFunction = GL20.GL_DST_COLOR;
	}

	public BlendImage(Drawable drawable, int srcFunction, int dstFunction) {
		super(drawable);
		this.srcFunction = srcFunction;
		this.dstFunction = dstFunction;
		// The color factors are reused for alpha.
		this.srcAlphaFunction = srcFunction;
		this.dstAlphaFunction = dstFunction;
	}

	public BlendImage(Drawable drawable, int srcFunction, int dstFunction, int srcAlphaFunction, int dstAlphaFunction) {
		super(drawable);
		this.srcFunction = srcFunction;
		this.dstFunction = dstFunction;
		this.srcAlphaFunction = srcAlphaFunction;
		this.dstAlphaFunction = dstAlphaFunction;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.end();

		int srcBlendfunc = batch.getBlendSrcFunc();
		int dstBlendfunc = batch.getBlendDstFunc();
		int srcBlendfuncalpha = batch.getBlendSrcFuncAlpha();
		int dstBlendfuncalpha = batch.getBlendDstFuncAlpha();

		batch.enableBlending();
		batch.begin();
		batch.setBlendFunctionSeparate(srcFunction, dstFunction, srcAlphaFunction, dstAlphaFunction);
		super.draw(batch, parentAlpha);
		// Ending here flushes the image's vertices while its own factors are still set, so they
		// never mix with the caller's later sprites.
		batch.end();
		batch.begin();
		// The batch is left begun, as it was on entry, with the saved factors back.
		batch.setBlendFunctionSeparate(srcBlendfunc, dstBlendfunc, srcBlendfuncalpha, dstBlendfuncalpha);
	}

	public int getDstAlphaFunction() {
		return dstAlphaFunction;
	}

	public int getDstFunction() {
		return dstFunction;
	}

	public int getSrcAlphaFunction() {
		return srcAlphaFunction;
	}

	public int getSrcFunction() {
		return srcFunction;
	}

	public void setDstAlphaFunction(int dstAlphaFunction) {
		this.dstAlphaFunction = dstAlphaFunction;
	}

	public void setDstFunction(int dstFunction) {
		this.dstFunction = dstFunction;
	}

	public void setSrcAlphaFunction(int srcAlphaFunction) {
		this.srcAlphaFunction = srcAlphaFunction;
	}

	public void setSrcFunction(int srcFunction) {
		this.srcFunction = srcFunction;
	}
}
