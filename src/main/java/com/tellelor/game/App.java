package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.AchmAchievedCallback;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ChangeUserNameCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.ManageFriendCallback;
import com.tellelor.game.callback.MatchHistoryCallback;
import com.tellelor.game.callback.MenuCallback;
import com.tellelor.game.callback.OpenGameUrlCallback;
import com.tellelor.game.callback.OpenGameUrlInWebViewCallback;
import com.tellelor.game.callback.RefineProfileCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowLuckyWheelCallback;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopRichCallback;
import com.tellelor.game.callback.ShowTopScoreCallback;
import com.tellelor.game.callback.ShowUIExampleCallback;
import com.tellelor.game.callback.ShowWithdrawCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.UpdateLevelCallback;
import com.tellelor.game.callback.UpdateProfileCallback;
import com.tellelor.game.core.Chip;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.GiftCodeRechargePanel;
import com.tellelor.game.place.IM;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.Offline;
import com.tellelor.game.place.Place;
import com.tellelor.game.place.RechargeBySCPanel;
import com.tellelor.game.place.UrlPackageRechargePanel;
import com.tellelor.game.place.WithdrawBySCPanel;
import com.tellelor.game.place.WithdrawHistoryPanel;
import com.tellelor.game.place.WithdrawToBankPanel;
import com.tellelor.game.place.WithdrawToPhonePanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.DynamicTabbedPanel;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringEscapeUtil;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextArea;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses can steer startup through the overridable hooks createArtist, createLobby and
 * getPreferredPath; the dialogs and prompts here all go through GU.showDialog.
 */
@SuppressWarnings({"WeakerAccess", "RedundantThrows"})
public abstract class App extends AbstractApp {

	// Set each time loadAppConfig gets a reply from the server, and stays null until then, so
	// readers such as getAssetUrl must handle null.
	public static Dic appData;
	public static Texture bgTexture;
	public static boolean phoneVerificationRequired;
	
	// Guards render so that initAsset and the domain check run once, on the first frame where the
	// asset manager reports completion.
	boolean loaded = false;
	// Read from the login reply in onLoginSuccess; reconnect prefers it over repeating the full
	// login, and its retry callback clears it.
	protected Long reconnectToken;
	// One chat box per channel type; registering the same type again replaces the earlier box.
	private final Map<Byte, ChatBox> chatBoxByChannelType = new HashMap<>();
	// Set by each login method just before it starts, and copied into successLoginType only when
	// the server confirms the login, so a failed attempt leaves the last successful type intact.
	protected int tryingLoginType = LOGIN_TYPE_UNKNOWN;
	protected int successLoginType = LOGIN_TYPE_UNKNOWN;
	
	// These values are written to the "login" preferences under "type", so changing a number would
	// misread values already saved on devices.
	public static final int LOGIN_TYPE_PASSWORD = 1;
	public static final int LOGIN_TYPE_ANONYMOUS = 0;
	public static final int LOGIN_TYPE_FACEBOOK = 2;
	public static final int LOGIN_TYPE_DEVICE_ID = 3;
	public static final int LOGIN_TYPE_GOOGLE = 4;
	public static final int LOGIN_TYPE_UNKNOWN = -1;
	
	// Shared dialog for all single-value text prompts; the field is passed in, so the same dialog
	// serves plain, password and multiline input.
	private static class TextPromptDialog extends AppDialog {
		
		private final VisTextField field;
		private final ArgCallback<String> callback;
		
		public TextPromptDialog(String title, VisTextField field, ArgCallback<String> callback, boolean showCloseButton) {
			super(title, showCloseButton);
			this.field = field;
			this.callback = callback;
		}

		/**
		 * Focuses the field only when the dialog is actually moved onto a new, non-null stage;
		 * returning early on the same stage avoids scheduling another focus. The 0.3 s delay lets
		 * the dialog appear before the keyboard focus is taken.
		 */
		@Override
		protected void setStage(Stage stage) {
			Stage oldStage = getStage();
			super.setStage(stage);
			if (oldStage == stage) return;
			if (getStage() != null)
				GU.schedule((Runnable) field::focusField, 0.3f);
		}

		@Override
		protected void createUI(Table container) {
			container.add(field);
			// The text is trimmed before the callback gets it, so a field holding only spaces
			// reaches the callback as an empty string.
			addButton("OK", 1, () -> callback.call(field.getText().trim()));
			addButton("CANCEL", 0, null);
		}
		
	}
	
	@Override
	public String getReleaseCode() {
		// With the values below this gives "gamevh-5.0.2", which loadAppConfig and loginAnonymous
		// send to the server.
		return getCode() + "-" + getVersion();
	}
	
	@Override
	public String[] getSupportedLocales() {
		return new String[] { "vi", "en" };
	}

