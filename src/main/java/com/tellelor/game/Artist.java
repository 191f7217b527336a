/*
 * Routes every static UI-building call to one IArtist implementation held in a static field, so
 * game code can build dialogs, place screens, blockers, countdowns and match results without
 * referring to that implementation. Each static method passes its arguments through unchanged and
 * returns the implementation's result, and the checked Exceptions of the place-building methods
 * propagate to the caller. setInstance must run before any other method here, since every
 * forwarder dereferences the field and throws NullPointerException while it is null. The field is
 * a single shared slot, so installing a new implementation switches all later calls at once.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;

import java.util.List;

public class Artist {
	/**
	 * Contract for the object that actually builds and lays out the UI; the forwarders below add
	 * no behaviour of their own, so everything these calls do, including which exceptions they
	 * throw, comes from the installed implementation.
	 */
	public interface IArtist {

		void processAppDialog(AppDialog dialog, boolean suitable, boolean useBigActor);

		Button addAppDialogButton(AppDialog dialog, String imageName, int buttonWidth, int buttonHeight,
				Callback callback);

		Image createExclusiveDialogBgImage(ExclusiveDialog dialog);

		void destroyExclusiveDialogBgImage(ExclusiveDialog dialog);

		Button createExclusiveDialogExitButton(ExclusiveDialog dialog);

		void layoutExclusiveDialog(ExclusiveDialog dialog);

		void finishLayoutExclusiveDialog(ExclusiveDialog dialog);

		void layoutNakedDialog(NakedDialog dialog);

		void finishLayoutNakedDialog(NakedDialog dialog);

		Image createPlaceBgImage(Place place);

		void destroyPlaceBgImage(Place place);

		IChatBox createPlaceChatBox(Place place, byte chatBoxType) throws Exception;

		void createPlaceUI(Place place) throws Exception;

		void layoutPlace(Place place) throws Exception;

		void finishLayoutPlace(Place place);

		Actor createBlocker();

		Actor createProgressBlocker();

		void addDialogMessage(Table messageTable, String messageText, String messageColor);

		/**
		 * 显示房间的菜单
		 */
		void showPlaceMenu(Place place);

		void hideMatchCountdown(AbstractGameTable table);

		void showMatchCountdown(AbstractGameTable table, long countdownTime, String addonText,
				String addonTextGotoTable);

		void updateTablePlayerCount(AbstractGameTable table, int playerCount);

		void prepareReplaying(AbstractGameTable table);

		void fillPlayerProfileContextButton(Place place, Table container, long playerId, String playerNickName);

		void createPlaceHandlers(Place place);

		void destroyPlaceHandlers(Place place);

		AppDialog showMatchResult(AbstractGameTable table, InboundMessage result, List<SlotResult> slotResults,
				String gamePluginClassName, long tableId);

		String getStateButtonStyle(String buttonId, byte direction, String viewId);
		
		String getActionButtonStyle();

	}

	/**
	 * Null until setInstance runs; each later setInstance call replaces it for every caller, since
	 * there is only this one static slot.
	 */
	private static IArtist instance;

	public static void processAppDialog(AppDialog dialog, boolean suitable, boolean useBigActor) {
		instance.processAppDialog(dialog, suitable, useBigActor);
	}

	public static Button addAppDialogButton(AppDialog dialog, String imageName, int buttonWidth, int buttonHeight,
			Callback callback) {
		return instance.addAppDialogButton(dialog, imageName, buttonWidth, buttonHeight, callback);
	}

	public static Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogBgImage(dialog);
	}

	public static void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
		instance.destroyExclusiveDialogBgImage(dialog);
	}

	public static Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogExitButton(dialog);
	}

	public static void layoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.layoutExclusiveDialog(dialog);
	}

	public static void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.finishLayoutExclusiveDialog(dialog);
	}

	public static void layoutNakedDialog(NakedDialog dialog) {
		instance.layoutNakedDialog(dialog);
	}

	public static void finishLayoutNakedDialog(NakedDialog dialog) {
		instance.finishLayoutNakedDialog(dialog);
	}

	public static Image createPlaceBgImage(Place place) {
		return instance.createPlaceBgImage(place);
	}

	public static void destroyPlaceBgImage(Place place) {
		instance.destroyPlaceBgImage(place);
	}

	/**
	 * Nothing is caught here, so any Exception raised while the implementation builds the chat box
	 * reaches the caller unchanged.
	 */
	public static IChatBox createPlaceChatBox(Place place, byte chatBoxType) throws Exception {
		return instance.createPlaceChatBox(place, chatBoxType);
	}

	/**
	 * The parameter is named game but is the Place handed straight to the implementation;
	 * createPlaceUI, layoutPlace and finishLayoutPlace all take it this way.
	 */
	public static void createPlaceUI(Place game) throws Exception {
		instance.createPlaceUI(game);
	}

	public static void layoutPlace(Place game) throws Exception {
		instance.layoutPlace(game);
	}

	public static void finishLayoutPlace(Place game) {
		instance.finishLayoutPlace(game);
	}

	public static Actor createBlocker() {
		return instance.createBlocker();
	}

	public static Actor createProgressBlocker() {
		return instance.createProgressBlocker();
	}

	public static void addDialogMessage(Table messageTable, String messageText, String messageColor) {
		instance.addDialogMessage(messageTable, messageText, messageColor);
	}

	public static void showPlaceMenu(Place place) {
		instance.showPlaceMenu(place);
	}

	public static void hideMatchCountdown(AbstractGameTable table) {
		instance.hideMatchCountdown(table);
	}

	public static void showMatchCountdown(AbstractGameTable table, long countdownTime, String addonText,
			String addonTextGotoTable) {
		instance.showMatchCountdown(table, countdownTime, addonText, addonTextGotoTable);
	}

	public static void updateTablePlayerCount(AbstractGameTable table, int playerCount) {
		instance.updateTablePlayerCount(table, playerCount);
	}

	public static void prepareReplaying(AbstractGameTable table) {
		instance.prepareReplaying(table);
	}

	public static void fillPlayerProfileContextButton(Place place, Table container, long playerId,
			String playerNickName) {
		instance.fillPlayerProfileContextButton(place, container, playerId, playerNickName);
	}

	public static void createPlaceHandlers(Place place) {
		instance.createPlaceHandlers(place);
	}

	public static void destroyPlaceHandlers(Place place) {
		instance.destroyPlaceHandlers(place);
	}

	/**
	 * Returns the AppDialog the implementation creates, so the caller can keep a handle on the
	 * shown result dialog.
	 */
	public static AppDialog showMatchResult(AbstractGameTable table, InboundMessage result, List<SlotResult> slotResults,
			String gamePluginClassName, long tableId) {
		return instance.showMatchResult(table, result, slotResults, gamePluginClassName, tableId);
	}

	public static String getStateButtonStyle(String buttonId, byte direction, String viewId) {
		return instance.getStateButtonStyle(buttonId, direction, viewId);
	}

	public static String getActionButtonStyle() {
		return instance.getActionButtonStyle();
	}

	/**
	 * Must be called before any other Artist method; passing null puts the class back into the
	 * state where every forwarded call throws NullPointerException.
	 */
	public static void setInstance(IArtist instance) {
		Artist.instance = instance;
	}

}
