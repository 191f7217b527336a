/*
 * Builds and lays out the login screen. createUI reads the saved name and password through
 * GU.getCrypto(), creates the fields, the remember-me box, one button for each supported locale
 * other than the current one, and the logo, and adds them to ui. layoutUI relies on those fields
 * and refills loginPanel: two columns in landscape, one column otherwise. Pressing login validates
 * the form, then stores or erases the credentials in the "login" preferences and hands the name,
 * password and remember flag to LoginCallback. destroyUI releases the logo texture that createUI
 * loaded.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ChangeLocaleCallback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.ui.FormValidator;
import com.tellelor.game.ui.HeadLine;
import com.tellelor.game.ui.HeadLineImpl;
import com.tellelor.util.Crypto;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class Gate extends Place {
	protected VisImage logo;
	protected VisLabel buildNumberLabel;
	protected VisImage footerBg;
	protected HorizontalGroup localePanel;
	private HeadLine headline;

	/**
	 * Created once with the screen; each layoutUI call clears it and adds the rows again, so a
	 * relayout never stacks duplicate rows.
	 */
	public VisTable loginPanel = new VisTable();
	protected VisValidatableTextField loginNameField;
	protected VisTextField passwordField;
	protected VisCheckBox rememberMeCheck;

	private FormValidator validator;
	protected Texture logoTexture;
	/**
	 * Used as the gap in the locale panel, the login panel and the social button table.
	 */
	private final float spacing = 20;

	public Gate(Place previous) {
		super("Gate", previous);
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		validator = new FormValidator(null);
		logoTexture = App.loadInternalTexture("logo");

		// Load login information; both fields stay empty if any decryption fails
		Preferences prefs = Gdx.app.getPreferences("login");
		String username = "";
		String password = "";
		try {
			Crypto crypto = GU.getCrypto();
			if (crypto != null) {
				String savedName = prefs.contains("nickName") ? crypto.decrypt(prefs.getString("nickName")) : "";
				password = prefs.contains("password") ? crypto.decrypt(prefs.getString("password")) : "";
				username = savedName;
			}
		} catch (Exception ignored) {
		}
		// With no stored value, as on a first launch, the box starts checked.
		boolean rememberMe = prefs.getBoolean("rememberMe", true);
		loginNameField = new VisValidatableTextField(username);
		setIcon(loginNameField, GU.getDrawable("ic_user"));
		loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
		passwordField = new VisTextField(password);
		setIcon(passwordField, GU.getDrawable("ic_key"));
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);

		this.rememberMeCheck = new VisCheckBox(GU.getString("REMEMBER_ME"));
		rememberMeCheck.setChecked(rememberMe);

		// Only the name is checked, so an empty password still passes validation.
		validator.notEmpty(loginNameField, GU.getString("REQUIRED"));

		buildNumberLabel = new VisLabel("build: " + App.buildNumber, "small");

		localePanel = new HorizontalGroup().align(Align.center).space(spacing);
		for (String locale : GU.getApp().getSupportedLocales()) {
			// The locale already in use is skipped, so the panel offers only switches to other
			// locales.
			if (!locale.equals(GU.getSettingLocale()))
				localePanel.addActor(UI.createCircleGlassButton("locale_" + locale, new ChangeLocaleCallback(locale)));
		}
		localePanel.pack();

		logo = new VisImage(logoTexture);
		footerBg = new VisImage("footer_bg");

		headline = new HeadLineImpl("Gate");

		ui.addActor(footerBg);
		ui.addActor(logo);
		ui.addActor(headline);
		ui.addActor(localePanel);
		ui.addActor(buildNumberLabel);
		ui.addActor(loginPanel);
		// On "ios" the inherited exit button is taken off the screen.
		if (GU.getPlatform().equals("ios"))
			exitButton.remove();
	}

	@Override
	public void destroyUI() {
		super.destroyUI();
		// Nulling the texture after disposing it means a second destroyUI call does not dispose it
		// again.
		if (logoTexture != null) {
			logoTexture.dispose();
			logoTexture = null;
		}
	}

	@Override
	public void layoutUI(boolean relayout) {
		// The row, the link and the buttons below are built again on every layout and replace the
		// previous ones when loginPanel is cleared.
		Table rememberMeRow = new VisTable();
		rememberMeRow.add(rememberMeCheck).align(Align.left);
		rememberMeCheck.getLabelCell().padLeft(8);
		LinkLabel lostPasswordLabel = new LinkLabel(GU.getString("LOST_PASSWORD"));
		lostPasswordLabel.setListener(new LinkLabel.LinkLabelListener() {
			@Override
			public void clicked(String url) {
				new ResetPasswordCallback().call();
			}
		});
		// This empty cell takes all spare width, which pushes the lost-password link to the right
		// edge.
		rememberMeRow.add().growX();
		rememberMeRow.add(lostPasswordLabel).align(Align.right).padRight(8);

		VisTextButton loginButton = UI.createTextButton(GU.getString("LOGIN"), "btn_glass_red", () -> {
			validator.validate();
			if (validator.isFormInvalid())
				return;

			// Save login information
			Preferences prefs = Gdx.app.getPreferences("login");
			Crypto crypto = GU.getCrypto();
			// Credentials are saved only if a crypto object exists and the box is ticked.
			// Otherwise any stored pair is erased and the flag is saved as false, even when the
			// box is ticked but there is no crypto.
			if (crypto != null && rememberMeCheck.isChecked()) {
				prefs.putString("nickName", crypto.encrypt(loginNameField.getText()));
				prefs.putString("password", crypto.encrypt(passwordField.getText()));
				prefs.putBoolean("rememberMe", true);
			} else {
				prefs.remove("nickName");
				prefs.remove("password");
				prefs.putBoolean("rememberMe", false);
			}
			// The preferences are written before the login call, whatever that call's result.
			prefs.flush();

			new LoginCallback(loginNameField.getText(), passwordField.getText(), this.rememberMeCheck.isChecked()).call();
		});
		VisTextButton registerButton = UI.createTextButton(GU.getString("REGISTER"), "btn_glass_cyan", new RegisterCallback());

		Table socialTable = new Table();
		// uniform() gives both social buttons the same size.
		socialTable.defaults().space(spacing).uniform();
		socialTable.add(UI.createImageTextButton("ic_facebook", "facebook", "btn_facebook", () -> GU.getApp().loginByFacebook(null))).height(64).growX();
		socialTable.add(UI.createImageTextButton("ic_google", "google", "btn_google", () -> GU.getApp().loginByGoogle(null))).height(64).growX();

		loginPanel.clearChildren();
		loginPanel.defaults().space(spacing);
		// Landscape gives four rows of two cells: the form on the left, and the labels, social
		// buttons and register button on the right. Portrait stacks seven rows in one column.
		if (GU.landscapeMode()) {
			loginPanel.add(loginNameField).growX();
			loginPanel.add(GU.getString("LOGIN_BY")).padLeft(8).row();
			loginPanel.add(passwordField).growX();
			loginPanel.add(socialTable).padLeft(8).growX().row();
			loginPanel.add(rememberMeRow).growX();
			loginPanel.add(GU.getString("DO_NOT_HAVE_ACCOUNT")).padLeft(8).row();
			loginPanel.add(loginButton).height(72).growX();
			loginPanel.add(registerButton).height(72).padLeft(8).growX().row();
		} else {
			loginPanel.add(loginNameField).growX().row();
			loginPanel.add(passwordField).growX().row();
			loginPanel.add(rememberMeRow).growX().row();
			loginPanel.add(loginButton).height(72).growX().row();
			loginPanel.add(registerButton).height(72).growX().row();
			loginPanel.add(new VisLabel(GU.getString("LOGIN_BY"))).row();
			loginPanel.add(socialTable).growX();
		}
		loginPanel.pack();
		// The panel's centre sits 24 units above the point given by GU.clientHH().
		loginPanel.setPosition(GU.clientHW(), GU.clientHH() + 24, Align.center);

		if (GU.getPlatform().equals("ios")) {
			// Both branches put the headline's right edge at the same place: centre minus 46 plus
			// half of width minus 92 equals centre plus half of width minus 184. On ios the
			// headline therefore reaches 92 units further left.
			headline.setSize(GU.clientWidth() - 92, 72);
			headline.setPosition(GU.clientHW() - 46, GU.clientHeight() - 50, Align.center);
		} else {
			headline.setSize(GU.clientWidth() - 184, 72);
			headline.setPosition(GU.clientHW(), GU.clientHeight() - 50, Align.center);
		}

		logo.setPosition(GU.clientHW(), 0, Align.bottom);
		footerBg.setPosition(GU.clientHW(), 0, Align.bottom);

		// These inherited buttons are removed on every layout, so they stay hidden on this screen.
		menuButton.remove();
		pmButton.remove();
		chatButton.remove();

		// The panel's right edge is 16 units from the screen edge, at the same height as the
		// headline's centre.
		localePanel.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 50, Align.right);
		buildNumberLabel.setPosition(16, 16, Align.bottomLeft);
	}

	@Override
	public void reload() {
		GU.getApp().openGate(false);
	}

	@Override
	public byte getChatChannel() {
		return 1;
	}

	@Override
	protected boolean isOfflinePlace() {
		return true;
	}

	/**
	 * Draws the icon at the left inside the field's background and starts the text after it. The
	 * style is copied, so other fields keep theirs.
	 */
	private static void setIcon(VisTextField field, Drawable icon) {
		VisTextField.VisTextFieldStyle style = new VisTextField.VisTextFieldStyle(field.getStyle());
		// The original background is kept in a local variable so the wrapper draws it directly
		// instead of calling itself.
		final Drawable background = style.background;
		// The BaseDrawable copy constructor takes over the original's padding and minimum sizes.
		style.background = new BaseDrawable(background) {
			@Override
			public void draw(Batch batch, float x, float y, float width, float height) {
				background.draw(batch, x, y, width, height);
				// The icon is centred vertically. For example, a field 64 high with a 24-high icon
				// puts it 20 above the field's bottom.
				icon.draw(batch, x + background.getLeftWidth(), y + (height - icon.getMinHeight()) / 2, icon.getMinWidth(), icon.getMinHeight());
			}
		};
		// Adding the icon width to the left padding makes the typed text begin after the icon.
		style.background.setLeftWidth(background.getLeftWidth() + icon.getMinWidth());
		field.setStyle(style);
	}
}
