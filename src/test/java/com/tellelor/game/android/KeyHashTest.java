/*
 * Checks that typing the debug line into chat makes the app report its signing-key hashes as a
 * crash report instead of sending a chat message. Before the app starts, the test sets a known
 * signature on the package, then computes the expected hash itself. It logs in, opens the chat box
 * and closes any error dialog raised by the chat subscription. Then it types and sends the line
 * and waits for a crash report.
 */
package com.tellelor.game.android;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.ui.ChatBox;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat text debug#sendKeyHash is not sent as chat: the app reports its signing-key hashes. */
@RunWith(RobolectricTestRunner.class)
public class KeyHashTest {
	@Test
	public void debugLineSendsTheKeyHashesThroughTheCrashReport() throws Exception {
		// Bytes set as the package's only signature; the expected hash is derived from these same
		// bytes, so the check does not depend on what they contain.
		final byte[] certificate = {48, -126, 1, 10, 2, 1, 1};
		// Set before the AppDriver starts the app, so the package info the app reads already
		// carries this signature.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("net.vh2017").signatures = new Signature[] {new Signature(certificate)};
		// Expected entry: the Base64 of the digest under the JDK's "SHA" algorithm, followed by a
		// newline, which must appear just before the closing bracket in the report.
		final String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(certificate)) + "\n";
		// One-element array so the lambdas can record when the chat subscription was seen and time
		// the one-second wait from it.
		final long[] subscribed = {0};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> click(GU.currentPlace.chatButton))
				.await("the chat box", () -> find(ChatBox.class, c -> true) != null && !server().received("CHAT.SUBS").isEmpty())
				.then(() -> subscribed[0] = System.currentTimeMillis())
				.await("the subscription's answer", () -> System.currentTimeMillis() - subscribed[0] > 1000 && AppDriver.idle())
				.then(() -> {
					// the stand-in server's error while this branch serves no chat commands
					if (shows("CHAT.SUBS")) click(button(GU.getString("OK")));
				})
				.await("the chat box alone", () -> !shows("CHAT.SUBS") && AppDriver.idle())
				.then(() -> {
					final ChatBox chatBox = find(ChatBox.class, c -> true);
					type(chatBox.textField, "debug#sendKeyHash");
					// The send button is found as the image button whose parent is the chat box
					// itself.
					click(find(VisImageButton.class, b -> b.getParent() == chatBox));
				})
				.await("the report", () -> !server().crashReports().isEmpty())
				.run();

		// The debug line must not go out as a chat message at all.
		assertTrue(server().received("CHAT.SEND").isEmpty());
		// The report text is also the failure message, so a mismatch shows what was actually
		// reported.
		assertTrue(server().crashReports().get(0), server().crashReports().get(0).contains("java.lang.Exception: KeyHash: [" + hash + "]"));
	}
}
