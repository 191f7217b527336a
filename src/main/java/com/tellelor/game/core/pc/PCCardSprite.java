/*
 * Serves as a factory that maps card numbers to texture regions and creates cards, and holds card
 * sizes precomputed by init for a default size and five scales. Each scale keeps its factor, its
 * scaled width and height, and half of those, all rounded to whole pixels. The size fields stay
 * zero until init is called.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Abstract class factory for card sprites.
 */
public abstract class PCCardSprite<C extends PCCard> {

    public abstract TextureRegion getRegion(int number);

    public abstract C createCard(byte number, boolean customize);

    /**
     * Default card size in pixels, set by init.
     */
    public int w;
    public int h;

    public float lScale;
    public int lW;
    public int lH;

    public int hw;
    public int hh;
    public int lHW;
    public int lHH;

    public float nScale;
    public int nW;
    public int nH;
    public int nHW;
    public int nHH;

    public float sScale;
    public int sW;
    public int sH;
    public int sHW;
    public int sHH;

    public float xsScale;
    public int xsW;
    public int xsH;
    public int xsHW;
    public int xsHH;

    public float xxsScale;
    public int xxsW;
    public int xxsH;
    public int xxsHW;
    public int xxsHH;

    /**
     * Pre-calculates sprite's dimensions.
     * @param w default width
     * @param h default height
     * @param lScale large scale
     * @param sScale small scale
     */
    public void init(int w, int h, float lScale, float nScale, float sScale, float xsScale, float xxsScale) {
        this.w = w;
        this.h = h;
        // Math.round rounds halves up, so a width of 75 gives hw 38.
        this.hw = Math.round(this.w/2.0f);
        this.hh = Math.round(this.h/2.0f);

        this.lScale = lScale;
        // Width and height are scaled from the default size, then rounded.
        this.lW = Math.round(this.w*lScale);
        this.lH = Math.round(this.h*lScale);
        // Halves come from the already rounded scaled size, so w 100 with lScale 1.25 gives lW 125
        // and lHW 63.
        this.lHW = Math.round(this.lW/2.0f);
        this.lHH = Math.round(this.lH/2.0f);

        this.nScale = nScale;
        this.nW = Math.round(this.w*nScale);
        this.nH = Math.round(this.h*nScale);
        this.nHW = Math.round(this.nW/2.0f);
        this.nHH = Math.round(this.nH/2.0f);

        this.sScale = sScale;
        this.sW = Math.round(this.w*sScale);
        this.sH = Math.round(this.h*sScale);
        this.sHW = Math.round(this.sW/2.0f);
        this.sHH = Math.round(this.sH/2.0f);

        this.xsScale = xsScale;
        this.xsW = Math.round(this.w*xsScale);
        this.xsH = Math.round(this.h*xsScale);
        this.xsHW = Math.round(this.xsW/2.0f);
        this.xsHH = Math.round(this.xsH/2.0f);

        this.xxsScale = xxsScale;
        this.xxsW = Math.round(this.w*xxsScale);
        this.xxsH = Math.round(this.h*xxsScale);
        this.xxsHW = Math.round(this.xxsW/2.0f);
        this.xxsHH = Math.round(this.xxsH/2.0f);
    }

}
