/*
 * Caches GPU textures by source key and hands them out as leased regions whose textures are freed
 * when the last lease is released. Internal images load at once from img/, while external URLs are
 * loaded in the background through the subclass's loadExternalImage, and callers asking for the
 * same key during a load are queued so only the first starts it. On completion the image is cached
 * and leased once per waiter, and failed keys are remembered and then served the shared "error"
 * drawable. The cache instance lock guards pending and error state, while cachedRegions is its own
 * lock for the map and lease counts.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.drawable.DrawableFactory;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A texture manager
 *
 * @see #getInternal(String, DisposableBin)
 * @see #getExternal(String, ArgCallback, DisposableBin, int, int, boolean)
 * @see #loadExternalImage(String, ArgCallback)
 */
public abstract class TextureCache implements Disposable {
    /**
     * Pairs a queued caller's callback with the bin that should receive that caller's lease.
     */
    private static class PendingTexture {
        public final ArgCallback<TextureRegion> callback;
        public final DisposableBin bin;

        public PendingTexture(ArgCallback<TextureRegion> callback, DisposableBin bin) {
            this.callback = callback;
            this.bin = bin;
        }
    }

    /**
     * Keys whose load failed; nothing in this class removes them, so they are not retried.
     */
    protected final Set<String> errorRegions = new HashSet<String>();
    /**
     * A key has a list here only while its load is in flight; notifyLoadingCompleted removes it.
     */
    protected final Map<String, List<PendingTexture>> pendingTextureByKey = new HashMap<String, List<PendingTexture>>();
    protected final Map<String, CachedRegion> cachedRegions = new HashMap<String, CachedRegion>();

    /**
     * Loads the image at <code>url</code>.
     *
     * @param callback receives the decoded {@link Pixmap pixmap} or null if loading fails
     */
    public abstract void loadExternalImage(String url, ArgCallback<Pixmap> callback) throws Exception;

    /**
     * Takes ownership of pixmap and disposes it after upload. Example: with width = height = 128,
     * a 400x300 image is stretched to 128x128 but a 64x64 image is kept as is, unless rounded,
     * which always resizes to exactly width by height. A zero size never rescales.
     */
    protected CachedRegion cacheTexture(String key, Pixmap pixmap, int width, int height, boolean rounded) {
        boolean rescale = width > 0 && height > 0 && (rounded || pixmap.getWidth() > width || pixmap.getHeight() > height);
        if (rescale) {
            // Rounded output needs an alpha channel for clipPixmap to write transparency.
            Pixmap resized = new Pixmap(width, height, rounded ? Pixmap.Format.RGBA8888 : pixmap.getFormat());
            resized.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, resized.getWidth(), resized.getHeight());
            pixmap.dispose();
            pixmap = resized;

            if (rounded)
                clipPixmap(pixmap);
        }
        // The texture holds its own copy on the GPU, so the pixmap can be disposed right after.
        CachedRegion region = putCachedRegion(key, pixmap);
        pixmap.dispose();