	@Override
	public String[] getServerDomainCandidates() {
		return new String[] { "www.play-server.example"};
	}

	@Override
	public void create() {
		// The artist instance is installed before super.create so that anything built during the
		// base start-up can already use Artist.
		Artist.setInstance(createArtist());
		super.create();
		bgTexture = loadInternalTexture("bg", "jpg");
		cPlayer = new CPlayerImpl();
	}
	
	protected Artist.IArtist createArtist() {
		return new ArtistImpl();
	}
	
	private void loadQuickMessages() {
		// Replaces the quick-message list with the server's newline-separated reply; a null result
		// (failed load) keeps the previous list instead of clearing it.
		loadUrl(getServerHttpURL() + "/list_quick_messages.jsp?locale=" + GU.getActualLocale(), result -> {
			if (result == null)
				return;
			quotes.clear();
			quotes.addAll(StringUtil.toStringVector(result, "\n"));
		});
	}
	
	protected String getAppConfigUrl() {
		return getServerHttpURL() + "/get_app_data.jsp";
	}
	
	protected void loadAppConfig() {
		// The carrier name is URL-escaped, but platform, provider and release code are appended as
		// they are.
		String url = getAppConfigUrl() + "?cn=" + StringEscapeUtil.escapeUrl(getCarrierName());
		url += "&platform=" + GU.getApp().getPlatform();
		url += "&provider=" + GU.getApp().getProvider();
		url += "&appCode=" + GU.getApp().getReleaseCode();

		loadUrl(url, result -> {
			if (result == null)
				return;
			
			// The whole reply is parsed as a Dic and replaces appData; a non-empty assetsUrl in it
			// is also saved to preferences, so it survives restarts and wins in getAssetUrl.
			Dic dic = new Dic(new StringReader(result));
			appData = dic;

			String url1 = appData.getString("assetsUrl");
			if (url1 != null && !url1.isEmpty()) {
				Preferences setting = Gdx.app.getPreferences("setting");
				setting.putString("assetsUrl", url1);
				setting.flush();
			}
		});
	}

	@Override
	public String getAssetUrl() {
		// Lookup order is the saved preference, then the current appData, then the base default;
		// an empty string at any step counts as missing and falls through to the next.
		String url = Gdx.app.getPreferences("setting").getString("assetsUrl", null);
		if (url != null && !url.isEmpty())
			return url;

		Dic dic = appData;
		if (dic != null) {
			url = dic.getString("assetsUrl");
			if (url != null && !url.isEmpty())
				return url;
		}

		return super.getAssetUrl();
	}
	
	@Override
	public void dispose() {
		// The player and background texture are released before super.dispose, and VisUI and the
		// Artist instance after it, reversing the order create set them up.
		if (cPlayer != null) {
			cPlayer.dispose();
			cPlayer = null;
		}
		
		if (bgTexture != null) {
			bgTexture.dispose();
			bgTexture = null;
		}
		
		super.dispose();
		
		if (VisUI.isLoaded())
			VisUI.dispose();
		Artist.setInstance(null);
	}
	
	// Called from render only after the asset manager reports that loading is done, because the
	// skin atlas is fetched from it here.
	public void initAsset() {
		try {
			commandTranslator = new CommandTranslator("CommandCode.txt");
		}
		catch (Exception ex) {
			// A command table that cannot be loaded ends the application, since the rest of the
			// client relies on it.
			ex.printStackTrace();
			Gdx.app.exit();
		}
		
		// A saved locale wins; with none or an empty one the default locale is used.
		String locale = Gdx.app.getPreferences("setting").getString("locale");
		if (locale == null || locale.isEmpty())
			locale = getDefaultLocale();
		changeLocale(locale, false);
		
		TextureAtlas atlas = am.get("skin/ui.atlas", TextureAtlas.class);
		VHSkin skin = new VHSkin(atlas);
		skin.init();
		// VisUI must be loaded with this skin before any Vis widget, including the dialogs below,
		// is created.
		VisUI.load(skin);
		
		Chip.init(getAtlas());
	}
	
