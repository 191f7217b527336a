/*
 * Uploads an avatar twice from the own profile's avatar shop, once picked from the gallery and
 * once taken by the camera. Before that, it checks that the client refuses while the chip balance
 * is too low. Robolectric's shadows play the Android side: a camera is registered, started
 * activities are read back from the shadow activity, and each result is fed in with receiveResult.
 * For the gallery, that result is a content URI whose stream is a generated PNG. The balance is
 * saved, lowered for the refusal and restored before the real uploads. At the end, both BUY_AVATAR
 * messages must carry a 96 by 96 image, and the avatar paths must be the two upload paths in
 * order.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.android.AndroidApp;
import com.tellelor.game.android.AndroidLauncher;
import com.tellelor.standin.InMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

/** Upload an avatar picked from the gallery or taken by the camera; below 250 chips the client refuses. */
@RunWith(RobolectricTestRunner.class)
public class UploadAvatarTest {
	private static AndroidLauncher activity() {
		return ((AndroidApp) GU.getApp()).activity;
	}

	private static void press(final String icon) {
		// The button is matched by identity of its up drawable, so the icon name must be the exact
		// drawable the shop used.
		AppDriver.click(AppDriver.find(VisImageButton.class, b -> b.getStyle().imageUp == GU.getDrawable(icon)));
	}

	/**
	 * Builds an all-black PNG of the given size in memory. A failed write is rethrown unchecked so
	 * the helper can be used inside lambdas.
	 */
	private static byte[] png(final int width, final int height) {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int[] size(final byte[] png) throws IOException {
		// Decodes the uploaded bytes to read their width and height for the final size checks.
		final BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		return new int[] {image.getWidth(), image.getHeight()};
	}

	@Test
	public void belowTheChipsTheClientRefusesThenAPickedAndATakenImageBecomeTheAvatar() throws IOException {
		// Registers one camera with Robolectric's camera shadow before the app is driven.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// The arrays hold the values that the lambdas save for later steps and for the final
		// checks.
		final long[] chips = new long[1];
		final Drawable[] before = new Drawable[1];
		final String[] avatars = new String[2];
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.await("the footer's avatar", () -> (before[0] = GU.getCPlayer().getAvatarDrawable()) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHANGE_AVATAR"))))
				.await("the avatar shop", () -> AppDriver.find(BuyAvatarDialog.class, d -> true) != null)
				.then(() -> {
					chips[0] = GU.getCPlayer().getChipBalance();
					// This is one chip below the 250 named in the class comment, so the client
					// must refuse.
					GU.getCPlayer().setChipBalance(249);
					press("ic_upload");
				})
				.await("the client's refusal", () -> AppDriver.shows(GU.getString("CHANGE_AVATAR.BALANCE_NOT_ENOUGH")))
				.then(() -> {
					// The refusal must come before any picker is started.
					assertNull(shadowOf(activity()).peekNextStartedActivityForResult());
					// The real balance is restored so that the later uploads pass the chip check.
					GU.getCPlayer().setChipBalance(chips[0]);
					AppDriver.click(AppDriver.button(GU.getString("OK")));
				})
				.await("the refusal closed", () -> !AppDriver.shows(GU.getString("CHANGE_AVATAR.BALANCE_NOT_ENOUGH")))
				.then(() -> press("ic_upload"))
				.await("the upload confirmation", () -> AppDriver.shows(GU.getString("CHANGE_AVATAR.CONFIRM_UPLOAD")))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("YES"))))
				.await("the gallery picker", () -> shadowOf(activity()).peekNextStartedActivityForResult() != null)
				.then(() -> {
					final IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
					// The started intent wraps the actual picker in EXTRA_INTENT, so the picker's
					// action and type are read from there.
					final Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
					assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
					assertEquals("image/*", picker.getType());
					final Uri uri = Uri.parse("content://media/external/images/media/1");
					// The stream is registered before the result is delivered, so the app can read
					// the picked URI when it handles that result.
					shadowOf(activity().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(200, 120)));
					// The 200 by 120 source is not square and not 96 by 96, so the final size
					// checks show that the client reshapes it.
					shadowOf(activity()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
				})
				.await("the picked avatar", () -> GU.getCPlayer().getAvatar().contains("/avatar/upload") && AppDriver.find(BuyAvatarDialog.class, d -> true) == null)
				.then(() -> {
					// The first path is kept so the camera upload can be recognised by a changed
					// avatar.
					avatars[0] = GU.getCPlayer().getAvatar();
					AppDriver.click(AppDriver.button(GU.getString("CHANGE_AVATAR")));
				})
				.await("the avatar shop again", () -> AppDriver.find(BuyAvatarDialog.class, d -> true) != null)
				.then(() -> press("ic_camera"))
				.await("the upload confirmation again", () -> AppDriver.shows(GU.getString("CHANGE_AVATAR.CONFIRM_UPLOAD")))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("YES"))))
				.await("the camera", () -> shadowOf(activity()).peekNextStartedActivityForResult() != null)
				.then(() -> {
					final IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
					assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
					// The camera result is delivered as an 80 by 120 bitmap in the "data" extra,
					// also reshaped to 96 by 96 by the final checks.
					shadowOf(activity()).receiveResult(started.intent, Activity.RESULT_OK,
							new Intent().putExtra("data", Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888)));
				})
				.await("the taken avatar", () -> !GU.getCPlayer().getAvatar().equals(avatars[0]) && AppDriver.find(BuyAvatarDialog.class, d -> true) == null)
				.then(() -> {
					avatars[1] = GU.getCPlayer().getAvatar();
					// Leaving the profile brings back the Lobby footer, whose avatar is then
					// compared by identity with the drawable saved at the start.
					AppDriver.click(AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true).exitButton);
				})
				.await("the new avatar in the footer", () -> OwnProfile.footerAvatar() != null && OwnProfile.footerAvatar().getStyle().imageUp != before[0])
				.run();

		final List<InMessage> sent = AppDriver.server().received("BUY_AVATAR");
		assertEquals(2, sent.size());
		for (final InMessage m : sent) {
			assertEquals((short) -1, m.fields().get(0));
			// The second field holds the PNG bytes sent to the server.
			assertEquals(96, size((byte[]) m.fields().get(1))[0]);
			assertEquals(96, size((byte[]) m.fields().get(1))[1]);
		}
		// The two uploads receive paths numbered 1 and 2, in the order they were made.
		assertEquals(List.of("/com/tellelor/game/images/avatar/upload1001_1.png", "/com/tellelor/game/images/avatar/upload1001_2.png"), List.of(avatars));
	}
}
