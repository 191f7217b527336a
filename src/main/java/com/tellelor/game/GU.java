/*
 * A static facade over one AbstractApp instance, installed with setApp. Most methods forward to
 * that instance. Many of them return fixed fallbacks when it is still null, such as a 960x640
 * client, empty strings or null. On top of that it keeps shared static state: a counted progress
 * blocker with a timeout timer, a place-changing counter, a click-spam timestamp, a registry of
 * object-change listeners, and a pausable one-at-a-time presentation queue. changePlace ties these
 * together. It pauses presentations, closes every window, swaps the current place and slides or
 * fades the new place UI in, and resumes presentations when that transition finishes. The rest are
 * scene2d helpers for dialogs, windows, listeners, nine-patches, actor search, framebuffer capture
 * and Spine setup.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ObjectChangeListener;
import com.tellelor.game.drawable.DrawableFactory;
import com.tellelor.game.drawable.SpineDrawable;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.place.PlaceUI;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.BackdropDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.util.Crypto;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.FocusContainer;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GU {
	/**
	 * Shared JSON print settings, configured once in the static block below.
	 */
	public static final JsonValue.PrettyPrintSettings logPrintSettings=new JsonValue.PrettyPrintSettings();
	static {
		// Minimal output omits quotes around keys and values wherever the JSON writer allows it.
		logPrintSettings.outputType=JsonWriter.OutputType.minimal;
		logPrintSettings.singleLineColumns=0;
	}
	
	/**
	 * Null until setApp is called. Accessors below that dereference it without a null check throw
	 * NullPointerException before then.
	 */
	private static AbstractApp app;

	public static final Texture.TextureFilter MIN_FILTER=Texture.TextureFilter.Linear;
	public static final Texture.TextureFilter MAG_FILTER=Texture.TextureFilter.Linear;
	/**
	 * One renderer is shared by every SpineActor and SpineDrawable built here. Each of them still
	 * gets its own Skeleton and AnimationState.
	 */
	public static final SkeletonRenderer skeletonRenderer=new SkeletonRenderer();
	
	public static String cdn;
	public static String imageUrl;
	/**
	 * changePlace sets both place fields. silentChangePlace sets only currentPlace, so the two can
	 * differ.
	 */
	public static Place currentPlace; // nullable
	public static Place currentVisiblePlace; // nullable
	
	public static final byte MODE_VIEW=0;
	public static final byte MODE_PLAY=1;
	
	public static final int TABLE_TYPE_NORMAL=0;
	public static final int TABLE_TYPE_RESERVED=1;
	public static final int TABLE_TYPE_PUBLIC=2;
	
	public static final int CURRENCY_CHIP=0;
	public static final int CURRENCY_STAR=1;
	
	public static final int ALERT_UNKNOWN=-1;
	public static final int ALERT_GENERAL=0;
	public static final int ALERT_OUT_OF_MONEY=17;
	public static final int ALERT_REGISTRATION=18;
	public static final int ALERT_SIGN_IN=19;
	public static final int ALERT_OUT_OF_SYNC=51;
	public static final int ALERT_ACCOUNT_CREATION=52;
	
	/**
	 * These accessors forward straight to app with no null fallback.
	 */
	public static Stage getStage() {return app.getStage();}
	public static TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField) {return app.getOnScreenKeyboard(textField);}
	public static String getProvider() {return app.getProvider();}
	public static String getImei() {return app.imei;}
	public static String getPreferredLocale() {return app.getPreferredLocale();}
	public static String getDefaultLocale() {return app.getDefaultLocale();}
	public static String getSettingLocale() {return app.getSettingLocale();}
	public static String getActualLocale() {return app.getActualLocale();}
	public static int getTimeZoneOffset() {return app.getTimeZoneOffset();}
	public static boolean isInDevMode() {return app.isInDevMode();}
	public static TextureAtlas getAtlas() {return app.getAtlas();}
	
	/**
	 * True only if the atlas holds a region with this exact name, because findRegion returns null
	 * for unknown names.
	 */
	public static boolean textureRegionExists(String regionName) {
		return getAtlas().findRegion(regionName)!=null;
	}
	
	public static CPlayer getCPlayer() {return app.getCPlayer();}
	public static BitmapFont getFont(String id) {return app.getFont(id);}
	public static Drawable getDrawable(String id) {return app.getDrawable(id);}
	/**
	 * Clamps the level to the range 1 to 30 before building the id. For example, 0 gives "lv@1"
	 * and 45 gives "lv@30".
	 */
	public static Drawable getLevelDrawable(int level) {return getDrawable("lv@"+Math.max(1,Math.min(30,level)));}
	
	/**
	 * Without an app, these report a 960x640 landscape client with half sizes 480 and 320 and an
	 * origin at 0,0.
	 */
	public static boolean landscapeMode() {return app==null||app.landscapeMode();}
	public static float windowWidth() {return app==null?960:app.windowWidth();}
	public static float windowHeight() {return app==null?640:app.windowHeight();}
	public static float clientScale() {return app==null?1:app.clientScale();}
	public static int clientWidth() {return app==null?960:app.clientWidth();}
	public static int clientHeight() {return app==null?640:app.clientHeight();}
	public static int clientHW() {return app==null?480:app.clientHW();}
	public static int clientHH() {return app==null?320:app.clientHH();}
	public static float clientX() {return app==null?0:app.clientX();}
	public static float clientY() {return app==null?0:app.clientY();}
	public static String getPlatform() {return app==null?"":app.getPlatform();}
	public static String getServerHttpURL() {return app.getServerHttpURL();}
	
	/**
	 * Every getString overload returns an empty string when no app is set.
	 */
	public static String getString(String id) {return app==null?"":app.getString(id);}
	public static String getString(Exception e) {return app==null?"":app.getString(e);}
	public static String getString(String id, String $1) {return app==null?"":app.getString(id,$1);}
	public static String getString(String id, String $1, String $2) {return app==null?"":app.getString(id,$1,$2);}
	
	public static void hideKeyboard() {if (app!=null) app.hideKeyboard();}
	public static void updateKeyboardFocusPosition() {if (app!=null) app.updateKeyboardFocusPosition();}
	public static SoundManager getSoundManager() {return app.sound;}
	public static MusicManager getMusicManager() {return app.music;}
	public static ConnectivityHelper getConnectivityHelper() {return app.getConnectivityHelper();}
	public static FacebookAuthenticator getFacebookAuthenticator() {return app.getFacebookAuthenticator();}
	public static GoogleAuthenticator getGoogleAuthenticator() {return app.getGoogleAuthenticator();}
	public static GalleryChooser getGalleryChooser() {return app.getGalleryChooser();}
	public static Crypto getCrypto() {return app==null?null:app.getCrypto();}

	public static Actor createDynamicPanel(DicNode root, String[] nodePath, int width) throws Exception {
		return app.createDynamicPanel(root,nodePath,width);
	}

	public static void submit(Runnable task) {app.submit(task);}
	/**
	 * Gdx.app.postRunnable defers the runnable to the render thread before the next frame.
	 */
	public static void postRunnable(Runnable runnable) {Gdx.app.postRunnable(runnable);}

	public static Actor showAnimation(String res, Callback whenDone) {return app.showAnimation(res,whenDone);}
	public static Actor showAnimation(String res, Callback whenDone, TextureAtlas atlas) {return app.showAnimation(res,whenDone,atlas);}
	public static Actor showAnimation(String res, Float duration, Callback whenDone) {return app.showAnimation(res,duration,whenDone);}
	public static Actor showAnimation(String res, Float duration, Callback whenDone, TextureAtlas atlas) {return app.showAnimation(res,duration,whenDone,atlas);}
	public static Actor createAnimation(String res, Float duration, Callback whenDone, TextureAtlas atlas) {return app.createAnimation(res,duration,whenDone,atlas);}

	public static void loadUrl(String url, ArgCallback<String> callback) {app.loadUrl(url,callback);}
	public static void loadUrlToByteArray(String url, ArgCallback<byte[]> callback) {app.loadUrlToByteArray(url,callback);}

	public static void handleException(Throwable t) {handleException(t,true);}
	public static void handleException(Throwable t, boolean showError) {if (app!=null) app.handleException(t,showError);}

	public static void safeInvoke(Callback c) {safeInvoke(c,true);}
	/**
	 * A null callback does nothing. An Exception thrown by the callback goes to handleException
	 * instead of the caller, and an Error is not caught.
	 */
	public static void safeInvoke(Callback c, boolean showError) {if (c!=null) try {c.call();} catch (Exception e) {handleException(e,showError);}}

	public static <T> void safeInvoke(ArgCallback<T> c, T arg) {safeInvoke(c,arg,true);}
	/**
	 * Same guard as the Callback form, passing arg through to the callback.
	 */
	public static <T> void safeInvoke(ArgCallback<T> c, T arg, boolean showError) {if (c!=null) try {c.call(arg);} catch (Exception e) {handleException(e,showError);}}

	public static void setOrientation(int orientation) {if (app!=null) app.setOrientation(orientation);}
	/**
	 * Without an app, this returns the fixed value 2.
	 */
	public static int getOrientation() {return app==null?2:app.getOrientation();}

	/**
	 * Without an app, the stream is returned unchanged.
	 */
	public static InputStream createInternalInputStream(InputStream is, String path) {return app==null?is:app.createInternalInputStream(is,path);}

	/**
	 * The blocker appears at once with a 10-second timeout. Because that timeout is positive, it
	 * schedules app.onProgressTimeout rather than an automatic hide. The dialog itself is shown on
	 * the next frame. The blocker is hidden and "dialogShown" is fired on the stage only from the
	 * dialog's show callback. The dialog is returned before it is on the stage.
	 */
	public static VisDialog showDialog(AppDialog dialog) {
		showProgressBar(10);
	
		postRunnable(()->{
			dialog.show(getStage(),()->{
				hideProgressBar();
				fireObjectChange(getStage(),"dialogShown",dialog,null);
			});
		});
		
		return dialog;
	}
	
	/**
	 * Unlike the other overloads, the blocker is hidden and "dialogShown" is fired right after
	 * show returns, inside the same posted runnable.
	 */
	public static NakedDialog showDialog(NakedDialog dialog) {
		showProgressBar(10);
		
		postRunnable(()->{
			dialog.show(getStage());
			hideProgressBar();
			fireObjectChange(getStage(),"dialogShown",dialog,null);
		});
		
		return dialog;
	}
	
	/**
	 * Also raises the place-changing count, so isPlaceChanging stays true until the dialog's show
	 * callback lowers it again.
	 */
	public static ExclusiveDialog showDialog(ExclusiveDialog dialog) {
		placeChangingBegin();
		showProgressBar(10);
		
		postRunnable(()->{
			dialog.show(getStage(),()->{
				placeChangingEnd();
				hideProgressBar();
				fireObjectChange(getStage(),"dialogShown",dialog,null);
			});
		});
		
		return dialog;
	}
	
	/**
	 * Only the stage's top-level actors are checked, and only an exact class match counts. A
	 * subclass of actorClass does not match.
	 */
	public static boolean stageContain(Class<? extends Actor> actorClass) {
		for (Actor actor:getStage().getActors()) {
			if (actorClass==actor.getClass()) return true;
		}
		
		return false;
	}
	
	/**
	 * The number of showProgressBar calls not yet balanced by hideProgressBar. The blocker exists
	 * while this is above zero.
	 */
	public static int progressCount;
	private static Actor progressBlocker;
	private static Object progressTask;
	
	/**
	 * Each call cancels the previous timer, so only the latest timeout applies. A positive timeout
	 * calls app.onProgressTimeout. Zero or a negative value schedules a single hideProgressBar
	 * after 5 seconds, which lowers the count by only one. For example, two calls with 0 leave the
	 * count at 2, and after 5 seconds it drops to 1 while the blocker stays up.
	 */
	public static synchronized void showProgressBar(float timeout) {
		if (progressTask!=null) {
			cancelScheduledTask(progressTask);
			progressTask=null;
		}
		
		progressCount++;
		
		if (progressBlocker==null) {
			// The blocker is created once and added on top of the root's children, and later calls
			// reuse it.
			progressBlocker=Artist.createProgressBlocker();
			getStage().getRoot().addActor(progressBlocker);
		}
		
		if (timeout>0) {
			// The cast picks the Runnable overload of schedule over the Callback one.
			progressTask=schedule((Runnable)()->app.onProgressTimeout(),timeout);
		}
		else { // default timeout
			progressTask=schedule((Runnable)GU::hideProgressBar,5);
		}
	}
	
	/**
	 * The count never goes below zero, so extra calls are harmless. The timer and blocker are
	 * released only when the count reaches zero.
	 */
	public static synchronized void hideProgressBar() {
		if (progressCount>0) {
			progressCount--;
		}
		
		if (progressCount<=0) {
			if (progressTask!=null) {
				cancelScheduledTask(progressTask);
				progressTask=null;
			}
			
			if (progressBlocker!=null) {
				progressBlocker.remove();
				progressBlocker=null;
			}
		}
	}
	
	/**
	 * Clears the blocker and timer regardless of how many showProgressBar calls are still
	 * outstanding.
	 */
	public static synchronized void hideAllProgressBar() {
		progressCount=0;
	
		if (progressTask!=null) {
			cancelScheduledTask(progressTask);
			progressTask=null;
		}
		
		if (progressBlocker!=null) {
			progressBlocker.remove();
			progressBlocker=null;
		}
	}

	/**
	 * Returns the Timer.Task as an Object, for use with cancelScheduledTask. With this overload,
	 * an exception thrown by the task propagates into the Timer.
	 */
	public static Object schedule(Runnable task, float delay) {
		return Timer.schedule(new Timer.Task() {public void run() {task.run();}},delay);
	}
	
	/**
	 * This overload wraps the task in safeInvoke, so failures go to handleException.
	 */
	public static Object schedule(Callback task, float delay) {
		return Timer.schedule(new Timer.Task() {public void run() {safeInvoke(task);}},delay);
	}
	
	/**
	 * Expects an object returned by schedule. Any other type throws ClassCastException.
	 */
	public static void cancelScheduledTask(Object task) {
		((Timer.Task)task).cancel();
	}

	/**
	 * Draws four rectLine segments corner to corner. Each stroke is centred on its edge, so it
	 * spreads thick/2 inside and outside the rectangle.
	 */
	public static void drawThickRect(ShapeRenderer shape, float x, float y, float width, float height, float thick) {
		float x2=x+width;
		float y2=y+height;
		shape.rectLine(x,y,x2,y,thick);
		shape.rectLine(x2,y,x2,y2,thick);
		shape.rectLine(x2,y2,x,y2,thick);
		shape.rectLine(x,y2,x,y,thick);
	}

	/**
	 * The batch is ended first because a Batch and a ShapeRenderer cannot draw at the same time.
	 * The shape renderer copies the batch's matrices so shapes line up with batched sprites. Every
	 * call must be paired with endShape, which restarts the batch.
	 */
	public static ShapeRenderer beginShape(Batch batch, ShapeRenderer.ShapeType shapeType) {
		batch.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		ShapeRenderer shape=app.getShapeRenderer();
		shape.setProjectionMatrix(batch.getProjectionMatrix());
		shape.setTransformMatrix(batch.getTransformMatrix());
		shape.begin(shapeType);
		return shape;
	}
	
	/**
	 * Ends the shapes, turns blending back off and resumes the batch that beginShape ended.
	 */
	public static void endShape(Batch batch) {
		ShapeRenderer shape=app.getShapeRenderer();
		shape.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		batch.begin();
	}

	/**
	 * Shows nothing when there is no connectivity helper, because both buttons depend on it.
	 */
	public static void notifyNetworkUnreached() {
		if (getConnectivityHelper()==null) return;
		
		GU.showDialog(new AppDialog(getString("NETWORK_DIALOG"),true) {
			@Override
			protected void createUI(Table table) {
				// The Wi-Fi button is offered only when the platform string is "android".
				if (GU.getPlatform().equals("android")) {
					addButton("NETWORK_DIALOG.TURN_ON_WIFI",1,()->GU.getConnectivityHelper().turnOnWifi());
				}
				
				addButton("NETWORK_DIALOG.OPEN_NETWORK_SETTING",1,250,()->GU.getConnectivityHelper().openNetworkSetting());
				
				Artist.addDialogMessage(table,GU.getString("NETWORK_DIALOG.MESSAGE"),"default");
			}
		});
	}

	public static CommandTranslator getCommandTranslator() {return app.getCommandTranslator();}
	public static AppDialog alert(String message) {return alert(message,ALERT_GENERAL);}
	public static AppDialog alert(String message, int context) {return app.alert(message,context);}
	public static AppDialog confirm(String title, String message, String defaultButton, Callback callback) {return app.confirm(title,message,defaultButton,callback);}
	public static AppDialog confirm(String title, String message, String defaultButton, Callback callback, Callback cancelCallback) {return app.confirm(title,message,defaultButton,callback,cancelCallback);}
	public static void promptAscii(String title, String preferred, ArgCallback<String> callback) {app.promptAscii(title,preferred,callback);}
	public static void promptString(String title, String preferred, ArgCallback<String> callback) {app.promptString(title,preferred,callback);}
	public static void promptMultilineString(String title, String preferred, ArgCallback<String> callback) {app.promptMultilineString(title,preferred,callback);}
	public static void promptPassword(String title, String preferred, ArgCallback<String> callback) {app.promptPassword(title,preferred,callback);}
	public static void promptCaptcha(String preferred, ArgCallback<CaptchaResult> callback) {app.promptCaptcha(preferred,callback);}

	public static AbstractWebSocketClient getWebSocketClient() {return app.getWebSocketClient();}
	public static void createWebSocketClient(ArgCallback<AbstractWebSocketClient> onSuccess, ArgCallback<AbstractWebSocketClient> onFailure) throws Exception {app.createWebSocketClient(onSuccess,onFailure);}
	public static void onWebSocketClosed() {app.onWebSocketClosed();}
	public static void onWebSocketOpened(AbstractWebSocketClient webSocket) {app.onWebSocketOpened(webSocket);}
	
	/**
	 * When there is no WebSocket client, the message is dropped silently and callback never runs.
	 * The same holds for the overload below.
	 */
	public static void send(OutboundMessage msg, ResponseHandler callback, boolean cache, boolean showException) {
		AbstractWebSocketClient webSocket=getWebSocketClient();
		if (webSocket!=null) webSocket.send(msg,callback,cache,showException);
	}
	
	public static void send(OutboundMessage msg, ResponseHandler callback, boolean showException, float timeout) {
		AbstractWebSocketClient webSocket=getWebSocketClient();
		if (webSocket!=null) webSocket.send(msg,callback,showException,timeout);
	}
	
	/**
	 * Passes volume 0 to app.playSound. How 0 is treated is up to the app.
	 */
	public static void playSound(String res) {if (app!=null) playSound(res,0);}
	public static void playSound(String res, float vol) {if (app!=null) app.playSound(res,vol);}
	public static void playMusic(String res) {if (app!=null) app.playMusic(res);}
	public static long getServerCurrentTime() {return app.getServerCurrentTime();}
	
	public static TextureRegion getInternalTexture(String name, DisposableBin bin) {
		// Without an app, this returns null rather than a region.
		return app==null?null:app.tc.getInternal(name,bin);
	}
	
	public static void getExternalTexture(String url, ArgCallback<TextureRegion> callback, DisposableBin bin, int maxWidth, int maxHeight, boolean cleanOld) {
		app.tc.getExternal(url,callback,bin,maxWidth,maxHeight,cleanOld);
	}
	
	public static Drawable getInternalDrawable(String name, DisposableBin bin) {
		// Each call wraps the region in a new TextureRegionDrawable.
		return app==null?null:new TextureRegionDrawable(app.tc.getInternal(name,bin));
	}
	
	/**
	 * Each region delivered by the loader is wrapped in a new TextureRegionDrawable. A null
	 * callback lets the load run with nothing delivered.
	 */
	public static void getExternalDrawable(String url, ArgCallback<Drawable> callback, DisposableBin bin, int maxWidth, int maxHeight, boolean cleanOld) {
		app.tc.getExternal(url,v->{
			if (callback!=null) callback.call(new TextureRegionDrawable(v));
		},bin,maxWidth,maxHeight,cleanOld);
	}
	
	public static void changeExternalImage(Image image, String url, DisposableBin bin, DrawableFactory factory, int maxWidth, int maxHeight, boolean cleanOld) {
		if (app!=null) app.tc.changeExternalImage(image,url,bin,factory,maxWidth,maxHeight,cleanOld);
	}
	public static Image createExternalImage(String url, DisposableBin bin, DrawableFactory factory, int maxWidth, int maxHeight) {
		return app==null?null:app.tc.createExternalImage(url,bin,factory,maxWidth,maxHeight);
	}
	
	public static Image createExternalImage(String url, DisposableBin bin, DrawableFactory factory, int maxWidth, int maxHeight, boolean cleanOld) {
		return app==null?null:app.tc.createExternalImage(url,bin,factory,maxWidth,maxHeight,cleanOld);
	}
	
	public static Image createExternalImage(String url, DisposableBin bin, DrawableFactory factory, int width, int height, int maxWidth, int maxHeight, boolean cleanOld) {
		return app==null?null:app.tc.createExternalImage(url,bin,factory,width,height,maxWidth,maxHeight,cleanOld);
	}
	
	public static SpineActor createSpineActor(TextureAtlas atlas, String skeleton) {
		return createSpineActor(atlas,skeleton,Align.center);
	}
	
	/**
	 * Parses the skeleton JSON from an internal file on every call. The actor gets its own
	 * Skeleton and AnimationState, and its size comes from the skeleton data's width and height.
	 */
	public static SpineActor createSpineActor(TextureAtlas atlas, String skeleton, int align) {
		SpineActor actor=new SpineActor();
		actor.setRenderer(skeletonRenderer);
		SkeletonJson skeletonJson=new SkeletonJson(atlas);
		SkeletonData data=skeletonJson.readSkeletonData(Gdx.files.internal(skeleton));
		actor.setSkeleton(new Skeleton(data));
		actor.setAnimationState(new AnimationState(new AnimationStateData(data)));
		actor.setWidth(data.getWidth());
		actor.setHeight(data.getHeight());
		actor.setAlign(align);
		return actor;
	}
	
	/**
	 * Parses the file on every call. To build several drawables from one parse, pass SkeletonData
	 * to the overload below.
	 */
	public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String skeleton) {
		SkeletonJson skeletonJson=new SkeletonJson(atlas);
		SkeletonData data=skeletonJson.readSkeletonData(Gdx.files.internal(skeleton));
		return createSpineDrawable(data);
	}
	
	public static SpineDrawable createSpineDrawable(SkeletonData data) {
		return new SpineDrawable(skeletonRenderer,new Skeleton(data),new AnimationState(new AnimationStateData(data)));
	}
	
	/**
	 * Swaps the four directions. Any other name, "fade" included, maps to "fade".
	 */
	public static String getOppositeTransition(String transition) {
		switch (transition) {
			case "left": return "right";
			case "right": return "left";
			case "top": return "bottom";
			case "bottom": return "top";
			default: return "fade";
		}
	}
	
	/**
	 * "fade" sets alpha to 0 when showing and to 1 when hiding, then animates it to the other
	 * value. The four directions move the actor by one full client width or height. For example,
	 * with "left" and a 960-wide client, showing starts at x=960 and moves to 0, while hiding
	 * moves from 0 to -960. An unknown name moves from 0,0 to 0,0 and still calls whenDone after
	 * the duration.
	 */
	public static void applyTransition(Actor actor, String transition, boolean show, float duration, Callback whenDone) {
		SequenceAction seq=new SequenceAction();
		
		if (transition.equals("fade")) {
			Color color=actor.getColor();
			color.a=show?0:1;
			actor.setColor(color.r,color.g,color.b,color.a);
			seq.addAction(Actions.alpha(1-color.a,duration));
			seq.addAction(Actions.run(()->safeInvoke(whenDone)));
			actor.addAction(seq);
			return;
		}
		
		Vector2 finalPos=new Vector2(0,0);
		Vector2 initPos=new Vector2(0,0);
		
		switch (transition) {
			case "left": {
				if (show) initPos.x=clientWidth();
				else finalPos.x=-clientWidth();
				break;
			}
			case "right": {
				if (show) initPos.x=-clientWidth();
				else finalPos.x=clientWidth();
				break;
			}
			case "top": {
				if (show) initPos.y=clientHeight();
				else finalPos.y=-clientHeight();
				break;
			}
			case "bottom": {
				if (show) initPos.y=-clientHeight();
				else finalPos.y=clientHeight();
				break;
			}
		}
		
		// The actor is snapped to its start point first, which is 0,0 when hiding, so its resting
		// position is always taken to be the origin.
		actor.setPosition(initPos.x,initPos.y);
		// sineIn starts slowly and speeds up toward the end.
		seq.addAction(Actions.moveTo(finalPos.x,finalPos.y,duration,Interpolation.sineIn));
		seq.addAction(Actions.run(()->safeInvoke(whenDone)));
		actor.addAction(seq);
	}
	
	/**
	 * Scans the root's children from last to first, the last being drawn on top, and returns the
	 * first BackdropDialog found.
	 */
	public static BackdropDialog getTopBackdropDialog() {
		SnapshotArray<Actor> actors=getStage().getRoot().getChildren();
		for (int a=actors.size-1; a>=0; a--) {
			Actor actor=actors.get(a);
			if (actor instanceof BackdropDialog) return (BackdropDialog)actor;
		}
	
		return null;
	}
	
	/**
	 * Same top-down scan, stopping at the first VisDialog or ExclusiveDialog. Other window types
	 * are skipped.
	 */
	public static Actor getTopWindow() {
		SnapshotArray<Actor> actors=getStage().getRoot().getChildren();
		for (int a=actors.size-1; a>=0; a--) {
			Actor actor=actors.get(a);
			if (actor instanceof VisDialog) return actor;
			if (actor instanceof ExclusiveDialog) return actor;
		}
		
		return null;
	}
	
	/**
	 * The topmost root child that is a FocusContainer and not abandoned, or null; focus is handed
	 * back to it when a dialog closes.
	 */
	public static Actor getFocusContainer(Stage stage) {
		// Scans from last to first, so the topmost usable container wins.
		SnapshotArray<Actor> actors=stage.getRoot().getChildren();
		for (int a=actors.size-1; a>=0; a--) {
			Actor actor=actors.get(a);
			if (actor instanceof FocusContainer && !((FocusContainer)actor).isAbandoned()) return actor;
		}
		
		return null;
	}
	
	/**
	 * Returns true if a dialog was found and closed. A VisDialog fades out, while an
	 * ExclusiveDialog is hidden directly.
	 */
	public static boolean closeLastWindow() {
		hideKeyboard();
	
		Actor top=getTopWindow();
		if (top instanceof VisDialog) {
			((VisDialog)top).fadeOut();
			return true;
		}
		
		if (top instanceof ExclusiveDialog) {
			((ExclusiveDialog)top).hide();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Closes windows in a fixed order: NakedDialogs, then Windows, then ExclusiveDialogs, then
	 * BackdropDialogs. VisDialogs fade out, and other windows and BackdropDialogs are removed at
	 * once.
	 */
	public static void closeAllWindow() {
		hideKeyboard();
	
		// Iterates over a copy, so hide may change instanceByClass without breaking the loop.
		for (NakedDialog dialog:new ArrayList<>(NakedDialog.instanceByClass.values())) {
			dialog.hide();
		}
		
		LinkedList<Window> windowList=new LinkedList<>();
		LinkedList<ExclusiveDialog> xdialogList=new LinkedList<>();
		LinkedList<BackdropDialog> bdialogList=new LinkedList<>();
		
		// Matches are gathered first and acted on later, because removing actors while iterating
		// the root's children would disturb the loop. Because of else-if, each actor lands only in
		// the first list whose type it matches.
		for (Actor actor:getStage().getRoot().getChildren()) {
			if (actor instanceof Window) {
				windowList.add((Window)actor);
			}
			else if (actor instanceof ExclusiveDialog) {
				xdialogList.add((ExclusiveDialog)actor);
			}
			else if (actor instanceof BackdropDialog) {
				bdialogList.add((BackdropDialog)actor);
			}
		}
		
		for (Window window:windowList) {
			if (window instanceof VisDialog) {
				((VisDialog)window).fadeOut();
			}
			else {
				window.remove();
			}
		}
		
		for (ExclusiveDialog dialog:xdialogList) {
			dialog.hide();
		}
		
		for (BackdropDialog dialog:bdialogList) {
			dialog.remove();
		}
	}
	
	/**
	 * Raised by changePlace and by ExclusiveDialog display, lowered when each of them finishes.
	 * isPlaceChanging reads it.
	 */
	private static int placeChangingCount;
	
	private static void placeChangingBegin() {
		synchronized (GU.class) {
			placeChangingCount++;
		}
	}
	
	private static void placeChangingEnd() {
		synchronized (GU.class) {
			placeChangingCount--;
		}
	}
	
	/**
	 * Marks the old UI as abandoned, then raises the place-changing and presentation-pause counts,
	 * which onShow lowers when the new UI's transition ends. It closes every window, makes
	 * newPlace current, clears the app screen and fires "placeChanged" on the app with the new
	 * place as parent and the old one as child. The progress blocker uses the default 5-second
	 * automatic hide.
	 */
	public static void changePlace(Place newPlace, String transition, Callback onDone) {
		Place oldPlace=currentVisiblePlace;
		
		if (oldPlace!=null) {
			PlaceUI ui=oldPlace.getUI();
			if (ui!=null) ui.setAbandoned(true);
		}
		
		placeChangingBegin();
		pausePresentation();
		closeAllWindow();
		
		currentPlace=newPlace;
		currentVisiblePlace=newPlace;
		
		AbstractApp app=getApp();
		if (app!=null) {
			app.setScreen(null);
			app.logPlaceChange(newPlace.getLogPath());
			fireObjectChange(app,"placeChanged",newPlace,oldPlace);
		}
			
		// For directional transitions, the new UI slides in while the old one slides out. For
		// "fade", the old UI fades out first and the new one fades in afterwards.
		boolean switchAtMiddle=!"fade".equals(transition);
		
		showProgressBar(0);
		
		// Adds the new UI at index 0, beneath any dialogs, then plays its music and runs its entry
		// transition. At the end it hides the blocker, gives the UI keyboard and scroll focus,
		// clears its abandoned flag and calls onOpen and then onDone. The finally block lowers
		// both counts even if either of those throws. A null UI lowers the counts at once.
		Callback onShow=()->{
			PlaceUI newUI=newPlace.getUI();
			if (newUI==null) {
				hideProgressBar();
				placeChangingEnd();
				resumePresentation();
				return;
			}
				
			getStage().getRoot().addActorAt(0,newUI);
			
			playMusic(newPlace.getMusicName());
			
			applyTransition(newUI,transition,true,0.5f,()->{
				hideProgressBar();
				
				Stage stage=newUI.getStage();
				if (stage!=null) {
					stage.setKeyboardFocus(newUI);
					stage.setScrollFocus(newUI);
					newUI.setAbandoned(false);
				}
				
				try {
					newPlace.onOpen();
					
					if (onDone!=null) onDone.call();
				}
				finally {
					placeChangingEnd();
					resumePresentation();
				}
			});
		};
		
		// Starts the new UI now when transitions overlap or there is nothing to transition out.
		if (switchAtMiddle||oldPlace==null) safeInvoke(onShow);
		
		// The old place's handlers are destroyed at once, but its UI only after its exit
		// transition. For "fade", the new UI starts only at that point.
		if (oldPlace!=null) {
			oldPlace.destroyHandlers();
			PlaceUI oldUI=oldPlace.getUI();
			
			if (oldUI==null) {
				oldPlace.destroyUI();
				if (!switchAtMiddle) safeInvoke(onShow);
			}
			else {
				applyTransition(oldUI,transition,false,0.5f,()->{
					oldPlace.destroyUI();
					// Calls onShow directly. applyTransition wraps whenDone in safeInvoke, so an
					// exception here still reaches handleException.
					if (!switchAtMiddle) onShow.call();
				});
			}
		}
	}
	
	public static void openCustomizedURI(String uri) {
		if (app!=null) app.openCustomizedURI(uri);
	}
	
	public static void openWebView(String url) {
		if (app!=null) app.openWebView(url);
	}
	
	public static Pixmap fitImageData(byte[] data, int maxSize) {
		return app.fitImageData(data,maxSize);
	}
	
	/**
	 * Records the press point in stage coordinates and the window's position when the left button
	 * goes down. Each drag then moves the window by how far the pointer has travelled from that
	 * press point. windowPos stays null until the first left press, so drags before then move
	 * nothing. touchDown always returns true so drag events keep arriving, and onStart runs for
	 * any button.
	 */
	public static void applyDragHandler(Actor dragHandler, Actor windowToDrag, Runnable onStart, Runnable onMove) {
		dragHandler.addListener(new InputListener() {
			Vector2 pressPoint;
			Vector2 windowPos;
		
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (button==Input.Buttons.LEFT) {
					pressPoint=dragHandler.localToStageCoordinates(new Vector2(x,y));
					windowPos=new Vector2(windowToDrag.getX(),windowToDrag.getY());
				}
				
				if (onStart!=null) onStart.run();
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				Vector2 dp=dragHandler.localToStageCoordinates(new Vector2(x,y));
				if (windowToDrag!=null&&windowPos!=null&&dp!=null) {
					windowToDrag.setPosition(windowPos.x+(dp.x-pressPoint.x),windowPos.y+(dp.y-pressPoint.y));
					if (onMove!=null) onMove.run();
				}
			}
		});
	}

	/**
	 * Skips events that another listener already cancelled, and presses within 100 ms of the last
	 * accepted click. Otherwise it plays the click sound, runs the callback and cancels the event,
	 * so later listeners that check isCancelled ignore it. performClick passes a null event, which
	 * the null checks allow.
	 */
	public static void addClickCallback(Actor actor, Callback callback) {
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event!=null&&event.isCancelled()) return;
				if (checkClickSpam()) return;
				playSound("button_click");
				safeInvoke(callback);
				if (event!=null) event.cancel();
			}
		});
	}
	
	/**
	 * Pressing runs the callback at once and then repeats it with shrinking delays for as long as
	 * the press lasts. Each scheduled repeat checks that touchTime still equals the time captured
	 * at its press. touchUp sets touchTime to 0 and a new press replaces it, and either one stops
	 * the chain. clicked runs the callback once, for example when performClick calls it.
	 */
	public static void addRepeatClickCallback(Actor actor, Callback callback) {
		actor.addListener(new ClickListener() {
			private int actionRepeatTime;
			private long touchTime;
		
			@Override
			public void clicked(InputEvent event, float x, float y) {
				safeInvoke(callback);
			}
			
			private void fireAction(final long time) {
				try {
					callback.call();
					
					// The delay shrinks by 0.1 seconds per repeat: 0.3, then 0.2, then 0.1. From
					// the fourth repeat it is floored at 0.002 seconds. The counter stops growing
					// at 300.
					float t=0.3f-actionRepeatTime*0.1f;
					if (t<0.002f) t=0.002f;
					
					actor.addAction(Actions.sequence(Actions.delay(t),Actions.run(()->{
						if (time==touchTime) fireAction(time);
					})));
					
					if (actionRepeatTime<300) actionRepeatTime++;
				}
				catch (Exception e) {handleException(e);}
			}
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				final long time=touchTime=System.currentTimeMillis();
				actionRepeatTime=0;
				fireAction(time);
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				touchTime=0;
			}
		});
	}
	
	/**
	 * Time in milliseconds of the last accepted click. performClick sets it to 0 so the spam guard
	 * lets the next click through.
	 */
	public static long lastClickTime;
	
	/**
	 * Returns true when the previous accepted click was less than 100 ms ago, and only accepted
	 * clicks update the time. For example, clicks at 1000, 1050 and 1120 ms: 1050 is rejected
	 * because 1000 > 950, and 1120 is accepted because 1000 > 1020 is false.
	 */
	public static boolean checkClickSpam() {
		synchronized (GU.class) {
			long now=System.currentTimeMillis();
			if (lastClickTime>now-100) return true;
			lastClickTime=now;
			return false;
		}
	}
	
	/**
	 * Calls clicked with a null event and zero coordinates on every ClickListener of the actor, in
	 * listener order.
	 */
	public static void performClick(Actor actor) {
		lastClickTime=0;
	
		Array<EventListener> listeners=actor.getListeners();
		for (int a=0; a<listeners.size; a++) {
			EventListener listener=listeners.get(a);
			
			if (listener instanceof ClickListener) {
				((ClickListener)listener).clicked(null,0,0);
			}
		}
	}
	
	/**
	 * Reads a texture with a one-pixel border. Marks in the top row and left column set the
	 * stretchable area, and marks in the bottom row and right column set the content padding. For
	 * each side it counts interior border pixels from that end up to the first one whose low byte,
	 * the alpha of an RGBA8888 pixel, is non-zero. For example, in a 10-pixel-wide image with
	 * marks at x=3..6, the top row gives left=2 and right=2. The region excludes the border.
	 */
	public static NinePatch loadImageAsNinePatch(Texture asset) {
		TextureRegion region=new TextureRegion(asset,1,1,asset.getWidth()-2,asset.getHeight()-2);
		
		asset.getTextureData().prepare();
		Pixmap pixmap=asset.getTextureData().consumePixmap();
		
		int pl=0;
		for (int a=1; a<asset.getWidth()-1; a++) if ((pixmap.getPixel(a,0)&0xFF)!=0) break; else pl++;
		int pr=0;
		for (int a=asset.getWidth()-2; a>=1; a--) if ((pixmap.getPixel(a,0)&0xFF)!=0) break; else pr++;
		
		int pt=0;
		for (int b=1; b<asset.getHeight()-1; b++) if ((pixmap.getPixel(0,b)&0xFF)!=0) break; else pt++;
		int pb=0;
		for (int b=asset.getHeight()-2; b>=1; b--) if ((pixmap.getPixel(0,b)&0xFF)!=0) break; else pb++;
		
		int cpl=0;
		for (int a=1; a<asset.getWidth()-1; a++) if ((pixmap.getPixel(a,asset.getHeight()-1)&0xFF)!=0) break; else cpl++;
		int cpr=0;
		for (int a=asset.getWidth()-2; a>=1; a--) if ((pixmap.getPixel(a,asset.getHeight()-1)&0xFF)!=0) break; else cpr++;
		
		int cpt=0;
		for (int b=1; b<asset.getHeight()-1; b++) if ((pixmap.getPixel(asset.getWidth()-1,b)&0xFF)!=0) break; else cpt++;
		int cpb=0;
		for (int b=asset.getHeight()-2; b>=1; b--) if ((pixmap.getPixel(asset.getWidth()-1,b)&0xFF)!=0) break; else cpb++;
		
		// The consumed pixmap belongs to this method, so it is disposed once the border scan is
		// done.
		pixmap.dispose();
		
		NinePatch patch=new NinePatch(region,pl,pr,pt,pb);
		patch.setPadding(cpl,cpr,cpt,cpb);
		return patch;
	}
	
	/**
	 * Depth-first search through nested Groups, appending to result in child order. A matching
	 * actor is added and its own children are not searched.
	 */
	public static void findActors(Group container, String name, List<Actor> result) {
		for (Actor actor:container.getChildren()) {
			if (name.equals(actor.getName())) {
				result.add(actor);
				continue;
			}
		
			if (actor instanceof Group) {
				findActors((Group)actor,name,result);
			}
		}
	}
	
	/**
	 * Null or empty names give false. Otherwise, like findActors, it descends into Groups, but
	 * returns at the first match.
	 */
	public static boolean actorExists(Group container, String name) {
		if (name==null||name.isEmpty()) return false;
	
		for (Actor actor:container.getChildren()) {
			if (name.equals(actor.getName())) return true;
			
			if (actor instanceof Group) {
				if (actorExists((Group)actor,name)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks only the root's direct children, needs an exact class match and returns the first one
	 * found, or null.
	 */
	public static<T extends Actor> T findStageActor(Class<T> type) {
		for (Actor actor:getStage().getRoot().getChildren()) {
			if (actor.getClass()==type) return (T)actor;
		}
		
		return null;
	}

	/**
	 * Converts two opposite corners to screen coordinates, and min and abs give a valid rectangle
	 * whichever way they fall. The framebuffer is read at that spot, so this must run on the GL
	 * thread after the actor has been drawn. The region is flipped vertically because framebuffer
	 * rows run bottom-up. The new Texture is not tracked here, so the caller owns it.
	 */
	public static TextureRegion captureActorTexture(Actor actor) {
		Vector2 v1=actor.localToScreenCoordinates(new Vector2(0,0));
		Vector2 v2=actor.localToScreenCoordinates(new Vector2(actor.getWidth(),actor.getHeight()));
		
		float app=getStage().getViewport().getScreenY(); // offset of app in fullscreen mode, using twice to adjust GL bottom-left coordinate
		Pixmap pixmap=ScreenUtils.getFrameBufferPixmap(MathUtils.round(Math.min(v1.x,v2.x)),MathUtils.round(Math.min(v1.y,v2.y)+app*2),MathUtils.round(Math.abs(v2.x-v1.x)),MathUtils.round(Math.abs(v2.y-v1.y)));
		
		Texture texture=new Texture(pixmap);
		pixmap.dispose();
		
		texture.setFilter(MIN_FILTER,MAG_FILTER);
		TextureRegion region=new TextureRegion(texture);
		region.flip(false,true);
		return region;
	}
	
	/**
	 * Uses the same rectangle as captureActorTexture, but truncates to int instead of rounding.
	 * Returns true only if all four sides lie inside the viewport's screen area.
	 */
	public static boolean isFullyVisible(Actor actor) {
		Vector2 v1=actor.localToScreenCoordinates(new Vector2(0,0));
		Vector2 v2=actor.localToScreenCoordinates(new Vector2(actor.getWidth(),actor.getHeight()));
		
		Viewport vp=getStage().getViewport();
		float app=vp.getScreenY(); // offset of app in fullscreen mode, using twice to adjust GL bottom-left coordinate
		
		int x1=(int)Math.min(v1.x,v2.x);
		int y1=(int)(Math.min(v1.y,v2.y)+app*2);
		int width=(int)Math.abs(v2.x-v1.x);
		int height=(int)Math.abs(v2.y-v1.y);
		
		return x1>=vp.getScreenX()&&y1>=vp.getScreenY()&&x1+width<=vp.getScreenX()+vp.getScreenWidth()&&y1+height<=vp.getScreenY()+vp.getScreenHeight();
	}
	
	public static Drawable tint(String id, int tint) {
		return tint(getDrawable(id),tint);
	}
	
	public static Drawable tint(String id, Color tint) {
		return tint(getDrawable(id),tint);
	}
	
	/**
	 * The int is read as RGBA8888, for example 0xFF0000FF is opaque red. Drawables that are
	 * neither nine-patch nor texture-region are returned untinted, as the same instance.
	 */
	public static Drawable tint(Drawable src, int tint) {
		if (src instanceof NinePatchDrawable) return ((NinePatchDrawable)src).tint(new Color(tint));
		if (src instanceof TextureRegionDrawable) return ((TextureRegionDrawable)src).tint(new Color(tint));
		return src;
	}
	
	public static Drawable tint(Drawable src, Color tint) {
		if (src instanceof NinePatchDrawable) return ((NinePatchDrawable)src).tint(tint);
		if (src instanceof TextureRegionDrawable) return ((TextureRegionDrawable)src).tint(tint);
		return src;
	}
	
	/**
	 * Maps each watched object, matched by equals and hashCode, to its listeners in the order they
	 * were added. Entries hold strong references until unwatch removes them.
	 */
	private static final Map<Object,Set<ObjectChangeListener<?,?>>> objectWatchers=new HashMap<>();

	/**
	 * The set ignores a listener already registered for this instance.
	 */
	public static void watch(Object instance, ObjectChangeListener<?,?> listener) {
		synchronized (objectWatchers) {
			Set<ObjectChangeListener<?,?>> set=objectWatchers.get(instance);
			if (set==null) objectWatchers.put(instance,set=new LinkedHashSet<>());
			set.add(listener);
		}
	}
	
	/**
	 * Returns true only if the listener was registered for this instance. A set emptied this way
	 * stays in the map.
	 */
	public static boolean unwatch(Object instance, ObjectChangeListener<?,?> listener) {
		synchronized (objectWatchers) {
			Set<ObjectChangeListener<?,?>> set=objectWatchers.get(instance);
			return set!=null&&set.remove(listener);
		}
	}
	
	/**
	 * Returns at once when nothing watches the instance. Listeners are called on a copy of the
	 * set, so they may watch or unwatch during dispatch. An exception from one listener propagates
	 * and skips the rest.
	 */
	public static void fireObjectChange(Object instance, Object event, Object parent, Object child) {
		Set<ObjectChangeListener<?,?>> set;
		
		synchronized (objectWatchers) {
			set=objectWatchers.get(instance);
			if (set==null) return;
		}
		
		for (ObjectChangeListener listener:new LinkedList<>(set)) {
			(listener).objectChanged(instance,event,parent,child);
		}
	}
	
	/**
	 * Each entry is a callback that receives a done Runnable and must call it when its
	 * presentation ends. Only one entry runs at a time, and the prioritized queue is drained
	 * first.
	 */
	private static final LinkedList<ArgCallback<Runnable>> presentationQueue=new LinkedList<>();
	private static final LinkedList<ArgCallback<Runnable>> presentationPrioritizedQueue=new LinkedList<>();
	/**
	 * presentingCount is 1 while an entry runs. presentationPausedCount counts pausePresentation
	 * calls not yet resumed.
	 */
	private static int presentingCount;
	private static int presentationPausedCount;
	
	public static boolean presentationPaused() {
		synchronized (presentationQueue) {
			return presentationPausedCount>0;
		}
	}
	
	public static void pausePresentation() {
		synchronized (presentationQueue) {
			presentationPausedCount++;
		}
	}
	
	/**
	 * Each call must match an earlier pausePresentation. The queue restarts only when the count
	 * falls to zero or below.
	 */
	public static void resumePresentation() {
		int count;
		synchronized (presentationQueue) {count=--presentationPausedCount;}
		if (count<=0) processPresentationQueue();
	}
	
	/**
	 * Does nothing while paused or while an entry is running. The count is raised before the
	 * callback, so a nested call cannot start a second entry. Java monitors are reentrant, so a
	 * callback that finishes synchronously can call done from inside this lock. If the callback
	 * throws, the count is undone and the next entry is tried.
	 */
	private static void processPresentationQueue() {
		synchronized (presentationQueue) {
			if (presentationPausedCount>0||presentingCount>0) return;
			ArgCallback<Runnable> callback=presentationPrioritizedQueue.pollFirst();
			if (callback==null) callback=presentationQueue.pollFirst();
			if (callback==null) return;
			presentingCount++;
			
			try {
				callback.call(()->{
					synchronized (presentationQueue) {presentingCount--;}
					processPresentationQueue();
				});
			}
			catch (Exception e) {
				presentingCount--;
				handleException(e);
				processPresentationQueue();
			}
		}
	}
	
	/**
	 * Queues the callback, then starts it at once if nothing is running or paused.
	 */
	public static void present(ArgCallback<Runnable> callback, boolean prioritized) {
		synchronized (presentationQueue) {
			(prioritized?presentationPrioritizedQueue:presentationQueue).add(callback);
		}
		
		processPresentationQueue();
	}
	
	public static String readFile(String path) {
		return readFile(path,"UTF-8");
	}
	
	public static String readFile(String path, String charset) {
		// Reads from the internal, packaged files. The no-charset overload uses UTF-8.
		return Gdx.files.internal(path).readString(charset);
	}
	
	public static byte[] readFileToByteArray(String path) {
		return Gdx.files.internal(path).readBytes();
	}
	
	public static InputStream readFileAsStream(String path) {
		return Gdx.files.internal(path).read();
	}
	
	public static AbstractApp getApp() {
		return app;
	}
	
	public static boolean isPlaceChanging() {
		// Counts both place changes and ExclusiveDialog display in progress.
		return placeChangingCount>0;
	}
	
	public static void setApp(AbstractApp app) {
		GU.app=app;
	}
	
	/**
	 * Changes only currentPlace, with no UI swap, transition, window closing or "placeChanged"
	 * event, and leaves currentVisiblePlace as it was.
	 */
	public static void silentChangePlace(Place newPlace) {
		currentPlace=newPlace;
	}
}