	@Override
	protected void loadRemoteLocale(String locale) {
		// Reloading the quick messages and app config here keeps them matched to the locale,
		// because the quick-message request carries the active locale. Errors are only printed so
		// a locale change is not interrupted.
		super.loadRemoteLocale(locale);
		
		try {
			loadQuickMessages();
			loadAppConfig();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void disposeAsset() {
		if (VisUI.isLoaded())
			VisUI.dispose();
		super.disposeAsset();
	}
	
	// Builds a plain-text report of time, build, platform, nickname, place path and top window
	// with its title, followed by the stack trace, and sends it URL-escaped as a query parameter.
	// Every exception inside is swallowed so reporting can never throw back into the caller.
	@Override
	public void logExceptionToServer(Throwable ex) {
		try {
			StringWriter logBuffer = new StringWriter();
			logBuffer.append("Time: ").append(String.valueOf(new Date()));
			logBuffer.append("\nBuild: ").append(buildNumber);
			logBuffer.append("\nPlatform: ").append(getPlatform());
			CPlayer cplayer = getCPlayer();
			if (cplayer != null)
				logBuffer.append("\nNickName: ").append(cplayer.getNickName());
			Place place = GU.currentPlace;
			if (place != null)
				logBuffer.append("\nPlace: ").append(place.getPathAsString(0));
			Actor window = GU.getTopWindow();
			if (window != null) {
				logBuffer.append("\nWindow: ").append(window.getName());
				Label titleLabel = window instanceof VisDialog ? ((VisDialog) window).getTitleLabel() : null;
				if (titleLabel != null)
					logBuffer.append(" - ").append(titleLabel.getText().toString());
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ex.printStackTrace(new PrintStream(baos));
			// The stream is closed before reading so the full trace is in the buffer, and it is
			// decoded as UTF-8.
			baos.close();
			logBuffer.append("\n");
			logBuffer.append(baos.toString("utf-8"));
			String errorReport = logBuffer.toString();

			loadUrl(GU.getServerHttpURL() + "/crash_report.jsp?result=" + StringEscapeUtil.escapeUrl(errorReport), null);
		}
		catch (Exception ignored) {
		}
	}
	
	@Override
	public void render() {
		// Nothing is drawn until the base class has created the stage.
		if (stage == null)
			return;
		
		if (!loaded) {
			if (am.update()) {
				initAsset();
				GU.hideProgressBar();
				// Both outcomes of the domain check continue to loadingCompleted, so the gate
				// opens even if no domain answers.
				determineActiveDomain(() -> GU.safeInvoke(this::loadingCompleted), () -> GU.safeInvoke(this::loadingCompleted));
				loaded = true;
			}
		}
		
		// A screen, when set, does its own drawing; otherwise the app advances its own clock
		// (unless paused), clears the frame and updates and draws the stage.
		if (screen != null)
			screen.render(Gdx.graphics.getDeltaTime());
		else {
			Graphics g = Gdx.graphics;
			if (!paused)
				time += g.getDeltaTime();
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			stage.act(g.getDeltaTime());
			stage.draw();
		}
	}
	
	protected void loadingCompleted() {
		openGate(false);
	}
	
	@Override
	public void openGate(boolean reconnect) {
		(new Gate(null)).open("fade", null, false);
	}
	
	// Hook that subclasses can override to supply a different Lobby; openLobby and the navigation
	// fallback in onLobbyOpened both build the lobby through it.
	public Lobby createLobby() {
		return new LobbyImpl(null);
	}

	@Override
	public void openLobby(String gameCode, String matchId, boolean refineProfile) {
		Lobby lobby = createLobby();
		String preferredPath = getPreferredPath();
		// The last argument is true only when a non-empty preferred path exists, which signals
		// that a further navigation will follow once the lobby is open.
		lobby.open("left", () -> onLobbyOpened(lobby, gameCode, matchId, refineProfile), preferredPath != null && !preferredPath.isEmpty());
	}
	
	// Runs after the lobby has opened. An explicit game code goes straight to a table; otherwise
	// the preferred path, if any, chooses zone, room or table. Each navigation gets onDone to run
	// afterwards and, if it fails, the fallback that opens a fresh lobby and then runs onDone.
	protected void onLobbyOpened(Lobby lobby, String gameCode, String matchId, boolean refineProfile) throws Exception {
		GU.getCPlayer().updatePromotion();
		// Only one follow-up runs, chosen in order: profile refinement, then a pending target URL,
		// then the lucky wheel. The URL and the wheel flag are cleared so they show only once.
		Callback onDone = () -> {
			if (refineProfile)
				(new RefineProfileCallback()).call();
			else if (CPlayer.targetUrl != null && !CPlayer.targetUrl.isEmpty()) {
				openCustomizedURI(CPlayer.targetUrl);
				CPlayer.targetUrl = null;
			}
			else if (cPlayer.shouldShowLuckyWheel()) {
				(new ShowLuckyWheelCallback()).call();
				cPlayer.setShowLuckyWheel(false);
			}
		};
		Callback fallback = () -> createLobby().open("left", onDone, false);
		if (gameCode != null && !gameCode.isEmpty())
			lobby.navigate("table", gameCode, matchId, (byte) 1, onDone, fallback);
		else {
			String targetPath = getPreferredPath();
			if (targetPath != null && !targetPath.isEmpty()) {
				// For example, "Lobby.z.r.t" becomes "z.r.t" with three parts and leads to a
				// table; "z.r" leads to a room; "z" enters the zone.
				targetPath = targetPath.replace("Lobby.", "");
				// the number of path parts decides whether it points to a zone, a room or a table
				String[] parts = StringUtil.toStringArray(targetPath, ".");
				if (parts.length > 2)
					lobby.navigate("table", targetPath, "", (byte) 0, onDone, fallback);
				else if (parts.length > 1)
					lobby.navigate("room", targetPath, "", (byte) 0, onDone, fallback);
				else
					lobby.enterZone(targetPath, onDone, fallback);
			}
			else
				onDone.call();
		}
	}
	
	@Override
	public void onWebSocketClosed() {
		(new Offline(null)).open("fade", null, false);
	}
	
	@Override
	public void handle(String message, InboundMessage msg) throws Exception {
		switch (message) {
			case "SHOW_LUCKY_WHEEL":
				// on the gate the request is left to the default handling
				if (GU.currentPlace == null || !GU.currentPlace.getId().equalsIgnoreCase("gate"))
					(new ShowLuckyWheelCallback()).call();
				else
					super.handle(message, msg);
				break;
			default:
				super.handle(message, msg);
		}
	}
	
	@Override
	public void notifyIMReceived(long senderId, String senderName, String msg) throws Exception {
		IM im = IM.instance;
		if (im != null)
			im.messageReceived(senderId, senderName, msg);
	}

	public void openVHURI(String uri) {
		Callback callback = null;
		if (uri.equalsIgnoreCase("buyAvatar"))
			callback = new BuyAvatarCallback();
		else if (uri.equalsIgnoreCase("changePassword"))
			callback = new ChangePasswordCallback();
		else if (uri.equalsIgnoreCase("resetPassword"))
			callback = new ResetPasswordCallback();
		else if (uri.equalsIgnoreCase("changeUserName"))
			callback = new ChangeUserNameCallback();
		else if (uri.equalsIgnoreCase("feedBack"))
			callback = new FeedbackCallback();
		else if (uri.equalsIgnoreCase("im") || uri.equalsIgnoreCase("showNotification"))
			callback = new IMCallback(null);
		else if (uri.equalsIgnoreCase("listScratchCard"))
			callback = new ListScratchCardCallback(null, (byte) 20);
		else if (uri.equalsIgnoreCase("matchHistory") || uri.equalsIgnoreCase("showMatchHistory"))
			callback = new MatchHistoryCallback(GU.getCPlayer().getId());
		else if (uri.equalsIgnoreCase("menu") || uri.equalsIgnoreCase("showMenu"))
			callback = new MenuCallback();
		else if (uri.equalsIgnoreCase("manageFriend"))
			callback = new ManageFriendCallback();
		else if (uri.equalsIgnoreCase("recharge"))
			callback = new ShowRechargeCallback(null);
		else if (uri.equalsIgnoreCase("luckyWheel") || uri.equalsIgnoreCase("showLuckyWheel"))
			callback = new ShowLuckyWheelCallback();
		else if (uri.startsWith("showCPlayerProfile"))
			callback = new ShowProfileCallback(GU.getCPlayer().getId(), null);
		else if (uri.startsWith("showProfile")) {
			// "showProfile" is 11 characters long, so for "showProfile/42/abc" the remainder
			// "/42/abc" becomes id 42 and sign "abc". With no id the current player's profile
			// opens, and a non-numeric id makes parseLong throw.
			String targetId = uri.substring(11);
			if (targetId.startsWith("/"))
				targetId = targetId.substring(1);
			String sign = null;
			int idx = targetId.indexOf("/");
			if (idx >= 0) {
				sign = targetId.substring(idx + 1);
				targetId = targetId.substring(0, idx);
			}
			long cplayerId = targetId.isEmpty() ? GU.getCPlayer().getId() : Long.parseLong(targetId);
			callback = new ShowProfileCallback(cplayerId, sign);
		}
		else if (uri.equalsIgnoreCase("register"))
			callback = new RegisterCallback();
		else if (uri.equalsIgnoreCase("refineProfile"))
			callback = new RefineProfileCallback();
		else if (uri.startsWith("showMarket")) {
			// The remainder after the optional slash is split on commas, for example
			// "showMarket/a,b" gives the items a and b; the recharge, withdraw and other
			// 12-character prefixes below are cut the same way.
			String items = uri.substring(10);
			if (items.startsWith("/"))
				items = items.substring(1);
			callback = new ShowMarketCallback(StringUtil.toStringArray(items, ","));
		}
		else if (uri.startsWith("showRecharge")) {
			String paymentMethods = uri.substring(12);
			if (paymentMethods.startsWith("/"))
				paymentMethods = paymentMethods.substring(1);
			callback = new ShowRechargeCallback(StringUtil.toStringArray(paymentMethods, ","));
		}
		else if (uri.startsWith("showWithdraw")) {
			String paymentMethods = uri.substring(12);
			if (paymentMethods.startsWith("/"))
				paymentMethods = paymentMethods.substring(1);
			callback = new ShowWithdrawCallback(StringUtil.toStringArray(paymentMethods, ","));
		}
		else if (uri.equalsIgnoreCase("topRich") || uri.equalsIgnoreCase("showTopRich"))
			callback = new ShowTopRichCallback();
		else if (uri.startsWith("showTopScore")) {
			String turnName = uri.substring(12);
			if (turnName.startsWith("/"))
				turnName = turnName.substring(1);
			callback = new ShowTopScoreCallback(turnName);
		}
		else if (uri.equalsIgnoreCase("showUIExample"))
			callback = new ShowUIExampleCallback();
		else if (uri.startsWith("showTransfer")) {
			String targetInfo = uri.substring(12);
			if (targetInfo.startsWith("/"))
				targetInfo = targetInfo.substring(1);

			String targetId = null;
			String targetName = null;
			// For "showTransfer/7,name" the id is 7 and the name is "name"; with no name part only
			// the id is passed.
			String[] parts = StringUtil.toStringArray(targetInfo, ",");
			if (parts.length > 0)
				targetId = parts[0];
			if (parts.length > 1)
				targetName = parts[1];

			callback = new TransferCallback(targetId == null ? null : Long.valueOf(targetId), targetName);
		}
		else if (uri.equalsIgnoreCase("updateProfile"))
			callback = new UpdateProfileCallback();
		else if (uri.startsWith("updateLocalAsset")) {
			// This branch and the web-view and Lobby branches act immediately and leave callback
			// null, so nothing more runs at the end.
			String url = uri.substring(16);
			if (url.startsWith("/"))
				url = url.substring(1);
			GU.getApp().updateLocalAssets(url, null);
		}
		else if (uri.startsWith("openGameUriWebView") || uri.startsWith("openGameUrlWebView")) {
			String url = uri.substring(18);
			callback = new OpenGameUrlInWebViewCallback(url, true);
		}
		else if (uri.startsWith("openGameUri") || uri.startsWith("openGameUrl")) {
			String url = uri.substring(11);
			callback = new OpenGameUrlCallback(url, true);
		}
		else if (uri.startsWith("openWebView")) {
			String url = uri.substring(11);
			if (url.startsWith("/"))
				url = url.substring(1);
			GU.openWebView(url);
		}
		else if (uri.equals("Lobby")) {
			GU.safeInvoke(() -> {
				// Asks the current place to enter the lobby and, once that succeeds, opens the
				// lobby slid in from the right.
				GU.currentPlace.requestEnterPlace("Lobby", "", (byte) 0, () -> GU.currentPlace.findLobby().open("right", null, false), null);
			});
		}
		else if (uri.startsWith("Lobby.")) {
			String subPath = uri.substring(6);
			if (!subPath.isEmpty()) {
				// The dot count picks the level, for example "Lobby.z1.r2" gives subPath "z1.r2"
				// with one dot, so it navigates to a room.
				int numOfDots = subPath.length() - subPath.replace(".", "").length();
				final String placeType = numOfDots == 0 ? "zone" : numOfDots == 1 ? "room" : "table";
				
				GU.safeInvoke(() -> {
					Lobby lobby = GU.currentPlace.findLobby();
					lobby.navigate(placeType, subPath, "", (byte) 0, null, null);
				});
			}
		}
		if (callback != null)
			GU.safeInvoke(callback);
	}
	
	@Override
	public void openCustomizedURI(String url) {
		final String VH_URI = "vh://";

		if (url.startsWith(VH_URI))
			openVHURI(url.substring(VH_URI.length()));
		else
			Gdx.net.openURI(url);
	}
	
	@Override
	public AppDialog alert(final String content, final int objectType) {
		AppDialog alert = new AppDialog(GU.getString("ALERT"), true) {
			@Override
			protected void createUI(Table container) {
				String message = StringUtil.stripUserContent(content);
				String textStyle = "default";
				if (objectType == 17) {
					addButton("RECHARGE", 1, new ShowRechargeCallback(null));
					addButton("CANCEL", 0, null);
					if (GU.getCPlayer().getStarBalance() <= 0) {
						message = StringUtil.replaceAll(message, "\n\n", "\n") + "\n\nDành riêng cho bạn:\nKhuyến mại 100% cho tất cả các hình thức nạp.";
						textStyle = "m-medium";
					}
				}
				else if (objectType == 51 && GU.currentPlace != null) {
					addButton("YES", 1, () -> GU.currentPlace.reload());
					addButton("NO", 0, null);
					message = StringUtil.replaceAll(GU.getString("OUT_OF_SYNC_ALERT"), "$content$", message);
				}
				else
					addButton("OK", 1, null);
				Artist.addDialogMessage(container, message, textStyle);
			}
		};
		
		// The alert is passed to GU.present instead of shown directly, and the removal callback
		// GU.present supplies is attached to the dialog before it is displayed.
		GU.present(onRemoved -> {
			alert.setRemoveCallback(onRemoved);
			GU.showDialog(alert);
		}, false);
		
		return alert;
	}
	
	@Override
	public AppDialog confirm(final String message, final String okCaption, final String cancelCaption, final Callback okCallback) {
		return confirm(message, okCaption, cancelCaption, okCallback, null);
	}
	
	@Override
	public AppDialog confirm(final String message, final String okCaption, final String cancelCaption, final Callback okCallback, final Callback cancelCallback) {
		AppDialog dialog = new AppDialog(GU.getString("CONFIRM"), true) {
			@Override
			protected void createUI(Table container) {
				addButton(okCaption, 1, okCallback);
				addButton(cancelCaption, 0, cancelCallback);
				Artist.addDialogMessage(container, StringUtil.stripUserContent(message), "default");
			}
		};
		
		GU.showDialog(dialog);
		
		return dialog;
	}
	
	@Override
	public void promptAscii(String title, String defaultValue, ArgCallback<String> callback) {
		// The field's preferred width is fixed at 480 so the prompt dialog has the same size
		// whatever the default value.
		VisTextField textField = new VisTextField(defaultValue) {
			@Override
			public float getPrefWidth() {
				return 480f;
			}
		};
		GU.showDialog(new TextPromptDialog(title, textField, callback, true));
	}
	
	@Override
	public void promptString(String title, String defaultValue, ArgCallback<String> callback) {
		// Uses the same plain field as promptAscii.
		promptAscii(title, defaultValue, callback);
	}
	
	@Override
	public void promptMultilineString(String title, String defaultValue, ArgCallback<String> callback) {
		VisTextArea textArea = new VisTextArea(defaultValue) {
			@Override
			public float getPrefHeight() {
				return 200f;
			}

			@Override
			public float getPrefWidth() {
				return 480f;
			}
		};
		GU.showDialog(new TextPromptDialog(title, textArea, callback, true));
	}
	
	@Override
	public void promptPassword(String title, String defaultValue, ArgCallback<String> callback) {
		VisTextField textField = new VisTextField(defaultValue) {
			@Override
			public float getPrefWidth() {
				return 400f;
			}
		};
		// The text is masked with '*', but the trimmed plain text is still what the callback
		// receives.
		textField.setPasswordCharacter('*');
		textField.setPasswordMode(true);
		GU.showDialog(new TextPromptDialog(title, textField, callback, true));
	}
	
	@Override
	public void promptCaptcha(String title, ArgCallback<CaptchaResult> callback) {
		GU.showDialog(new AppDialog(title, true) {
			
			private final FormValidator validator = new FormValidator(null);
			private final CaptchaTable captchaTable = new CaptchaTable(validator);
			
			@Override
			protected void setStage(Stage stage) {
				// Uses the same change-of-stage check as TextPromptDialog, but focuses the captcha
				// field on the next posted runnable instead of after a delay.
				Stage oldStage = getStage();
				super.setStage(stage);
				if (oldStage == stage) return;
				if (getStage() != null)
					GU.postRunnable(() -> captchaTable.getCaptchaField().focusField());
			}

			@Override
			protected void createUI(Table container) {
				container.add(captchaTable).size(480f, 64f);
				addButton("OK", 1, () -> callback.call(captchaTable.getResult()));
				addButton("CANCEL", 0, null);
			}
		});
	}
	
	@Override
	public void presentAchmAchieved(String achmCode, String message, String itemCode, int itemQty) throws Exception {
		(new AchmAchievedCallback(achmCode, message, itemCode, itemQty)).call();
	}
	
	@Override
	public void presentNewLevel(int prevId, int id, String description) throws Exception {
		(new UpdateLevelCallback(prevId, id, description)).call();
	}
	
	// A box is looked up by channel type, so callers should unregister it when the box goes away
	// to avoid keeping a stale entry.
	public void unregisterChatBox(byte channelType) {
		chatBoxByChannelType.remove(channelType);
	}

	public void registerChatBox(byte channelType, ChatBox chatBox) {
		chatBoxByChannelType.put(channelType, chatBox);
	}
	
	@Override
	public void onLoginSuccess(InboundMessage msg) throws Exception {
		super.onLoginSuccess(msg);

		// The reconnect token is read only after super.onLoginSuccess, which relies on the base
		// class consuming its own fields of the reply first.
		reconnectToken = msg.readLong();
		successLoginType = tryingLoginType;
		Preferences settings = Gdx.app.getPreferences("login");
		settings.putInteger("type", successLoginType);
		settings.putLong("lastLogin", System.currentTimeMillis());
		settings.flush();

		// The login event is logged for every successful type except anonymous.
		if (!isLoggedInAnonymous()) {
			Map<String, String> params = new HashMap<>();
			switch (successLoginType) {
				case LOGIN_TYPE_PASSWORD:
					params.put("type", "password");
					break;
				case LOGIN_TYPE_ANONYMOUS:
					params.put("type", "anonymous");
					break;
				case LOGIN_TYPE_FACEBOOK:
					params.put("type", "facebook");
					break;
				case LOGIN_TYPE_DEVICE_ID:
					params.put("type", "deviceId");
					break;
				case LOGIN_TYPE_GOOGLE:
					params.put("type", "google");
					break;
				case LOGIN_TYPE_UNKNOWN:
					params.put("type", "unknown");
					break;
			}
			logAppEvent("loginSuccess", 1.0, params, null);
		}
	}
	
	@Override
	public void loginByNickName(String nickName, String password, Callback onDone) throws Exception {
		// Each login method records its type before delegating, so onLoginSuccess can tell which
		// method produced the session.
		tryingLoginType = LOGIN_TYPE_PASSWORD;
		super.loginByNickName(nickName, password, onDone);
	}
	
	@Override
	public void loginByFacebook(Callback onDone) {
		tryingLoginType = LOGIN_TYPE_FACEBOOK;
		super.loginByFacebook(onDone);
	}
	
	@Override
	public void loginByGoogle(Callback onDone) {
		tryingLoginType = LOGIN_TYPE_GOOGLE;
		super.loginByGoogle(onDone);
	}
	
	@Override
	public void loginByDeviceId(Callback onDone) throws Exception {
		tryingLoginType = LOGIN_TYPE_DEVICE_ID;
		super.loginByDeviceId(onDone);
	}
	
	public void loginAnonymous() throws Exception {
		tryingLoginType = LOGIN_TYPE_ANONYMOUS;
		// Any open connection is closed first, and the new client replaces ws when it is created.
		closeWsClient();

		createWebSocketClient(ws -> App.this.ws = ws, wsClient -> {
			OutboundMessage msg = new OutboundMessage("LOGIN_EX");
			msg.writeAscii(getReleaseCode());
			msg.writeAscii(GU.getActualLocale());
			// The message fields must stay in this order: release code, locale, the byte -1,
			// provider, IMEI (empty when absent), build number and carrier.
			msg.writeByte((byte) -1);
			msg.writeAscii(getProvider());
			msg.writeAscii(imei == null ? "" : imei);
			msg.writeAscii(buildNumber);
			msg.writeAscii(getCarrierName());
			wsClient.send(msg, (responseMessage, responseOk, statusMessage) -> {
				// A rejected login closes the socket and returns false; an accepted one goes
				// through the normal onLoginSuccess path.
				if (!responseOk) {
					closeWsClient();
					return false;
				}
				onLoginSuccess(responseMessage);
				return true;
			}, false, true);
		});
	}

	// With a token, a token login is tried first. Its callback clears the token and calls
	// reconnect again, which then falls through to repeating the last successful method. Unknown
	// or password logins reopen the gate, and any type not listed falls back to an anonymous
	// login.
	public void reconnect(boolean gateOpened) throws Exception {
		if (reconnectToken != null) {
			loginByReconnectToken(successLoginType, GU.getCPlayer().getId(), reconnectToken, () -> {
				reconnectToken = null;
				reconnect(gateOpened);
			});
		}
		else {
			switch (successLoginType) {
				case LOGIN_TYPE_UNKNOWN:
				case LOGIN_TYPE_PASSWORD:
					openGate(gateOpened);
					break;
				case LOGIN_TYPE_FACEBOOK:
					loginByFacebook(null);
					break;
				case LOGIN_TYPE_DEVICE_ID:
					loginByDeviceId(null);
					break;
				case LOGIN_TYPE_GOOGLE:
					loginByGoogle(null);
					break;
				default:
					loginAnonymous();
					break;
			}
		}
	}
	
	public static void retrieveGameGuide(String gameCode, final ArgCallback<String> callback) throws Exception {
		OutboundMessage msg = new OutboundMessage("GET_GAME_GUIDE");
		msg.writeAscii(gameCode);
		GU.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage msg) throws Exception {
				// The server reply is read as one string and handed to the callback.
				callback.call(msg.readString());
			}
		}, true, true);
	}

