package com.tellelor.game.android;

import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The link vh://openWebView shows a page in the full-screen WebView dialog, and the page's links follow AndroidApp's rules. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private static final String PAGE = "https://www.play-server.example/page.jsp";
	private static final String FALLBACK = "https://www.play-server.example/scanner.jsp";
	private static final String SCAN = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url=https%3A%2F%2Fwww.play-server.example%2Fscanner.jsp;end";

	@Test
	public void pageShowsWithItsCloseButtonAndEachInPageRuleHolds() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(WebViewTest::openPage)
				.await("the page", () -> loaded(PAGE))
				.then(() -> {
					// The dialog's window must carry the full-screen flag.
					assertTrue((ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
					// The first ImageView in the dialog's tree is taken as its close button;
					// clicking it must dismiss the dialog.
					view(ImageView.class).performClick();
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
				})
				.then(WebViewTest::openPage)
				.await("the page again", () -> loaded(PAGE))
				.then(() -> {
					// A closeWebView page is overridden and closes the dialog.
					assertTrue(follow("https://www.play-server.example/closeWebView.jsp?msg=done"));
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
				})
				.then(WebViewTest::openPage)
				.await("the page for a vh:// link", () -> loaded(PAGE))
				.then(() -> {
					assertTrue(follow("vh://showUIExample"));
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
				})
				.await("the URI opened", () -> shows("UI Example"))
				.then(GU::closeLastWindow)
				.then(WebViewTest::openPage)
				.await("the page for intent:// links", () -> loaded(PAGE))
				.then(() -> {
					// With no handler for the zxing scheme, the link is overridden and the WebView
					// loads the fallback URL instead.
					assertTrue(follow(SCAN));
					assertEquals(FALLBACK, shadowOf(view(WebView.class)).getLastLoadedUrl());
					final ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
					final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
					filter.addCategory(Intent.CATEGORY_DEFAULT);
					filter.addCategory(Intent.CATEGORY_BROWSABLE);
					filter.addDataScheme("zxing");
					// Registering an activity with a browsable VIEW filter for the scheme makes
					// the same link resolvable.
					shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
					shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
					assertTrue(follow(SCAN));
					final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					// The started intent carries only the scheme and path, without the #Intent
					// part, and must be in the browsable category.
					assertEquals("zxing://scan/", started.getDataString());
					assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
					// An openexternal link opens its q parameter outside the app and closes the
					// dialog.
					assertTrue(follow("https://openexternal/?q=https://www.play-server.example/outside.jsp"));
					assertFalse(ShadowDialog.getLatestDialog().isShowing());
				})
				.await("the outside page", () -> {
					// Consumes one started activity per poll until the outside page's intent
					// appears.
					final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					return intent != null && "https://www.play-server.example/outside.jsp".equals(intent.getDataString());
				})
				.then(WebViewTest::openPage)
				.await("the page for another link", () -> loaded(PAGE))
				.then(() -> assertFalse(follow("https://www.play-server.example/other.jsp")))
				.run();
	}

	private static void openPage() {
		// The page is pushed from the server through the navigate command to the logged-in user.
		AppCommands.navigate(server(), "alice", "vh://openWebView/" + PAGE);
	}

	/** Whether the WebView dialog shows and its page is the URL. */
	private static boolean loaded(final String url) {
		final WebView webView = view(WebView.class);
		// The last loaded URL stays the page until a link loads, so this also confirms the dialog
		// came up with that page.
		return webView != null && url.equals(shadowOf(webView).getLastLoadedUrl());
	}

	/** A link of the page taken: whether the app's WebViewClient keeps the WebView from loading it. */
	private static boolean follow(final String url) {
		final WebView webView = view(WebView.class);
		// True means the client handled the link itself; false leaves loading to the WebView.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** The view of the type in the Android dialog shown last, or null when none shows. */
	public static <T extends View> T view(final Class<T> type) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so isShowing is checked as well.
		return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(final View view, final Class<T> type) {
		// Depth-first in child order, testing a view before its children, so the outermost and
		// earliest match wins.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
