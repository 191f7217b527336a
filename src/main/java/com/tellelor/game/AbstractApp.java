/*
 * Abstract base for a libGDX game client that each platform subclass completes. It probes
 * candidate server domains to find one that answers and to record the offset between server and
 * local clocks. The login methods then open a websocket client and send a LOGIN_EX message; on
 * success, onLoginSuccess reads the session data, requests the player profile, activates the
 * device and opens the lobby, in that order. On its first non-zero call, resize builds the
 * offscreen frame buffer and the Stage, and it fits a virtual client area between the minimum and
 * maximum sizes. The Stage drops input while a place change or progress count is active. Push
 * commands registered in onWebSocketOpened are dispatched by handle; locale dictionaries,
 * preferences and lease-counted Spine skeleton data are also managed here.
 */
package com.tellelor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.AppResizeAware;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.PerspectiveGroup;
import com.tellelor.game.ui.TextureCache;
import com.tellelor.util.Crypto;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implements ApplicationListener for the libGDX lifecycle and RequestHandler so the websocket
 * client can route the commands registered in onWebSocketOpened to handle.
 */
public abstract class AbstractApp implements ApplicationListener, RequestHandler {
    public Stage stage;
    public AbstractWebSocketClient ws;
    public SoundManager sound;
    public MusicManager music;
    public String settingLocale;
    public String actualLocale;
    public Dic dic;
    /**
     * onLoginSuccess returns early while this is null, so it must be set before any login method
     * completes.
     */
    public CPlayer cPlayer;
    /**
     * Replaced with a new list from the server's ascii array on every successful login.
     */
    public LinkedList<String> visibleGames;
    public LinkedList<String> visibleProfileTabs;
    public CommandTranslator commandTranslator;
    public AssetManager am;
    public ShapeRenderer sr;
    public TextureCache tc;
    public FrameBuffer fbo;
    public TextureRegion fboRegion;
    /**
     * Recomputed by each resize from the screen shape and getAllowedOrientation; starts as
     * landscape.
     */
    public boolean landscapeMode = true;
    /**
     * Virtual size in world units given to the FitViewport, kept between the min and max sizes by
     * resize.
     */
    public int clientWidth;
    public int clientHeight;
    /**
     * Half of clientWidth and clientHeight, rounded; clientHH is the camera y that resize and
     * updateKeyboardFocusPosition restore.
     */
    public int clientHW;
    public int clientHH;
    /**
     * Last physical size handled by resize; equal sizes are skipped there, so dispose resets these
     * to 0 to force a full rebuild after the next create.
     */
    public int lastStageWidth;
    public int lastStageHeight;
    /**
     * Offset of the clamped client area inside the scaled screen, set to half of the excess when
     * the max width or height clamp applies, otherwise 0.
     */
    public float clientX;
    public float clientY;
    /**
     * Physical pixels per client unit, derived from whichever axis resize fixed to a minimum size.
     */
    public float clientScale;
    /**
     * Physical size divided by clientScale, which is the whole visible area in client units; it
     * can exceed the clamped clientWidth or clientHeight.
     */
    public float windowWidth;
    public float windowHeight;
    public float time;
    public DicNode marketConfig;
    public DicNode lobbyConfig;
    public static final LinkedList<String> quotes = new LinkedList<String>();
    public boolean hideCardGame = false;
    public String imei;
    /**
     * Set by dispose and cleared by create; resize returns early while it is true.
     */
    public boolean disposed = false;
    /**
     * Static, and written into every LOGIN_EX message sent by the login methods.
     */
    public static String buildNumber;
    protected Screen screen;

    /**
     * Path and entry time of the current place, kept so the next logPlaceChange can measure how
     * long it was visited.
     */
    private String lastPlacePath;
    private Long lastPlaceTime;

    /**
     * First call only records the path, since nothing was visited before. Example: "lobby" entered
     * at 1000 ms, then logPlaceChange("table") at 6000 ms logs pathStay with path lobby and
     * duration 5000, then records table at 6000.
     */
    public void logPlaceChange(String path) {
        final long now = System.currentTimeMillis();
        if (lastPlacePath != null) {
            final long duration = now - lastPlaceTime;
            Map<String, String> stringParams = new HashMap<>();
            stringParams.put("path", lastPlacePath);
            Map<String, Long> longParams = new HashMap<>();
            longParams.put("duration", duration);
            logAppEvent("pathStay", duration, stringParams, longParams);
        }

        lastPlacePath = path;
        lastPlaceTime = now;
    }

    /**
     * Empty in this class, as are the other overloads; events reach nothing unless a subclass
     * overrides them.
     */
    public void logAppEvent(String eventName, double duration, Map<String, String> stringParams, Map<String, Long> longParams) {

    }

    public void logAppEvent(String eventName, double duration) {
    }

    public void logAppEvent(String eventName) {
    }

    /**
     * Empty here, so the callback is not invoked unless a subclass overrides this.
     */
    public void updateLocalAssets(String hash, Callback callback) {
    }

    public abstract OrientationHelper getOrientationHelper();

    public abstract GalleryChooser getGalleryChooser();

    public abstract ConnectivityHelper getConnectivityHelper();

    /**
     * Throws in this class; the message comes from GU.getString with the
     * FunctionNotSupportedOnPlatforms key.
     */
    public PhoneVerifier getPhoneVerifier() throws Exception {
        throw new Exception(GU.getString("FunctionNotSupportedOnPlatforms"));
    }

    public boolean landscapeMode() {
        return landscapeMode;
    }

    public abstract boolean isInDevMode();

    /**
     * Chooses https/wss over http/ws for every URL built in this class, including the domain probe
     * and the cdn fallback.
     */
    public boolean isServerUseSSL() {
        return true;
    }

    /**
     * The two callback lists are non-null only while a probe is running; activeDomainFound stays
     * true once any domain has answered.
     */
    private String activeDomain = null;
    private boolean activeDomainFound = false;
    private LinkedList<Runnable> activeDomainSuccessCallbacks = null;
    private LinkedList<Runnable> activeDomainFailCallbacks = null;

    /**
     * There are three cases under the lock. If a domain is already known, onSuccess runs at once.
     * If a probe is in flight, the callbacks are queued onto it. Otherwise this call creates the
     * queues and starts a probe. After a failure the queues are cleared, so a later call starts a
     * fresh probe over all candidates.
     */
    public synchronized void determineActiveDomain(final Runnable onSuccess, final Runnable onFail) {
        if (activeDomainFound) {
            if (onSuccess != null)
                onSuccess.run();
            return;
        }

        if (activeDomainSuccessCallbacks != null) {
            if (onSuccess != null)
                activeDomainSuccessCallbacks.add(onSuccess);
            if (onFail != null)
                activeDomainFailCallbacks.add(onFail);
            return;
        }

        activeDomainSuccessCallbacks = new LinkedList<Runnable>();
        activeDomainFailCallbacks = new LinkedList<Runnable>();
        if (onSuccess != null)
            activeDomainSuccessCallbacks.add(onSuccess);
        if (onFail != null)
            activeDomainFailCallbacks.add(onFail);

        // Index and startIndex both start at 0, so the ring stops after every candidate has been
        // tried once.
        tryActiveDomain(getServerDomainCandidates(), 0, 0, () -> {
            // The list is detached before callbacks run, so a callback that calls
            // determineActiveDomain sees no probe in flight: after success it runs immediately,
            // and after failure it starts a new probe.
            LinkedList<Runnable> temp = activeDomainSuccessCallbacks;
            activeDomainSuccessCallbacks = null;
            activeDomainFailCallbacks = null;
            for (Runnable r : temp)
                if (r != null)
                    r.run();
        }, () -> {
            LinkedList<Runnable> temp = activeDomainFailCallbacks;
            activeDomainSuccessCallbacks = null;
            activeDomainFailCallbacks = null;
            for (Runnable r : temp)
                if (r != null)
                    r.run();
        });
    }