	@Override
	public Actor showAnimation(String prefix, Callback onDone) {
		return showAnimation(prefix, null, onDone);
	}

	@Override
	public Actor showAnimation(String prefix, Float duration, Callback onDone) {
		// Returns null when no Spine JSON exists for the prefix. Otherwise it loads the atlas
		// itself, plays the first animation once, centred and not touchable, and when the
		// animation completes it removes the actor, disposes that atlas and runs onDone.
		if (!Gdx.files.internal("anim/" + prefix + ".json").exists())
			return null;

		TextureAtlas atlas = new TextureAtlas("anim/" + prefix + ".atlas");
		SpineActor anim = GU.createSpineActor(atlas, "anim/" + prefix + ".json");
		anim.setTouchable(Touchable.disabled);
		AnimationState.TrackEntry except = anim.getAnimationState().setAnimation(0, anim.getSkeleton().getData().getAnimations().get(0), false);
		// The time scale stretches the clip to the requested length, for example a 2 s animation
		// with duration 1 plays at scale 2.
		if (duration != null)
			except.setTimeScale(except.getAnimation().getDuration() / duration);
		anim.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		except.setListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				anim.remove();
				atlas.dispose();
				GU.safeInvoke(onDone);
			}
		});
		GU.getStage().addActor(anim);

		return anim;
	}

	@Override
	public Actor showAnimation(String prefix, Callback onDone, TextureAtlas atlas) {
		return showAnimation(prefix, null, onDone, atlas);
	}

	@Override
	public Actor showAnimation(String prefix, Float duration, Callback onDone, TextureAtlas atlas) {
		// The actor is added to the stage only when the animation exists; a missing animation
		// returns null and onDone never runs.
		Actor anim = createAnimation(prefix, duration, onDone, atlas);
		if (anim != null)
			GU.getStage().addActor(anim);
		return anim;
	}

	@Override
	public Actor createAnimation(String prefix, Float duration, Callback onDone, TextureAtlas atlas) {
		if (!Gdx.files.internal("anim/" + prefix + ".json").exists())
			return null;

		SpineActor anim = GU.createSpineActor(atlas, "anim/" + prefix + ".json");
		anim.setTouchable(Touchable.disabled);
		AnimationState.TrackEntry except = anim.getAnimationState().setAnimation(0, anim.getSkeleton().getData().getAnimations().get(0), false);
		if (duration != null)
			except.setTimeScale(except.getAnimation().getDuration() / duration);
		anim.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		except.setListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				anim.remove();
				GU.safeInvoke(onDone);
			}
		});

		return anim;
	}

	@Override
	public Actor createDynamicPanel(DicNode node, String[] names, int idx) throws Exception {
		if (node != null) {
			String panelType = node.getString("Type");
			switch (panelType) {
				case "Tabbed":
					return new DynamicTabbedPanel(node, names, idx);
				case "GiftCodeRecharge":
					return new GiftCodeRechargePanel();
				case "RechargeBySC":
					return new RechargeBySCPanel();
				case "RechargeByUrl":
					return new UrlPackageRechargePanel(node.getString("ChannelCode"), node.getString("PackageTemplate"));
				case "WithdrawBySC":
					return new WithdrawBySCPanel();
				case "WithdrawToBank":
					return new WithdrawToBankPanel(node.getString("ChannelCode"));
				case "WithdrawToPhone":
					return new WithdrawToPhonePanel(node.getString("ChannelCode"));
				case "WithdrawHistory": {
					String assetType = node.getString("Currency");
					// A "STAR" currency, in any case, selects 1; every other currency selects 0.
					return new WithdrawHistoryPanel(assetType.equalsIgnoreCase("STAR") ? 1 : 0);
				}
			}
		}
		return new Actor();
	}

	@Override
	public String getCode() {
		return "gamevh";
	}

	@Override
	public int getMaxH() {
		return 720;
	}

	@Override
	public int getMaxW() {
		return 1400;
	}
	
	@Override
	public int getMinH() {
		return 640;
	}
	
	@Override
	public int getMinW() {
		return 960;
	}
	
	// Returns null here, so after login the lobby stays where it opened unless a subclass supplies
	// a path such as "Lobby.zone.room".
	public String getPreferredPath() {
		return null;
	}
	
	public int getSuccessLoginType() {
		return successLoginType;
	}
	
	@Override
	public String getVersion() {
		return "5.0.2";
	}
	
	@Override
	public boolean isInDevMode() {
		return false;
	}
	
	// True only after an anonymous login has actually succeeded, not while one is still being
	// tried.
	public boolean isLoggedInAnonymous() {
		return successLoginType == LOGIN_TYPE_ANONYMOUS;
	}
	
}