        return region;
    }

    /**
     * The shared error region is not a CachedRegion, so it is never leased or freed by this cache.
     */
    private TextureRegion getErrorRegion() {
        return ((TextureRegionDrawable) GU.getDrawable("error")).getRegion();
    }

    //
    //  Cache
    //

    public TextureRegion getInternal(String path, DisposableBin bin) {
        // The "I" prefix keeps internal keys apart from external keys, which start with "E".
        String key = "I" + path;
        CachedRegion cachedRegion;

        // Lookup and lease happen under one lock so the region cannot be removed between them.
        synchronized (this) {
            if (errorRegions.contains(key))
                return getErrorRegion();

            cachedRegion = getCachedRegion(key);
            if (cachedRegion == null)
                cachedRegion = cacheTexture(key, new Pixmap(Gdx.files.internal("img/" + path)), 0, 0, false);

            // Each call adds one lease; disposing the region, normally through the bin, releases
            // it, and with a null bin the caller must do so.
            cachedRegion.lease();
            if (bin != null)
                bin.put(cachedRegion);
        }

        return cachedRegion;
    }

    /**
     * The callback runs at once on a cache hit or known error, otherwise later when the load
     * completes.
     */
    public void getExternal(String url, ArgCallback<TextureRegion> callback, DisposableBin bin, int size, int padding, boolean rounded) {
        if (url == null || url.isEmpty()) {
            GU.safeInvoke(callback, getErrorRegion());
            return;
        }

        // Example: rounded, size 64 and url "a.png" give "EC64a.png", so each size and shape of
        // one URL is cached separately.
        String key = "E" + (rounded ? "C" : "") + size + StringUtil.nvl(url, "");
        boolean load = false;
        synchronized (this) {
            if (errorRegions.contains(key)) {
                GU.safeInvoke(callback, getErrorRegion());
                return;
            }

            CachedRegion cachedRegion = getCachedRegion(key);
            if (cachedRegion != null) {
                cachedRegion.lease();
                if (bin != null)
                    bin.put(cachedRegion);

                GU.safeInvoke(callback, cachedRegion);
                return;
            }

            List<PendingTexture> pending = pendingTextureByKey.get(key);
            if (pending == null) {
                pending = new LinkedList<PendingTexture>();
                pendingTextureByKey.put(key, pending);
            }

            // Only the caller that finds an empty queue starts a load; later callers just wait in
            // the queue.
            load = pending.isEmpty();
            pending.add(new PendingTexture(callback, bin));
        }

        if (load)
            GU.submit(() -> {
                try {
                    String u = url.trim();
                    if (u.startsWith("//"))
                        u = "https:" + u;

                    if (!u.startsWith("http"))
                        u = GU.cdn + url;

                    loadExternalImage(u, pixmap -> loadExternalImageCompleted(key, pixmap, size, padding, rounded));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure is reported through GU.postRunnable, where waiters get the error
                    // region under the cache lock.
                    GU.postRunnable(() -> {
                        synchronized (TextureCache.this) {
                            putErrorTexture(key);
                        }
                    });
                }
            });
    }

    /**
     * A null pixmap means the load failed; size is used for both sides, so external images are
     * square.
     */
    protected void loadExternalImageCompleted(String key, Pixmap pixmap, int size, int padding, boolean rounded) {
        synchronized (this) {
            if (pixmap == null)
                putErrorTexture(key);
            else
                try {
                    CachedRegion r = cacheTexture(key, pixmap, size, size, rounded);
                    notifyLoadingCompleted(key, r);
                } catch (Exception e) {
                    e.printStackTrace();
                    putErrorTexture(key);
                }
        }
    }

    /**
     * Every caller holds the cache lock here, which pendingTextureByKey and errorRegions rely on.
     */
    private void putErrorTexture(String key) {
        Gdx.app.log("TC", "Loading image " + key + " failed");
        errorRegions.add(key);
        notifyLoadingCompleted(key, getErrorRegion());
    }

    /**
     * Leases the region once for each waiter before calling it back.
     */
    private void notifyLoadingCompleted(String key, TextureRegion region) {
        List<PendingTexture> pending = pendingTextureByKey.remove(key);
        if (pending != null)
            for (PendingTexture p: pending) {
                if (region instanceof CachedRegion)
                    ((CachedRegion) region).lease();

                if (p.bin != null)
                    p.bin.put(region);

                GU.safeInvoke(p.callback, region);
            }

        // If nobody was waiting, no lease was taken and the fresh texture is freed here right
        // away.
        if (region instanceof CachedRegion)
            ((CachedRegion) region).removeIfNotLeased();
    }

    //
    //  Image widget
    //

    public Image createExternalImage(String url, DisposableBin bin, DrawableFactory factory, int size, int padding) {
        // Delegates with rounded set to false.
        return createExternalImage(url, bin, factory, size, padding, false);
    }

    public Image createExternalImage(String url, DisposableBin bin, DrawableFactory factory, int size, int padding, boolean rounded) {
        return createExternalImage(url, bin, factory, size, padding, size, padding, rounded);
    }

    public Image createExternalImage(String url, DisposableBin bin, DrawableFactory factory, int size, int padding, int prefWidth, int prefHeight, boolean rounded) {
        // Starts on the "empty" drawable until the load completes; the fixed preferred sizes keep
        // layout steady when the real texture arrives.
        VisImage image = new VisImage("empty") {
            @Override
            public float getPrefWidth() {
                return prefWidth;
            }

            @Override
            public float getPrefHeight() {
                return prefHeight;
            }
        };
        changeExternalImage(image, url, bin, factory, size, padding, rounded);

        return image;
    }

    public void changeExternalImage(Image image, String url, DisposableBin bin, DrawableFactory factory, int size, int padding, boolean rounded) {
        // Wraps the loaded region, letting an optional factory decorate it before it is shown.
        getExternal(url, region -> {
            Drawable drawable = new TextureRegionDrawable(region);
            if (factory != null)
                drawable = factory.create(drawable);
            image.setDrawable(drawable);
        }, bin, size, padding, rounded);
    }

    public void changeExternalImageButton(VisImageButton button, String url, DisposableBin bin, int size, int padding, boolean rounded) {
        // Replaces imageUp on the button's style object when the region arrives.
        getExternal(url, region -> button.getStyle().imageUp = new TextureRegionDrawable(region), bin, size, padding, rounded);
    }

    //
    //  Circle
    //

    public static void clipPixmap(Pixmap pixmap) {
        // With blending off, drawPixel writes values directly, so transparent pixels really clear
        // the image.
        pixmap.setBlending(Pixmap.Blending.None);
        float width = pixmap.getWidth(), height = pixmap.getHeight();

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                float relativeX = (x/width)-.5f;
                float relativeY = (y/height)-.5f;

                // Squared distance from the center in half-size units, so 1 marks the edge of the
                // inscribed ellipse. Example on 128x128: x = 0, y = 64 gives relativeX = -0.5 and
                // distance = 1.0, which is in the fade band with alpha 0, while x = 2 gives about
                // 0.938 and stays opaque.
                float distance = (relativeX*relativeX + relativeY*relativeY)*4f;

                // Between 0.95 and 1 alpha falls from 255 to 0, e.g. 0.975 gives 127; & ~0xFF
                // keeps RGB, since RGBA8888 stores alpha in the low byte.
                if (distance > 1)
                    pixmap.drawPixel(x, y, 0);
                else if (distance > 0.95)
                    // fade the alpha channel out near the edge of the circle
                    pixmap.drawPixel(x, y,
                        (int) ((1 - distance) * 255f / 0.05f) | pixmap.getPixel(x, y) & ~0xFF);
            }
    }

    //
    //  Cache impl
    //

    protected CachedRegion getCachedRegion(String key) {
        // CachedRegion.dispose can run from any bin, so the map is always read under its own lock.
        synchronized (cachedRegions) {
            return cachedRegions.get(key);
        }
    }

    private CachedRegion putCachedRegion(String key, Pixmap pixmap) {
        // Filtering comes from GU so every cached texture samples the same way.
        Texture t = new Texture(pixmap);
        t.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);

        CachedRegion r = new CachedRegion(key, t);
        synchronized (cachedRegions) {
            cachedRegions.put(key, r);
        }

        return r;
    }

    @Override
    public synchronized void dispose() {
        synchronized (cachedRegions) {
            for (TextureRegion region: cachedRegions.values())
                region.getTexture().dispose();

            cachedRegions.clear();
        }
    }

    /**
     * Reference-counted region: lease adds one and dispose takes one away; at zero the texture is
     * freed and its map entry removed. It is an inner class so it shares the cachedRegions lock
     * and map.
     */
    public class CachedRegion extends TextureRegion implements Disposable {
        private int leaseCount;
        private final String cacheKey;

        public CachedRegion(String cacheKey, Texture texture) {
            super(texture);
            this.cacheKey = cacheKey;
        }

        public void lease() {
            synchronized (cachedRegions) {
                leaseCount++;
            }

            Gdx.app.log("TextureCache", "Cached region " + cacheKey + " leased, " + leaseCount);
        }

        @Override
        public void dispose() {
            synchronized (cachedRegions) {
                leaseCount--;

                Gdx.app.log("TextureCache", "Cached region " + cacheKey + " released, " + leaseCount);

                removeIfNotLeased();
            }
        }

        /**
         * Removes by cacheKey, so it drops only this region's own entry.
         */
        public void removeIfNotLeased() {
            if (leaseCount <= 0) {
                getTexture().dispose();
                cachedRegions.remove(cacheKey);
            }
        }
    }
}