    /**
     * Walks the candidates as a ring from index back to startIndex, one asynchronous request at a
     * time. Example with three domains and start 0: it tries 0, then 1, then 2, and after 2 fails
     * nextIndex wraps to 0, which equals startIndex, so onFail runs. A null or empty list reports
     * success without setting activeDomain, so getServerDomain stays null.
     */
    private void tryActiveDomain(final String[] domains, final int index, final int startIndex, final Runnable onSuccess, final Runnable onFail) {
        if (domains == null || domains.length == 0) {
            onSuccess.run();
            return;
        }

        final String domain = domains[index];
        // The probe endpoint must return a plain number, which is also used as the server clock in
        // milliseconds.
        String url = (isServerUseSSL() ? "https" : "http") + "://" + domain + "/time.jsp";
        try {
            loadUrl(url, result -> {
                // A null result, meaning a non-2xx status or a failed request, and a 2xx body that
                // is not numeric are both treated as an unreachable domain.
                if (result != null && StringUtil.isNumeric(result.trim())) {
                    Gdx.app.log("APP", "Using domain: " + domain);
                    activeDomain = domain;
                    activeDomainFound = true;
                    // Stores server minus local time. Example: server 1000500 and local 1000000
                    // give 500, which getServerCurrentTime then adds to every local reading.
                    timeDistance = Long.parseLong(result.trim()) - System.currentTimeMillis();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else {
                    int nextIndex = index + 1;
                    if (nextIndex >= domains.length)
                        nextIndex = 0;
                    if (nextIndex == startIndex) {
                        if (onFail != null) {
                            onFail.run();
                        }
                    } else {
                        tryActiveDomain(domains, nextIndex, startIndex, onSuccess, onFail);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception from loadUrl advances the ring exactly like a bad answer,
            // ending in onFail once it wraps back to startIndex.
            e.printStackTrace();
            int nextIndex = index + 1;
            if (nextIndex >= domains.length)
                nextIndex = 0;
            if (nextIndex == startIndex) {
                if (onFail != null) {
                    onFail.run();
                }
            } else {
                tryActiveDomain(domains, nextIndex, startIndex, onSuccess, onFail);
            }
        }
    }

    public abstract String[] getServerDomainCandidates();

    /**
     * Null until a domain probe succeeds, and it stays null if the candidate list was empty.
     */
    public String getServerDomain() {
        return activeDomain;
    }

    /**
     * Built from getServerHost, which returns the active domain unless a subclass overrides it, so
     * the socket host can differ from the HTTP domain.
     */
    public String getServerWsURL() {
        return (isServerUseSSL() ? "wss" : "ws") + "://" + getServerHost() + "/ws/gameServer";
    }

    public String getServerHttpURL() {
        return (isServerUseSSL() ? "https" : "http") + "://" + getServerDomain();
    }

    public abstract String getPlatform();

    public abstract void openCustomizedURI(String url);

    public String getServerHost() {
        return getServerDomain();
    }

    public String getUserAgent() {
        return getReleaseCode() + " gdx websocket " + getPlatform();
    }

    /**
     * The callback receives the body only for a 2xx status; any other status, a cancellation or a
     * failure yields null. The call is handed to GU.postRunnable and GU.safeInvoke rather than
     * made in the network listener.
     */
    public void loadUrl(final String url, final ArgCallback<String> callback) {
        requestUrl(url, result -> {
            if (callback != null) {
                String stringResult = null;
                if (result != null) {
                    int statusCode = result.getStatus().getStatusCode();
                    if (statusCode >= 200 && statusCode < 300) {
                        stringResult = result.getResultAsString();
                    }
                }
                final String stringResult1 = stringResult;
                GU.postRunnable(() -> {
                    GU.safeInvoke(callback, stringResult1, false);
                });
            }
        });
    }

    /**
     * Same status rule as loadUrl, but delivers the raw body bytes, which loadRemoteLocale parses
     * as a dictionary.
     */
    public void loadUrlToByteArray(final String url, final ArgCallback<byte[]> callback) {
        requestUrl(url, result -> {
            if (callback != null) {
                byte[] byteArrayResult = null;
                if (result != null) {
                    int statusCode = result.getStatus().getStatusCode();
                    if (statusCode >= 200 && statusCode < 300) {
                        byteArrayResult = result.getResult();
                    }
                }
                final byte[] byteArrayResult1 = byteArrayResult;
                GU.postRunnable(() -> {
                    GU.safeInvoke(callback, byteArrayResult1, false);
                });
            }
        });
    }

    /**
     * Plain GET. failed prints the error and reuses cancelled, so both deliver null; a real
     * response is passed through unchecked, leaving status handling to loadUrl and
     * loadUrlToByteArray.
     */
    private void requestUrl(final String url, final ArgCallback<Net.HttpResponse> callback) {
        Gdx.app.log("APP", "Loading url " + url);
        final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(url);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void cancelled() {
                GU.safeInvoke(callback, null, false);
            }

            @Override
            public void failed(Throwable t) {
                t.printStackTrace();
                cancelled();
            }

            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                GU.safeInvoke(callback, response, false);
            }
        });
    }

    /**
     * Stays 0 until a domain probe succeeds, so getServerCurrentTime equals local time before
     * that.
     */
    private long timeDistance = 0;

    public long getServerCurrentTime() {
        return System.currentTimeMillis() + timeDistance;
    }

    /**
     * A LinkedHashMap keeps insertion order, so resize queues assets in the order listed;
     * subclasses can add entries to the returned map.
     */
    public Map<String, Class<?>> listPreloadAssets() {
        Map<String, Class<?>> m = new LinkedHashMap<String, Class<?>>();
        m.put("skin/ui.atlas", TextureAtlas.class);
        return m;
    }

    /**
     * Expects am to exist, which it does only after the first resize with a non-zero size;
     * afterwards am is null until a new Stage is built.
     */
    public void disposeAsset() {
        am.dispose();
        am = null;
    }

    @Override
    public void create() {
        // Registers this instance with GU.setApp; dispose passes null there.
        disposed = false;
        GU.setApp(this);

        // Restores the saved orientation from the "setting" preferences (default 0) to the helper
        // only; the orientation field keeps its own value.
        if (this.getOrientationHelper() != null) {
            Preferences pref = Gdx.app.getPreferences("setting");
            this.getOrientationHelper().setOrientation(pref.getInteger("orientation", 0));
        }
    }

    public MusicManager createMusicManager() {
        return new MusicManager();
    }

    public SoundManager createSoundManager() {
        return new SoundManager();
    }

    /**
     * Release order: screen, frame buffer, stage (which also disposes its batch), websocket,
     * texture cache, audio, shape renderer, then assets. Nulling stage and resetting lastStage
     * sizes makes the next resize build everything again.
     */
    @Override
    public void dispose() {
        if (screen != null) {
            screen.hide();
        }

        if (fbo != null) {
            fbo.dispose();
        }
        if (stage != null) {
            stage.dispose();
            this.stage = null;
        }
        closeWsClient();
        if (tc != null) {
            tc.dispose();
        }
        lastStageWidth = 0;
        lastStageHeight = 0;
        if (sound != null) {
            sound.dispose();
        }
        if (music != null) {
            music.dispose();
        }
        if (sr != null) {
            sr.dispose();
        }

        disposeAsset();

        disposed = true;
        GU.setApp(null);
    }

    /**
     * Pauses and then closes the client but leaves the ws field set, unlike onProgressTimeout,
     * which clears it.
     */
    public void closeWsClient() {
        GU.hideAllProgressBar();
        if (ws != null) {
            ws.pause();
            ws.close();
        }
    }

    /**
     * Height last reported by the platform layout; when it differs from lastStageHeight,
     * updateKeyboardFocusPosition treats the difference as covered space.
     */
    private float lastLayoutHeight = 0;

    /**
     * Does nothing before a Stage exists.
     */
    public void hideKeyboard() {
        if (stage == null)
            return;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Needs a Stage. When the layout height differs from the stage height and a text field holds
     * focus, the camera is moved so the field is shown above the covered area; otherwise the
     * camera goes back to the centre at clientHH.
     */
    public synchronized void updateKeyboardFocusPosition() {
        final Actor keyboardFocus = stage.getKeyboardFocus();
        if (lastLayoutHeight != lastStageHeight && (keyboardFocus instanceof VisTextField || keyboardFocus instanceof TextField)) {
            // Deferred through GU.postRunnable and reads lastLayoutHeight again when it runs, so a
            // later layout change is taken into account.
            GU.postRunnable(() -> {
                final float kbH = lastLayoutHeight;
                float pos = keyboardFocus.localToStageCoordinates(new Vector2(0, 0)).y;
                float containerH = clientHeight;
                float kbHeightWindows = (containerH - kbH);

                int kbEstWindows = (int) (GU.clientHeight() - kbH);
                // Example: clientHeight 720 gives clientHH 360. With kbH 400 and a 40-high field
                // at stage y 100, kbHeightWindows is 320 and fieldY is 100 - 320 + (360 - 96) =
                // 44. If kbEstWindows is 320, miny is 40, so 44 stays within the 40 to 360 clamp.
                float fieldY = pos - kbHeightWindows + (clientHH - Math.min(96f, kbH - keyboardFocus.getHeight()));
                float miny = clientHH - kbEstWindows;
                float maxy = clientHH;
                fieldY = Math.min(Math.max(fieldY, miny), maxy);
                stage.getViewport().getCamera().position.y = fieldY;
                stage.getViewport().getCamera().update();
            });
        } else {
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();
        }
    }

    /**
     * Records the height even before a Stage exists, so the first focus update after creation
     * already sees it.
     */
    public void onViewLayoutChange(int width, int height) {
        lastLayoutHeight = height;

        if (stage == null)
            return;
        updateKeyboardFocusPosition();
    }

    /**
     * The screen is always told about the new size, even when the rest is skipped for an unchanged
     * size or a disposed app. A zero width or height is stored but returns before any buffer is
     * made.
     */
    @Override
    public void resize(int width, int height) {
        if (screen != null) {
            screen.resize(width, height);
        }

        if (width == lastStageWidth && height == lastStageHeight)
            return;
        if (disposed)
            return;

        boolean oldMode = landscapeMode;
        lastStageWidth = width;
        lastStageHeight = height;
        lastLayoutHeight = height;

        if (width == 0 || height == 0)
            return;
        if (fbo != null)
            fbo.dispose();
        // Falls back to the 16-bit RGBA4444 format when an RGBA8888 frame buffer cannot be
        // created.
        try {
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        } catch (GdxRuntimeException e) {
            fbo = new FrameBuffer(Pixmap.Format.RGBA4444, width, height, false);
        }
        fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The region covers the whole buffer and is flipped vertically, because frame buffer
        // textures are stored bottom-up relative to sprite drawing.
        fboRegion = new TextureRegion(fbo.getColorBufferTexture(), 0, 0, width, height);
        fboRegion.flip(false, true);

        if (stage != null) {
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();
            hideKeyboard();
        }
        // Offsets are reset here and set again only when a max clamp applies below.
        clientX = 0;
        clientY = 0;

        // Example: min 1280x720 gives minRatio of about 1.78; screens at least that wide keep the
        // minimum height, and narrower ones keep the minimum width.
        float minRatio = (float) getMinW() / getMinH();
        boolean landscape;
        // allowed orientation 2 forces landscape, 0 follows the screen shape
        if (getAllowedOrientation() == 2 || (width > height && getAllowedOrientation() == 0)) {
            landscape = true;
            // Example 2400x1080 with maxW 1600: 2.22 >= 1.78, so clientHeight is 720, clientScale
            // 1.5 and clientWidth 720*2400/1080 = 1600. With maxW 1560 it would become 1560 with
            // clientX 20. Integer division truncates clientWidth.
            if (width / (float) height >= minRatio) {
                clientHeight = getMinH();
                clientScale = height / (float) clientHeight;
                clientWidth = clientHeight * width / height;
                if (clientWidth < getMinW()) {
                    clientWidth = getMinW();
                } else if (clientWidth > getMaxW()) {
                    clientX = (clientWidth - getMaxW()) / 2f;
                    clientWidth = getMaxW();
                }
            } else if (width > 0) {
                clientWidth = getMinW();
                clientScale = width / (float) clientWidth;
                clientHeight = clientWidth * height / width;
                if (clientHeight < getMinH()) {
                    clientHeight = getMinH();
                } else if (clientHeight > getMaxH()) {
                    clientY = (clientHeight - getMaxH()) / 2f;
                    clientHeight = getMaxH();
                }
            }
        } else {
            // Portrait swaps the axes: the minimum height bounds the width and the width limits
            // bound the height. Example 1080x2400: 2.22 >= 1.78, so clientWidth is 720,
            // clientScale 1.5 and clientHeight 1600, clamped by getMaxW.
            landscape = false;
            if (height / (float) width >= minRatio) {
                clientWidth = getMinH();
                clientScale = width / (float) clientWidth;
                clientHeight = clientWidth * height / width;
                if (clientHeight < getMinW()) {
                    clientHeight = getMinW();
                } else if (clientHeight > getMaxW()) {
                    clientY = (clientHeight - getMaxW()) / 2f;
                    clientHeight = getMaxW();
                }
            } else if (height > 0) {
                clientHeight = getMinW();
                clientScale = height / (float) clientHeight;
                clientWidth = clientHeight * width / height;
                if (clientWidth < getMinH()) {
                    clientWidth = getMinH();
                } else if (clientWidth > getMaxH()) {
                    clientX = (clientWidth - getMaxH()) / 2f;
                    clientWidth = getMaxH();
                }
            }
        }

        landscapeMode = landscape;
        // Example: 2400x1080 at clientScale 1.5 gives a window of 1600x720 client units.
        windowWidth = width / clientScale;
        windowHeight = height / clientScale;
        // MathUtils.round rounds halves up, so a clientWidth of 1561 gives clientHW 781.
        clientHW = MathUtils.round(clientWidth / 2f);
        clientHH = MathUtils.round(clientHeight / 2f);

        // The first resize with a non-zero size creates the Stage, queues preload assets, creates
        // the audio managers and takes over input; later resizes only relayout.
        if (stage == null) {
            final Batch batch = new PolygonSpriteBatch();
            // The Stage owns its PolygonSpriteBatch and disposes it in its own dispose.
            stage = new Stage(new FitViewport(clientWidth, clientHeight), batch) {
                // Actor hit by the last touchDown, compared with the keyboard focus in the delayed
                // check scheduled by touchUp.
                private Actor downActor;

                @Override
                public void dispose() {
                    super.dispose();
                    batch.dispose();
                }

                @Override
                public boolean setKeyboardFocus(Actor newKeyboardFocus) {
                    if (newKeyboardFocus != null) {
                        Actor origFocus = stage.getKeyboardFocus();
                        if (origFocus != null && !origFocus.isAscendantOf(newKeyboardFocus)) {
                            super.cancelTouchFocus();
                        }
                    }
                    return super.setKeyboardFocus(newKeyboardFocus);
                }

                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    // Input is dropped while GU.isPlaceChanging returns true or GU.progressCount
                    // is positive; each input override here applies the same guard.
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;

                    Vector2 coords = screenToStageCoordinates(new Vector2(screenX, screenY));
                    // The hit test passes true, so only touchable actors are found;
                    // handleTouchDown runs before the Stage delivers the event.
                    downActor = stage.hit(coords.x, coords.y, true);
                    handleTouchDown(coords, downActor);
                    return super.touchDown(screenX, screenY, pointer, button);
                }

                @Override
                public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                    // keepAlive runs before the block check, so every release counts even while
                    // input is blocked.
                    if (ws != null) {
                        ws.keepAlive();
                    }

                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;

                    // Runs 0.1 later, after super.touchUp has updated focus; the keyboard is
                    // hidden unless the actor pressed down is the text field that now holds focus.
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            Actor focus = stage.getKeyboardFocus();
                            if (downActor != focus || (!(focus instanceof VisTextField) && !(focus instanceof TextField)))
                                hideKeyboard();
                            downActor = null;
                        }
                    }, 0.1f);
                    return super.touchUp(screenX, screenY, pointer, button);
                }

                @Override
                public boolean touchDragged(int screenX, int screenY, int pointer) {
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;
                    return super.touchDragged(screenX, screenY, pointer);
                }

                @Override
                public boolean mouseMoved(int screenX, int screenY) {
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;
                    return super.mouseMoved(screenX, screenY);
                }

                @Override
                public boolean scrolled(float amountX, float amountY) {
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;
                    return super.scrolled(amountX, amountY);
                }

                @Override
                public boolean keyDown(int keyCode) {
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;
                    try {
                        // BACK first tries GU.closeLastWindow; only when that returns false is the
                        // current place closed. Errors go to handleException, and the key is still
                        // passed to the Stage.
                        if (keyCode == Input.Keys.BACK) {
                            if (!GU.closeLastWindow() && GU.currentPlace != null) {
                                GU.currentPlace.close(null, false);
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                    return super.keyDown(keyCode);
                }

                @Override
                public boolean keyUp(int keyCode) {
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;
                    return super.keyUp(keyCode);
                }

                @Override
                public boolean keyTyped(char character) {
                    if (GU.isPlaceChanging() || GU.progressCount > 0)
                        return false;
                    return super.keyTyped(character);
                }
            };
            stage.setRoot(new StageRoot());
            showLoadingScreen();

            // AssetManager.load only queues each asset; this class itself never calls update or
            // finishLoading on it.
            am = new AssetManager();
            for (Map.Entry<String, Class<?>> entry : listPreloadAssets().entrySet()) {
                am.load(entry.getKey(), entry.getValue());
            }
            sr = new ShapeRenderer();
            sound = createSoundManager();
            music = createMusicManager();

            Gdx.input.setInputProcessor(stage);
            // Catching BACK keeps the system from handling the key, so the keyDown override above
            // receives it.
            Gdx.input.setCatchKey(Input.Keys.BACK, true);
        } else {

            // Existing Stage: the camera is recentred and the viewport gets the new world and
            // screen size, with true also centring the camera on the world.
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();
            hideKeyboard();
            stage.getViewport().setWorldSize(clientWidth, clientHeight);
            stage.getViewport().update(width, height, true);

            for (PerspectiveGroup pg : PerspectiveGroup.activePerspectiveGroups) {
                pg.updateCamera();
            }

            try {
                if (GU.currentPlace != null) {
                    // The flag tells the place and resize-aware actors whether the orientation
                    // flipped; other root children are simply recentred.
                    GU.currentPlace.resizeUI(oldMode != landscapeMode);
                }
                for (Actor a : stage.getRoot().getChildren()) {
                    if (a instanceof AppResizeAware) {
                        ((AppResizeAware) a).resize(oldMode != landscapeMode);
                    } else {
                        a.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
                    }
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * A touch inside any Window, or inside an actor named "blocker", changes nothing. Otherwise
     * each NakedDialog that does not contain the touched actor is inactivated. A touch on empty
     * space, where downActor is null, inactivates none.
     */
    protected void handleTouchDown(Vector2 coords, Actor downActor) {
        Actor a = downActor;
        while (a != null) {
            if (a instanceof Window || "blocker".equals(a.getName())) {
                return;
            }
            a = a.getParent();
        }

        for (NakedDialog d : NakedDialog.instanceByClass.values()) {
            if (downActor != null && !downActor.isDescendantOf(d)) {
                d.inactivate();
            }
        }
    }

    public void showLoadingScreen() {
        GU.showProgressBar(0);
    }

    /**
     * Exact, case-sensitive match against getSupportedLocales; null or empty is rejected.
     */
    protected boolean isLocaleSupported(String newLocale) {
        if (newLocale == null || newLocale.isEmpty())
            return false;

        for (String passed : getSupportedLocales()) {
            if (passed.equals(newLocale))
                return true;
        }
        return false;
    }

    /**
     * Returns false if the setting is unchanged, if the resolved locale is already loaded, or if
     * reading fails. The setting itself is stored, and saved when canSave is true, before any load
     * is tried. Example: "default" with an unsupported preferred locale falls back to
     * getDefaultLocale.
     */
    public boolean changeLocale(String newLocale, boolean canSave) {
        if (newLocale.equals(settingLocale)) {
            return false;
        }
        this.settingLocale = newLocale;

        if (canSave) {
            Preferences pref = Gdx.app.getPreferences("setting");
            if (!pref.contains("locale") || !this.settingLocale.equals(pref.getString("locale"))) {
                pref.putString("locale", this.settingLocale);
                pref.flush();
            }
        }
        String locale = newLocale;
        if (newLocale.equals("default"))
            locale = getPreferredLocale();
        if (!isLocaleSupported(locale)) {
            locale = getDefaultLocale();
        }
        // The dic null check makes the first call always load, even when actualLocale already
        // matches.
        if (dic != null && locale.equals(actualLocale))
            return false;
        try {
            // actualLocale changes only after the bundled file parses; the server is told only
            // when canSave is true and a client exists.
            try (InputStream in = GU.readFileAsStream("locales/" + locale + ".txt")) {
                dic = new Dic(in);
                actualLocale = locale;
                if (canSave && ws != null) {
                    OutboundMessage m = new OutboundMessage("CHANGE_LOCALE");
                    m.writeAscii(locale);
                    ws.send(m, new DefaultResponseHandler(), true, true);
                }
            }
            // Once a domain is known, the server copy of the same locale file replaces the bundled
            // dictionary asynchronously.
            determineActiveDomain(() -> {
                loadRemoteLocale(actualLocale);
            }, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null result, meaning a non-2xx status or a failed request, keeps the dictionary loaded
     * from the bundled file.
     */
    protected void loadRemoteLocale(String locale) {
        try {
            loadUrlToByteArray(getServerHttpURL() + "/locales/" + locale + ".txt", contentBytes -> {
                if (contentBytes != null) {
                    dic = new Dic(new ByteArrayInputStream(contentBytes));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDefaultLocale() {
        return "vi";
    }

    public abstract String getPreferredLocale();

    public abstract String getReleaseCode();

    public abstract String getVersion();

    public abstract String getProvider();

    public abstract void promptCaptcha(String message, ArgCallback<CaptchaResult> callback);

    public abstract TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField v);

    public abstract int getTimeZoneOffset();

    public abstract Crypto getCrypto();

    /**
     * Starts at 0; create passes the saved value to the helper but does not copy it here.
     */
    private int orientation = 0;

    /**
     * Setting the same value returns early; otherwise the helper is told and the preference is
     * written only when the stored value differs.
     */
    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;
        if (getOrientationHelper() != null) {
            getOrientationHelper().setOrientation(orientation);
        }
        Preferences pref = Gdx.app.getPreferences("setting");
        if (!pref.contains("orientation") || pref.getInteger("orientation") != this.orientation) {
            pref.putInteger("orientation", this.orientation);
            pref.flush();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * These lookups need dic, which changeLocale loads.
     */
    public String getString(String key) {
        return dic.getString(key);
    }

    public String getString(Exception e) {
        return dic.getString(e);
    }

    public String getString(String key, String param1) {
        return dic.getString(key, param1);
    }

    public String getString(String key, String param1, String param2) {
        return dic.getString(key, param1, param2);
    }

    public void handleException(Throwable e) {
        handleException(e, true);
    }

    /**
     * The alert is wrapped separately, so a failure while showing it still reaches
     * logExceptionToServer.
     */
    public void handleException(Throwable e, boolean alert) {
        Gdx.app.error("handleException", e.getMessage(), e);
        e.printStackTrace();
        if (alert) {
            try {
                GU.alert(e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        logExceptionToServer(e);
    }

    public abstract void logExceptionToServer(Throwable e);

    /**
     * Clears ws after closing it, so later code guarded by ws != null skips the dead connection
     * until a login creates a new one.
     */
    public void onProgressTimeout() {
        Gdx.app.log("APP", "Progress timedout => Close connection");
        GU.hideProgressBar();
        if (ws != null) {
            ws.close();
            ws = null;
        }
    }

    /**
     * Needs the sound manager created by the first resize.
     */
    public void playSound(String name, float gain) {
        sound.playSound(name, gain);
    }

    /**
     * A null name leaves the current music unchanged.
     */
    public void playMusic(String name) {
        if (name != null) {
            music.setActiveMusicName(name);
        }
    }

    public TextureAtlas getAtlas() {
        return VisUI.getSkin().getAtlas();
    }

    /**
     * Null or empty names return null without asking the skin.
     */
    public Drawable getDrawable(String imageName) {
        if (imageName == null || imageName.isEmpty())
            return null;
        return VisUI.getSkin().getDrawable(imageName);
    }

    public BitmapFont getFont(String fontName) {
        return VisUI.getSkin().getFont(fontName);
    }

    public abstract AppDialog alert(String message, int type);

    public abstract AppDialog confirm(String message, String yesStr, String noStr, Callback yesCallback);

    public abstract AppDialog confirm(String message, String yesStr, String noStr, Callback yesCallback,
                                      Callback noCallback);

    public static Texture loadInternalTexture(String fileName) {
        return loadInternalTexture(fileName, "png");
    }

    /**
     * Example: "btn" loads img/btn.png. The texture is new on each call, and the caller must
     * dispose it.
     */
    public static Texture loadInternalTexture(String fileName, String type) {
        Texture texture = new Texture(Gdx.files.internal("img/" + fileName + "." + type));
        texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
        return texture;
    }

    public abstract Actor showAnimation(String name, final Callback finish, final TextureAtlas atlas);

    public abstract Actor showAnimation(String name, final Callback finish);

    public abstract Actor showAnimation(String name, final Float speed, final Callback finish);

    public abstract Actor createAnimation(String name, final Float speed, final Callback finish,
                                          final TextureAtlas atlas);

    public abstract Actor showAnimation(String name, final Float speed, final Callback finish, final TextureAtlas atlas);

    public abstract Actor createDynamicPanel(DicNode node, String[] params, int type) throws Exception;

    /**
     * Keeps pause and resume from running twice in a row.
     */
    protected boolean paused = false;

    @Override
    public void pause() {
        if (paused)
            return;
        paused = true;
        if (screen != null) {
            screen.pause();
        }
        if (ws != null) {
            ws.inactivate();
        }
        if (GU.currentPlace != null) {
            GU.currentPlace.inactivate();
        }
    }

    @Override
    public void resume() {
        if (!paused)
            return;
        paused = false;
        if (screen != null) {
            screen.resume();
        }
        if (ws != null) {
            ws.reactivate();
        }
        if (GU.currentPlace != null) {
            GU.currentPlace.reactivate();
        }
        try {
            // Works on a copy of the dialogs, so the loop is not affected if reloadData opens or
            // closes dialogs.
            ArrayList<NakedDialog> dialogs = new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values());
            for (NakedDialog d : dialogs) {
                if (d instanceof DataReloadable) {
                    ((DataReloadable) d).reloadData();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Flushes after every single write.
     */
    public static void savePref(String prefName, String key, String value) {
        final Preferences pref = Gdx.app.getPreferences(prefName);
        pref.putString(key, value);
        pref.flush();
    }

    public static String getPref(String prefName, String key) {
        return getPref(prefName, key, null);
    }

    /**
     * Uses the default only when the key is absent; a stored empty value is returned as is.
     */
    public static String getPref(String prefName, String key, String defaultValue) {
        final Preferences pref = Gdx.app.getPreferences(prefName);
        if (pref.contains(key))
            return pref.getString(key);
        else
            return defaultValue;
    }

    /**
     * The new screen is resized to the current graphics size right after show, so it can lay out
     * immediately; null just hides the old screen.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.hide();
        }
        this.screen = screen;
        if (this.screen != null) {
            this.screen.show();

            this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    public Screen getScreen() {
        return screen;
    }

    public String getAssetUrl() {
        return getServerHttpURL() + "/assets.zip";
    }

    /**
     * The cache key joins name and orientation: "hero" with "left" becomes "hero-left", and null
     * or empty gives "hero". Returns null when nothing is loaded, and does not change the lease
     * count.
     */
    public SkeletonPool getCachedSkeletonData(String origName, String orientation) {
        String name = origName + (orientation == null || orientation.isEmpty() ? "" : "-" + orientation);
        synchronized (skeletonCache) {
            return skeletonCache.get(name);
        }
    }

    /**
     * Loads on the first lease under the cache lock. The atlas comes from anim/<key>.atlas with
     * its page texture set to anim/<key>.png, while the JSON comes from anim/<origName>.json, so
     * orientation variants share one skeleton file. Every call adds a lease that
     * releaseSkeletonData must balance.
     */
    public SkeletonData leaseSkeletonData(String origName, String orientation) {
        String name = origName + (orientation == null || orientation.isEmpty() ? "" : "-" + orientation);
        synchronized (skeletonCache) {
            SkeletonPool pool = skeletonCache.get(name);
            if (pool == null) {
                TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("anim/" + name + ".atlas")) {
                    @Override
                    public void load(TextureAtlasData data) {
                        // Only the first page gets the forced texture file and filters.
                        TextureAtlasData.Page page = data.getPages().get(0);
                        page.minFilter = GU.MIN_FILTER;
                        page.magFilter = GU.MAG_FILTER;
                        page.textureFile = Gdx.files.internal("anim/" + name + ".png");
                        super.load(data);
                    }
                };
                System.out.println("Loading skeleton data " + name + ", count=" + skeletonCache.size());
                SkeletonJson json = new SkeletonJson(atlas);
                SkeletonData data = json.readSkeletonData(Gdx.files.internal("anim/" + origName + ".json"));
                pool = new SkeletonPool(atlas, data);
                skeletonCache.put(name, pool);
                System.out.println("Loaded skeleton data " + name + ", count=" + skeletonCache.size());
            }
            pool.increase();
            return pool.data;
        }
    }

    /**
     * Each release drops the count and bumps the version, then schedules a check after 10. The
     * atlas is disposed only if no later release has bumped the version and no lease remains.
     * Example: release, then lease again before the check, leaves count 1, so the atlas is kept.
     * An unknown key does nothing.
     */
    public void releaseSkeletonData(String origName, String orientation) {
        String name = origName + (orientation == null || orientation.isEmpty() ? "" : "-" + orientation);
        synchronized (skeletonCache) {
            final SkeletonPool pool = skeletonCache.get(name);
            if (pool != null) {
                pool.decrease();
                final int thisVersion = ++pool.version;
                GU.schedule((Runnable) () -> {
                    synchronized (skeletonCache) {
                        if (thisVersion == pool.version && pool.getCount() <= 0) {
                            pool.atlas.dispose();
                            skeletonCache.remove(name);
                            System.out.println("Unloaded skeleton data " + name + ", count=" + skeletonCache.size());
                        }
                    }
                }, 10);
            }
        }
    }

    public abstract void shareScreen() throws Exception;

    /**
     * Pairs one atlas with its skeleton data and a lease count. The version counts releases so
     * that only the most recent scheduled unload can run. The private constructor limits creation
     * to the enclosing class.
     */
    public static class SkeletonPool {

        public int version;

        private int count = 0;
        private final TextureAtlas atlas;
        private final SkeletonData data;

        private SkeletonPool(TextureAtlas atlas, SkeletonData data) {
            this.atlas = atlas;
            this.data = data;
        }

        public TextureAtlas getAtlas() {
            return atlas;
        }

        public SkeletonData getData() {
            return data;
        }

        public int getCount() {
            return count;
        }

        public void increase() {
            count++;
        }

        public void decrease() {
            count--;
        }
    }

    /**
     * Also serves as the lock for every read and write in the skeleton methods.
     */
    public final Map<String, SkeletonPool> skeletonCache = new HashMap<String, SkeletonPool>();

    /**
     * Returns null in this class.
     */
    public Pixmap fitImageData(byte[] bytes, int maxSize) {
        return null;
    }

    /**
     * Registers this object for each listed command; PONG has no case in handle, so it is accepted
     * and ignored.
     */
    public void onWebSocketOpened(AbstractWebSocketClient ws) {

        ws.registerHandler("PONG", this);
        ws.registerHandler("ALERT", this);
        ws.registerHandler("PM.UNREAD", this);
        ws.registerHandler("PM.CREATE", this);
        ws.registerHandler("RIBBON_MESSAGE", this);
        ws.registerHandler("BALANCE_CHANGED", this);
        ws.registerHandler("BROADCAST", this);
        ws.registerHandler("CHAT.MSG", this);
        ws.registerHandler("INVITE", this);
        ws.registerHandler("ENTER_PLACE", this);
        ws.registerHandler("RELOAD", this);
        ws.registerHandler("NAVIGATE", this);
        ws.registerHandler("CONFIRM_NAVIGATE", this);
        ws.registerHandler("SHOW_LUCKY_WHEEL", this);
        ws.registerHandler("ACHM_ACHIEVED", this);
        ws.registerHandler("UPDATE_LEVEL", this);
        ws.registerHandler("HEADLINE.CREATE", this);
        ws.registerHandler("ANIMATE_CHIP_EXPLOSION", this);

        ws.registerHandler("GET_LOCAL_STORAGE", this);
        ws.registerHandler("PUT_LOCAL_STORAGE", this);
    }

    @Override
    public void handle(String cmd, InboundMessage m) throws Exception {
        // Each case reads fields in the exact order the server writes them, so reordering a read
        // misparses the rest of the message. Commands without a case do nothing.
        switch (cmd) {
            case "BALANCE_CHANGED": {
                byte type = m.readByte();
                long chipBalance = m.readLong();
                long starBalance = m.readLong();
                long chipHoldBalance = m.readLong();
                long starHoldBalance = m.readLong();
                // A negative type updates the player's own balances; any other type is passed to
                // the current place with the four values.
                if (type < 0) {
                    GU.getCPlayer().setChipBalance(chipBalance);
                    GU.getCPlayer().setStarBalance(starBalance);
                    GU.getCPlayer().setChipHoldBalance(chipHoldBalance);
                    GU.getCPlayer().setStarHoldBalance(starHoldBalance);
                } else {
                    if (GU.currentPlace != null) {
                        GU.currentPlace.handleBalanceChange(type, chipBalance, starBalance, chipHoldBalance, starHoldBalance);
                    }
                }
                break;
            }
            case "BROADCAST": {
                String targetNickName = m.readString();
                String targetFullName = m.readString();
                String chatMessage = m.readAscii();
                byte topic = m.readByte();
                long timestamp = m.readLong();

                // Passes -1 as the chat type so broadcasts are told apart from CHAT.MSG, which
                // forwards its own type byte.
                broadcastMessage(targetNickName, targetFullName, timestamp, -1, topic, chatMessage);
                break;
            }
            case "PM.CREATE": {
                long fromPlayerId = m.readLong();
                String fromNickName = m.readString();
                String fromFullName = m.readString();

                notifyIMReceived(fromPlayerId, fromNickName, fromFullName);
                break;
            }
            case "UPDATE_LEVEL": {
                int oldLevel = m.readInt();
                int newLevel = m.readInt();
                String levelTittle = m.readString();

                presentNewLevel(oldLevel, newLevel, levelTittle);
                break;
            }
            case "ACHM_ACHIEVED": {
                String achmKey = m.readAscii();
                String achmType = m.readAscii();
                String extra = m.readString();
                int jackpotIndex = m.readInt();
                presentAchmAchieved(achmKey, achmType, extra, jackpotIndex);
                break;
            }
            case "CHAT.MSG": {
                byte chatType = m.readByte();
                String toNickName = m.readString();
                String toFullName = m.readString();
                String content = m.readAscii();
                byte topic = m.readByte();
                long timestamp = m.readLong();

                broadcastMessage(toNickName, toFullName, timestamp, chatType, topic, content);
                break;
            }
            case "SHOW_LUCKY_WHEEL": {
                GU.getCPlayer().setShowLuckyWheel(true);
                break;
            }
            case "ALERT": {
                String msg = m.readString();
                byte alertType = m.readByte();
                // The alert is shown through GU.schedule after 0.1; the message is also printed at
                // once.
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.alert(msg, alertType);
                    }
                }, 0.1f);
                System.out.println("ALERT: " + msg);
                break;
            }
            case "PM.UNREAD": {
                int unreadCount = m.readInt();

                GU.getCPlayer().setMailUnreadCount(unreadCount);
                break;
            }
            case "RIBBON_MESSAGE": {
                final String content = m.readString();
                if (GU.currentPlace != null) {
                    GU.currentPlace.showRibbonMessage(content);
                }
                break;
            }
            case "RELOAD": {
                if (GU.currentPlace != null) {
                    GU.currentPlace.reload();
                }
                break;
            }
            case "INVITE": {
                // The sound plays even when no zone is found to show the table dialog.
                GU.playSound("ready");
                String p1 = m.readString();
                byte betId = m.readByte();
                int betValue = m.readShort();
                String tableName = m.readString();
                Place cp = GU.currentPlace;
                Zone zone = cp == null ? null : cp.findZone();
                if (zone != null) {
                    zone.showTableDialog(String.valueOf(betId), (short) betValue, false, tableName, p1 + " " + GU.getString("INVITE_YOU"));
                }
                break;
            }
            case "HEADLINE.CREATE": {
                String sender = m.readString();
                String content = m.readAscii();
                Place place = GU.currentPlace;
                if (place != null) {
                    place.pushHeadLine(sender, content);
                }
                break;
            }
            case "ENTER_PLACE": {
                String path = m.readAscii();
                String placePassword = m.readAscii();
                if (GU.currentPlace != null) {
                    Lobby lobby = GU.currentPlace.findLobby();
                    if (lobby != null) {
                        // Joins only when the current place has a lobby; the password travels with
                        // the path.
                        lobby.navigate("table", path, placePassword, (byte) 1, null, null);
                    }
                }
                break;
            }
            case "PUT_LOCAL_STORAGE": {
                String filename = m.readAscii();
                String key = m.readAscii();
                String value = m.readAscii();
                // Names that fail isPlainPrefName are ignored without a reply.
                if (isPlainPrefName(filename)) {
                    savePref(filename, key, value);
                }
                break;
            }
            case "GET_LOCAL_STORAGE": {
                String filename = m.readAscii();
                String key = m.readAscii();
                String value = isPlainPrefName(filename) ? getPref(filename, key) : null;
                // The reply is built from the inbound message, followed by status byte 0 and the
                // value, which is null for a rejected name or a missing key; it is sent raw
                // through sendData.
                OutboundMessage reply = new OutboundMessage(m);
                reply.writeByte((byte) 0);
                reply.writeAscii(value);
                ws.sendData(reply.toByteArray(GU.getCommandTranslator()));
                break;
            }
            case "CONFIRM_NAVIGATE":
                // The encoded target is read before the prompt text; it is opened only if the
                // player chooses YES.
                String navBase64 = m.readAscii();
                GU.confirm(m.readString(), "YES", "NO", new OpenCustomizedUriCallback(navBase64));
                break;
            case "NAVIGATE":
                GU.openCustomizedURI(m.readAscii());
                break;
            case "ANIMATE_CHIP_EXPLOSION":
                long chipAmount = m.readLong();
                // Plays the chip sound with gain 0 and adds a spray effect at the centre of the
                // client area.
                playSound("chip_moving", 0);
                ParticleEffectActor effect = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
                effect.getEffect().setPosition(GU.clientHW(), GU.clientHH());
                GU.getStage().addActor(effect);
                break;
        }
    }

    /**
     * Rejects null, any forward or back slash, "." and "..". Example: "setting" passes, "a/b"
     * fails.
     */
    private static boolean isPlainPrefName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    public abstract void presentNewLevel(int oldLevel, int newLevel, String title) throws Exception;

    public abstract void presentAchmAchieved(String key, String type, String name, int jackpotIndex) throws Exception;

    /**
     * Does nothing without a current place.
     */
    public void broadcastMessage(String targetNickName, String targetFullName, long timestamp, int type,
                                 int topic, String content) throws Exception {
        if (GU.currentPlace != null) {
            GU.currentPlace.showBroadcastMessage(timestamp, targetNickName, targetFullName, type, topic,
                    content);
        }
    }

    public abstract String getCode();

    /**
     * Keeps the first id; a stored id is never overwritten here.
     */
    public void markActivated(long deviceId) {
        Preferences pref = Gdx.app.getPreferences("setting");
        if (!pref.contains("deviceId")) {
            pref.putLong("deviceId", deviceId);
            pref.flush();
        }
    }

    /**
     * Fields must be read in server order: id, cdn, path, password, profile flag, game list, tab
     * list and two config texts. The lobby opens only after the profile reply arrives and device
     * activation has been sent.
     */
    public void onLoginSuccess(InboundMessage m) throws Exception {

        if (cPlayer == null) {
            return;
        }
        cPlayer.setId(m.readLong());
        GU.cdn = m.readAscii();
        if (GU.cdn == null || GU.cdn.isEmpty()) {
            GU.cdn = (isServerUseSSL() ? "https" : "http") + "://" + getServerHost();
        } else if (GU.cdn.startsWith("//")) {
            GU.cdn = "https:" + GU.cdn;
        }
        GU.imageUrl = GU.cdn + "/com/tellelor/game/images";
        final String currentPath = m.readString();
        final String currentPathPassword = m.readString();
        final boolean refineProfile = m.readByte() == 1;
        final LinkedList<String> visibleGameList = new LinkedList<String>(Arrays.asList(m.readAsciiArray()));
        visibleGames = visibleGameList;
        final LinkedList<String> visibleProfileTabList = new LinkedList<String>(Arrays.asList(m.readAsciiArray()));
        visibleProfileTabs = visibleProfileTabList;
        marketConfig = new Dic(new StringReader(m.readString()));
        lobbyConfig = new Dic(new StringReader(m.readString()));

        // Request layout: player id, byte 0 and an empty ascii value; the reply fills the player
        // before activation and the lobby.
        OutboundMessage playerProfileRequest = new OutboundMessage("PLAYER_PROFILE");
        playerProfileRequest.writeLong(cPlayer.getId());
        playerProfileRequest.writeByte((byte) 0);
        playerProfileRequest.writeAscii("");
        ws.send(playerProfileRequest, new ResponseProcessor() {
            @Override
            public void process(InboundMessage m) throws Exception {
                cPlayer.setNickName(m.readAscii());
                cPlayer.setFullName(m.readString());
                cPlayer.setAvatar(m.readAscii());
                cPlayer.setMale(m.readByte() == 1);
                cPlayer.setChipBalance(m.readLong());
                cPlayer.setStarBalance(m.readLong());
                cPlayer.setChipHoldBalance(m.readLong());
                cPlayer.setStarHoldBalance(m.readLong());
                activateDevice();
                openLobby(currentPath, currentPathPassword, refineProfile);
            }
        }, false, true);
    }

    /**
     * With a stored id it sends byte 1 and the id. Otherwise it sends byte 0, the provider, the
     * imei ("" when null) and an encrypted value built from the imei and player id.
     */
    public void activateDevice() throws Exception {
        OutboundMessage m = new OutboundMessage("ACTIVATE");
        Preferences pref = Gdx.app.getPreferences("setting");
        final boolean hasDeviceId = pref.contains("deviceId");
        if (hasDeviceId) {
            m.writeByte((byte) 1);
            m.writeLong(pref.getLong("deviceId"));
        } else {
            m.writeByte((byte) 0);
            m.writeAscii(getProvider());
            m.writeAscii(imei == null ? "" : imei);
            m.writeAscii(getCrypto().encrypt(imei + getCPlayer().getId()));
        }
        ws.send(m, (response, success, errMsg) -> {
            return onActivateDeviceResponse(hasDeviceId, response, success, errMsg);
        }, false, true);
    }

    /**
     * For a new device, the returned id is stored. If a stored id is rejected, it is removed and
     * activation is retried after 1, this time registering as a new device.
     */
    private boolean onActivateDeviceResponse(final boolean hasDeviceId, InboundMessage m, boolean success, String errMsg) throws Exception {
        if (!hasDeviceId) {
            markActivated(m.readLong());
            return success;
        }
        if (!success) {
            Preferences pref = Gdx.app.getPreferences("setting");
            pref.remove("deviceId");
            pref.flush();
            GU.schedule(new Callback() {

                @Override
                public void call() throws Exception {
                    activateDevice();
                }
            }, 1);
        }
        return success;
    }

    /**
     * The old connection is closed first. onCreated publishes the client to ws before onOpened
     * sends LOGIN_EX, so ws is already set when the reply is handled.
     */
    public void loginByNickName(final String nickName, final String password, final Callback onFail) throws Exception {
        closeWsClient();
        createWebSocketClient(
                client -> {
                    ws = client;
                },
                client -> {
                    // Common LOGIN_EX layout: release code, locale, login type byte, type fields,
                    // then byte 1, provider, imei, build number and carrier. The types used here
                    // are 0 for nickname, 22 for reconnect token, 12 for Facebook, 11 for Google
                    // and 21 for device id.
                    OutboundMessage m = new OutboundMessage("LOGIN_EX");
                    m.writeAscii(getReleaseCode());
                    m.writeAscii(actualLocale);
                    m.writeByte((byte) 0);
                    m.writeAscii(nickName);
                    m.writeString(password);
                    m.writeByte((byte) 1);
                    m.writeAscii(getProvider());
                    m.writeAscii(imei == null ? "" : imei);
                    m.writeAscii(buildNumber);
                    m.writeAscii(getCarrierName());
                    client.send(m, (response, success, errMsg) -> {
                        // On failure the client is closed before onFail runs, and false is
                        // returned to the send call.
                        if (!success) {
                            closeWsClient();
                            if (onFail != null)
                                onFail.call();
                            return false;
                        }
                        onLoginSuccess(response);
                        return true;
                    }, false, true);
                });
    }

    public void loginByReconnectToken(final int loginType, final long id, final long reconnectToken, final Callback onFail)
            throws Exception {
        closeWsClient();
        createWebSocketClient(
                client -> {
                    ws = client;
                },
                client -> {
                    OutboundMessage m = new OutboundMessage("LOGIN_EX");
                    m.writeAscii(getReleaseCode());
                    m.writeAscii(actualLocale);
                    m.writeByte((byte) 22);
                    // The caller's login type follows the 22 marker, then the id and token as
                    // longs.
                    m.writeByte((byte) loginType);
                    m.writeLong(id);
                    m.writeLong(reconnectToken);
                    m.writeByte((byte) 1);
                    m.writeAscii(getProvider());
                    m.writeAscii(imei == null ? "" : imei);
                    m.writeAscii(buildNumber);
                    m.writeAscii(getCarrierName());
                    client.send(m, (response, success, errMsg) -> {
                        if (!success) {
                            closeWsClient();
                            if (onFail != null)
                                onFail.call();
                            return false;
                        }
                        onLoginSuccess(response);
                        return true;
                    }, false, true);
                });
    }

    /**
     * When offline, only onFail runs and the network notice is shown. Without an authenticator,
     * only onFail runs. Otherwise the progress bar shown here is hidden by completeFacebookLogin.
     */
    public void loginByFacebook(final Callback onFail) {
        if (getConnectivityHelper() != null && !getConnectivityHelper().isNetworkConnected()) {
            if (onFail != null) {
                try {
                    onFail.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            GU.notifyNetworkUnreached();
            return;
        }
        if (getFacebookAuthenticator() == null) {
            if (onFail != null) {
                try {
                    onFail.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            return;
        }
        GU.showProgressBar(0);
        FacebookAuthenticatorCallback callback = new FacebookAuthenticatorCallback() {
            @Override
            public void call(String token) {
                try {
                    // completeFacebookLogin runs before onFail, so an empty token logs out first.
                    // Any exception shows the CONNECT_FAIL text with the error.
                    completeFacebookLogin(token);
                    if (token == null || token.isEmpty())
                        if (onFail != null) {
                            try {
                                onFail.call();
                            } catch (Exception e) {
                                GU.handleException(e);
                            }
                        }
                } catch (Exception e) {
                    GU.alert(dic.getString("CONNECT_FAIL") + ": " + e, 0);
                }
            }
        };
        if (getFacebookAuthenticator() != null)
            getFacebookAuthenticator().login(callback);
    }

    /**
     * An empty or null token only logs out. Otherwise the token is sent as login type 12 over a
     * fresh client.
     */
    private void completeFacebookLogin(final String token) throws Exception {
        GU.hideProgressBar();
        if (token == null || token.isEmpty()) {
            if (getFacebookAuthenticator() != null) {
                getFacebookAuthenticator().logout();
            }
        } else {
            closeWsClient();
            createWebSocketClient(
                    wsClient -> {
                        ws = wsClient;
                    },
                    wsClient -> {
                        // The login is not sent when GU.getApp() returns null by the time the
                        // socket opens.
                        if (GU.getApp() == null) {
                            return;
                        }
                        OutboundMessage m = new OutboundMessage("LOGIN_EX");
                        m.writeAscii(getReleaseCode());
                        m.writeAscii(actualLocale);
                        m.writeByte((byte) 12);
                        m.writeLongAscii(token);
                        m.writeByte((byte) 1);
                        m.writeAscii(getProvider());
                        m.writeAscii(imei == null ? "" : imei);
                        m.writeAscii(buildNumber);
                        m.writeAscii(getCarrierName());
                        wsClient.send(m, (response, success, errMsg) -> {
                            return handleFbLoginSuccess(response, success);
                        }, false, true);
                    });
        }
    }

    /**
     * Handles failure too: the client is closed, Facebook is logged out and false is returned;
     * success goes to onLoginSuccess.
     */
    protected boolean handleFbLoginSuccess(InboundMessage m, boolean success) throws Exception {
        if (!success) {
            closeWsClient();
            if (getFacebookAuthenticator() != null) {
                getFacebookAuthenticator().logout();
            }
            return false;
        }
        onLoginSuccess(m);
        return true;
    }

    public boolean processDebugCommand(String command) {
        return false;
    }

    /**
     * Has the same guards as loginByFacebook. A null access token runs onFail and logs out;
     * otherwise the profile fields go out as login type 11.
     */
    public void loginByGoogle(final Callback onFail) {
        if (getConnectivityHelper() != null && !getConnectivityHelper().isNetworkConnected()) {
            if (onFail != null) {
                try {
                    onFail.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            GU.notifyNetworkUnreached();
            return;
        }
        if (getGoogleAuthenticator() == null) {
            if (onFail != null) {
                try {
                    onFail.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            return;
        }
        GU.showProgressBar(0);
        GoogleAuthenticatorCallback callback = new GoogleAuthenticatorCallback() {

            @Override
            public void call(final String accessToken, final String givenName, final String familyName,
                             final String email, final String picture, final String locale, final String country, final String phone, final String gender, final String id) {
                GU.hideProgressBar();
                if (accessToken == null) {
                    if (onFail != null) {
                        try {
                            onFail.call();
                        } catch (Exception e) {
                            GU.handleException(e);
                        }
                    }
                    if (getGoogleAuthenticator() != null) {
                        getGoogleAuthenticator().logout();
                    }
                } else {
                    try {
                        closeWsClient();
                        createWebSocketClient(
                                wsClient -> {
                                    ws = wsClient;
                                },
                                wsClient -> {
                                    OutboundMessage m = new OutboundMessage("LOGIN_EX");
                                    m.writeAscii(getReleaseCode());
                                    m.writeAscii(actualLocale);
                                    m.writeByte((byte) 11);
                                    m.writeAscii(accessToken);
                                    m.writeString(givenName);
                                    m.writeString(familyName);
                                    m.writeAscii(email);
                                    m.writeAscii(picture);
                                    m.writeAscii(locale);
                                    m.writeString(country);
                                    m.writeAscii(phone);
                                    m.writeAscii(gender);
                                    m.writeLongAscii(id);
                                    m.writeByte((byte) 1);
                                    m.writeAscii(getProvider());
                                    m.writeAscii(imei == null ? "" : imei);
                                    m.writeAscii(buildNumber);
                                    m.writeAscii(getCarrierName());
                                    wsClient.send(m, (response, success, errMsg) -> {
                                        // A rejected Google login closes the client and logs out,
                                        // but does not call onFail.
                                        if (!success) {
                                            closeWsClient();
                                            if (getGoogleAuthenticator() != null) {
                                                getGoogleAuthenticator().logout();
                                            }
                                            return false;
                                        }
                                        onLoginSuccess(response);
                                        return true;
                                    }, false, true);
                                });
                    } catch (Exception e) {
                        // Reached only by exceptions thrown while setting up the client, not by a
                        // rejected login.
                        GU.alert(dic.getString("CONNECT_FAIL"), 0);
                    }
                }
            }
        };
        if (getGoogleAuthenticator() != null)
            getGoogleAuthenticator().login(callback);
    }

    /**
     * Login type 21 carries no fields of its own; only the common trailing fields identify the
     * device.
     */
    public void loginByDeviceId(final Callback onFail) throws Exception {
        closeWsClient();
        createWebSocketClient(
                client -> {
                    ws = client;
                },
                client -> {
                    OutboundMessage m = new OutboundMessage("LOGIN_EX");
                    m.writeAscii(getReleaseCode());
                    m.writeAscii(actualLocale);
                    m.writeByte((byte) 21);
                    m.writeByte((byte) 1);
                    m.writeAscii(getProvider());
                    m.writeAscii(imei == null ? "" : imei);
                    m.writeAscii(buildNumber);
                    m.writeAscii(getCarrierName());
                    client.send(m, (response, success, errMsg) -> {
                        if (!success) {
                            closeWsClient();
                            if (onFail != null)
                                onFail.call();
                            return false;
                        }
                        onLoginSuccess(response);
                        return true;
                    }, false, true);
                });
    }

    public abstract void createWebSocketClient(ArgCallback<AbstractWebSocketClient> onCreated,
                                               ArgCallback<AbstractWebSocketClient> onOpened) throws Exception;

    public abstract void promptString(String title, String caption, ArgCallback<String> callback);

    public abstract void promptMultilineString(String title, String caption, ArgCallback<String> callback);

    public abstract void promptAscii(String title, String caption, ArgCallback<String> callback);

    public abstract void promptPassword(String title, String caption, ArgCallback<String> callback);

    public abstract void uploadAvatar(boolean fromCamera, Callback callback);

    public abstract void openLobby(String currentPath, String currentPathPassword, boolean refineProfile);

    public abstract GoogleAuthenticator getGoogleAuthenticator();

    public abstract FacebookAuthenticator getFacebookAuthenticator();

    /**
     * 0 lets resize follow the screen shape.
     */
    public int getAllowedOrientation() {
        return 0;
    }

    public abstract void submit(Runnable r);

    public abstract String[] getSupportedLocales();

    public abstract int getMinW();

    public abstract int getMaxW();

    public abstract int getMinH();

    public abstract int getMaxH();

    public abstract void onWebSocketClosed();

    public abstract String getCarrierName();

    /**
     * Holds the last invitation time for each player, in insertion order; removeEldestEntry drops
     * the oldest entry once more than 100 are stored.
     */
    private final HashMap<Long, Long> invitationTimeByPlayerId = new LinkedHashMap<Long, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
            return size() > 100;
        }
    };
    private final int inviteWaitDuration = 30;

    /**
     * Example: last sent 12.5 seconds ago, so span is 12 and 18 remains. Returns -1 when nothing
     * was sent or at least 30 seconds have passed.
     */
    public int getInvitationRemainSeconds(long playerId) {
        final long now = System.currentTimeMillis();
        Long lastTime = invitationTimeByPlayerId.get(playerId);
        if (lastTime != null) {
            int span = (int) ((now - lastTime) / 1000);
            if (span < inviteWaitDuration) {
                return inviteWaitDuration - span;
            }
        }
        return -1;
    }

    /**
     * The cooldown message shows elapsed time as 30 minus remain, so with 18 remaining it reports
     * 12. The send time is stored only inside the response processor, not when the request goes
     * out.
     */
    public void sendInvitation(final long playerId) throws Exception {
        int remainSeconds = getInvitationRemainSeconds(playerId);
        if (remainSeconds > 0) {
            GU.alert("Bạn đã gửi lời mời người này cách đây " + (30 - remainSeconds)
                    + " giây. Bạn phải đợi " + remainSeconds + " giây nữa mới có thể gửi lời mời tiếp theo.",
                    0);
            return;
        }
        OutboundMessage m = new OutboundMessage("INVITE_REQ");
        m.writeLong(playerId);
        ws.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage m) {
                invitationTimeByPlayerId.put(playerId, System.currentTimeMillis());
                GU.alert(dic.getString("INVITATION_SENT"), 0);
            }
        }, true, true);
    }

    public abstract void openGate(boolean refineProfile);

    /**
     * These accessors return the values computed by resize; the ints and floats are 0 until the
     * first resize with a non-zero size.
     */
    public int clientHW() {
        return clientHW;
    }

    public int clientHH() {
        return clientHH;
    }

    public int clientWidth() {
        return clientWidth;
    }

    public int clientHeight() {
        return clientHeight;
    }

    public float clientX() {
        return clientX;
    }

    public float clientY() {
        return clientY;
    }

    public float clientScale() {
        return clientScale;
    }

    public float windowWidth() {
        return windowWidth;
    }

    public float windowHeight() {
        return windowHeight;
    }

    public AbstractWebSocketClient getWebSocketClient() {
        return ws;
    }

    public Stage getStage() {
        return stage;
    }

    public String getSettingLocale() {
        return settingLocale;
    }

    public CPlayer getCPlayer() {
        return cPlayer;
    }

    public float getTime() {
        return time;
    }

    public ShapeRenderer getShapeRenderer() {
        return sr;
    }

    public CommandTranslator getCommandTranslator() {
        return commandTranslator;
    }

    public String getActualLocale() {
        return actualLocale;
    }

    public String getLastPlacePath() {
        return lastPlacePath;
    }

    public Long getLastPlaceTime() {
        return lastPlaceTime;
    }

    public abstract void openWebView(String url);

    public abstract void notifyIMReceived(long fromPlayerId, String fromNickName, String fromFullName) throws Exception;

    /**
     * Returns the stream unchanged in this class.
     */
    public InputStream createInternalInputStream(InputStream input, String name) {
        return input;
    }
}
