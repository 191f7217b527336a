/*
 * Checks that the two game-URL links open a token login page that redirects to the requested page.
 * For the browser link, the started intent's URL is checked for the token-login prefix and the
 * encoded target. It is then fetched without following redirects to read where it leads. The
 * WebView link is read from the dialog's last loaded URL and checked the same way. Each opening
 * asks the server for a fresh token, so two CREATE_LOGIN_TOKEN messages are expected.
 */
package com.tellelor.game.callback;

import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.android.WebViewTest;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The links vh://openGameUrl and vh://openGameUrlWebView open the page through a login token. */
@RunWith(RobolectricTestRunner.class)
public class GameUrlTest {
	private static final String TOKEN_LOGIN = "https://www.play-server.example/token_login.jsp?nick=alice&token=";

	@Test
	public void browserAndWebViewOpenTheTokenLoginThatLeadsToThePage() {
		// Keeps the browser URL so the WebView URL can be compared with it.
		final String[] opened = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> AppCommands.navigate(server(), "alice", "vh://openGameUrl/news.jsp"))
				.await("the browser", () -> {
					final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					opened[0] = intent == null ? null : intent.getDataString();
					return opened[0] != null;
				})
				.then(() -> {
					// The target path travels URL-encoded as rd: /news.jsp becomes %2Fnews.jsp.
					assertTrue(opened[0], opened[0].startsWith(TOKEN_LOGIN) && opened[0].endsWith("&rd=%2Fnews.jsp"));
					assertEquals("/news.jsp", logIn(opened[0]));
					AppCommands.navigate(server(), "alice", "vh://openGameUrlWebView/news.jsp");
				})
				.await("the WebView", () -> WebViewTest.view(WebView.class) != null)
				.then(() -> {
					final String page = shadowOf(WebViewTest.view(WebView.class)).getLastLoadedUrl();
					// Differing from the browser URL shows a fresh token was issued for the
					// WebView.
					assertTrue(page, page.startsWith(TOKEN_LOGIN) && !page.equals(opened[0]));
					assertEquals("/news.jsp", logIn(page));
				})
				.run();
		assertEquals(2, server().received("CREATE_LOGIN_TOKEN").size());
	}

	/** Where the server's token login page sends the browser. */
	private static String logIn(final String url) {
		// Redirects are not followed, so the response's Location header still holds the redirect
		// target.
		try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(url).build()).execute()) {
			return response.header("Location");
		} catch (IOException e) {
			// A failed request fails the test instead of passing a checked exception through.
			throw new AssertionError(e);
		}
	}
}
