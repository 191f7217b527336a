package com.tellelor.game;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.android.AndroidLauncher;
import com.tellelor.game.host.ShadowAndroidApplication;
import com.tellelor.game.core.RoomImpl;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

/**
 * Drives the app from its start (AndroidLauncher in the host) against the stand-in server: each
 * step waits on the render thread until its condition holds, then acts, the way a person would.
 */
public final class AppDriver {
	/**
	 * A step times out this long after the previous one ended; every step, awaits included, also
	 * waits at least ACTION_GAP_MS.
	 */
	private static final long STEP_TIMEOUT_MS = 45000;
	/** Clicks closer than 100 ms are dropped by the app. */
	private static final long ACTION_GAP_MS = 250;

	private static StandInServer server;

	/**
	 * Parallel lists: the same index holds one step's name, condition and action.
	 */
	private final List<String> names = new ArrayList<>();
	private final List<BooleanSupplier> conditions = new ArrayList<>();
	private final List<Runnable> actions = new ArrayList<>();

	/** The stand-in server, started once for the JVM. */
	public static synchronized StandInServer server() {
		// A failed start leaves server null, so the next call tries again.
		if (server == null) {
			try {
				server = StandInServer.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Waits until the condition holds. */
	public AppDriver await(final String name, final BooleanSupplier condition) {
		return step(name, condition, () -> {});
	}

	/** Acts once the previous steps are done and the app takes input, as a person would. */
	public AppDriver then(final Runnable action) {
		// The number counts all steps so far, awaits included, so "action 3" is the third step.
		return step("action " + (actions.size() + 1), AppDriver::idle, action);
	}

	private AppDriver step(final String name, final BooleanSupplier condition, final Runnable action) {
		names.add(name);
		conditions.add(condition);
		actions.add(action);
		return this;
	}

	/** Waits for the Gate and fills in its login form, then presses LOGIN. */
	public AppDriver logIn(final String nickName, final String password) {
		// The Gate counts as ready only once its LOGIN button is visible, not merely once it is
		// the current place.
		return await("the Gate", () -> GU.currentPlace instanceof Gate && find(TextButton.class, b -> GU.getString("LOGIN").equals(b.getText().toString())) != null)
				.then(() -> {
					final List<VisTextField> fields = findAll(VisTextField.class, f -> true);
					type(fields.get(0), nickName);
					type(fields.get(1), password);
				})
				.then(() -> click(button(GU.getString("LOGIN"))));
	}

	/** Starts the app, runs the steps and closes the app; fails with the step that timed out. */
	public AndroidLauncher run() {
		server();
		// One-element arrays let the frame callback change these values.
		final int[] next = {0};
		// the first step's time starts with the first frame, once the app's window is up
		final long[] since = {0};
		final String[] failure = {null};

		// Runs once per frame on the render thread, so steps touch the stage from the thread that
		// owns it.
		ShadowAndroidApplication.onFrame = () -> {
			final long now = System.currentTimeMillis();
			if (since[0] == 0) since[0] = now;
			// A step is checked only after the gap, so a condition that already holds still waits
			// 250 ms.
			if (next[0] < names.size() && now - since[0] >= ACTION_GAP_MS) {
				try {
					if (conditions.get(next[0]).getAsBoolean()) {
						actions.get(next[0]).run();
						next[0]++;
						since[0] = now;
					} else if (now - since[0] > STEP_TIMEOUT_MS) {
						// Records the place and every non-empty label, to tell where the app
						// stood.
						failure[0] = "timed out waiting for " + names.get(next[0]) + " in " + GU.currentPlace + " showing " + shownTexts();
					}
				} catch (RuntimeException | AssertionError e) {
					// Caught here so a failing step does not escape the render thread; run()
					// reports it.
					failure[0] = names.get(next[0]) + ": " + e;
				}
			}
			// Clearing onFrame keeps this callback off the frames that run while the app exits.
			if (next[0] == names.size() || failure[0] != null) {
				ShadowAndroidApplication.onFrame = null;
				Gdx.app.exit();
			}
		};

		try {
			final AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
			// The failure is read only after setup() returns, when the frames have run and the app
			// has exited.
			if (failure[0] != null) fail(failure[0]);
			return launcher;
		} finally {
			// A thrown setup must not leave the callback for the next test.
			ShadowAndroidApplication.onFrame = null;
		}
	}

	public static <T extends Actor> List<T> findAll(final Class<T> type, final Predicate<T> predicate) {
		final List<T> found = new ArrayList<>();
		collect(GU.getApp().stage.getRoot(), type, predicate, found);
		return found;
	}

	/** The first visible actor of the type that fits, or null. */
	public static <T extends Actor> T find(final Class<T> type, final Predicate<T> predicate) {
		final List<T> found = findAll(type, predicate);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends Actor> void collect(final Actor actor, final Class<T> type, final Predicate<T> predicate, final List<T> found) {
		// A hidden actor hides its whole subtree, even children that are visible themselves.
		if (!actor.isVisible()) return;
		if (type.isInstance(actor) && predicate.test(type.cast(actor))) found.add(type.cast(actor));
		if (actor instanceof Group)
			for (final Actor child : ((Group) actor).getChildren())
				collect(child, type, predicate, found);
	}

	public static TextButton button(final String text) {
		final TextButton button = find(TextButton.class, b -> text.equals(b.getText().toString()));
		if (button == null) throw new AssertionError("no button " + text);
		return button;
	}

	/** Whether a label on the stage shows the text. */
	public static boolean shows(final String text) {
		return find(Label.class, l -> l.getText().toString().contains(text)) != null;
	}

	private static List<String> shownTexts() {
		final List<String> texts = new ArrayList<>();
		for (final Label label : findAll(Label.class, l -> l.getText().length > 0)) texts.add(label.getText().toString());
		return texts;
	}

	/** Touches the middle of the actor through the app's input, as a finger would. */
	public static void click(final Actor actor) {
		// Screen coordinates, with y pointing down, are what the input processor takes.
		final Vector2 p = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		final InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) p.x, (int) p.y, 0, 0);
		input.touchUp((int) p.x, (int) p.y, 0, 0);
	}

	/** Replaces the field's text, with the change event that typing gives. */
	public static void type(final VisTextField field, final String text) {
		field.setProgrammaticChangeEvents(true);
		field.setText(text);
	}

	/** The message of the check that the field fails, once its form has marked it invalid and shows the message; else null. */
	public static String failedCheck(final VisValidatableTextField field) {
		if (field.isInputValid()) return null;
		for (final InputValidator validator : field.getValidators())
			if (!validator.validateInput(field.getText())) {
				// Every validator of the field must be a FormInputValidator, or the cast fails.
				final String message = ((FormInputValidator) validator).getErrorMsg();
				// Null while the message is not yet shown, so an await can wait for it.
				return shows(message) ? message : null;
			}
		return null;
	}

	/** The topmost visible button that shows the skin's icon. */
	public static VisImageButton iconButton(final String icon) {
		// Compares by identity, so the button must hold the skin's own drawable.
		final List<VisImageButton> found = findAll(VisImageButton.class, b -> b.getStyle().imageUp == GU.getDrawable(icon));
		if (found.isEmpty()) throw new AssertionError("no button " + icon);
		// The last in stage order is drawn last, so it is the topmost.
		return found.get(found.size() - 1);
	}

	/** Whether the app takes input: no progress bar, no place or dialog on its way in or out. */
	public static boolean idle() {
		// A window with actions is still animating.
		return GU.progressCount == 0 && !GU.isPlaceChanging() && find(Window.class, Actor::hasActions) == null;
	}

	/** Scrolls the label that shows exactly this text (read when the step runs) into view, then touches it (and so the button that holds it). */
	public AppDriver tap(final Supplier<String> text) {
		// Scrolling and touching are two steps, so the touch runs a frame later, with the scroll
		// in place and the label found again.
		return then(() -> {
			final Actor label = label(text.get());
			for (Actor a = label.getParent(); a != null; a = a.getParent())
				if (a instanceof ScrollPane) {
					final ScrollPane pane = (ScrollPane) a;
					final Vector2 p = label.localToActorCoordinates(pane.getActor(), new Vector2());
					pane.scrollTo(p.x, p.y, label.getWidth(), label.getHeight());
					pane.updateVisualScroll();
				}
		}).then(() -> click(label(text.get())));
	}

	private static Label label(final String text) {
		final Label label = find(Label.class, l -> text.equals(l.getText().toString()));
		if (label == null) throw new AssertionError("no label " + text);
		return label;
	}

	/** From the lobby, touches the zone's tile and waits for the room that the zone picks. */
	public AppDriver enterRoom(final String zoneCode) {
		// Waits for the zone's label first, since tap fails when no label shows the text.
		return await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && shows(GU.getString("ZONENAME." + zoneCode)))
				.tap(() -> GU.getString("ZONENAME." + zoneCode))
				.await("a room of " + zoneCode, () -> GU.currentPlace instanceof RoomImpl && find(Label.class, l -> l.getText().toString().startsWith("Table ")) != null);
	}

	/** Whether a touch at the actor's middle reaches it (nothing lies over it). */
	public static boolean reachable(final Actor actor) {
		final Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		// Hit-tests only touchable actors; a hit on any descendant of the actor counts.
		for (Actor a = GU.getStage().hit(p.x, p.y, true); a != null; a = a.getParent())
			if (a == actor) return true;
		return false;
	}

	/** Touches the point (in the actor's own coordinates) through the app's input, as a finger would. */
	public static void touch(final Actor actor, final float x, final float y) {
		final Vector2 p = actor.localToScreenCoordinates(new Vector2(x, y));
		final InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) p.x, (int) p.y, 0, 0);
		input.touchUp((int) p.x, (int) p.y, 0, 0);
	}

	/** Drags the actor by its middle to the point (in the coordinates of the actor onto) through the app's input. */
	public static void drag(final Actor actor, final Actor onto, final float x, final float y) {
		final Vector2 from = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		final Vector2 to = onto.localToScreenCoordinates(new Vector2(x, y));
		final InputProcessor input = Gdx.input.getInputProcessor();
		input.touchDown((int) from.x, (int) from.y, 0, 0);
		input.touchDragged((int) ((from.x + to.x) / 2), (int) ((from.y + to.y) / 2), 0);
		input.touchDragged((int) to.x, (int) to.y, 0);
		input.touchUp((int) to.x, (int) to.y, 0, 0);
	}

	/** Waits the given time after the previous step. */
	public AppDriver pause(final long ms) {
		// Set by the first step and read by the second, so the time counts from when the wait
		// begins.
		final long[] since = {0};
		// The wait lasts at least 250 ms, and a ms above about 45000 times out.
		return then(() -> since[0] = System.currentTimeMillis()).await(ms + " ms", () -> System.currentTimeMillis() - since[0] >= ms);
	}

	/** Presses the BACK key: the app closes its top window, or else the current place. */
	public static void back() {
		Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
	}

	/** The visible text field that shows the hint text while empty. */
	public static VisTextField field(final String messageText) {
		final VisTextField field = find(VisTextField.class, f -> messageText.equals(f.getMessageText()));
		if (field == null) throw new AssertionError("no field " + messageText);
		return field;
	}

	/** Whether a captcha of the server is on show, its code not used yet. */
	public static boolean captchaShown() {
		final CaptchaTable captcha = find(CaptchaTable.class, c -> true);
		return captcha != null && server().captchaCode(captcha.getClientId()) != null;
	}

	/** Types the code of the captcha on show, as a person reads it from the image. */
	public static void typeCaptcha() {
		final CaptchaTable captcha = find(CaptchaTable.class, c -> true);
		type(captcha.getCaptchaField(), server().captchaCode(captcha.getClientId()));
	}
}
