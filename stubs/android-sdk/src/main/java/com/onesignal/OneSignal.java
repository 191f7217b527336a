// Stand-in for com.onesignal.OneSignal of the OneSignal SDK (not to be had here): it keeps the
// click listeners, so that clickNotification can deliver a notification click as OneSignal would,
// and login/logout keep the external id in externalId.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.INotificationsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class OneSignal {
	/** The external id of the user logged in, null after logout. */
	public static String externalId;

	private static final List<INotificationClickListener> clickListeners = new CopyOnWriteArrayList<>();
	private static final INotificationsManager notifications = clickListeners::add;

	private OneSignal() {
	}

	/**
	 * Nothing is set up here, unlike OneSignal, which starts its SDK for the app id.
	 */
	public static void initWithContext(final Context context, final String appId) {
	}

	public static INotificationsManager getNotifications() {
		return notifications;
	}

	public static void login(final String externalId) {
		OneSignal.externalId = externalId;
	}

	public static void logout() {
		externalId = null;
	}

	/**
	 * Delivers a click on a notification with the given additional data to every click listener,
	 * on the main thread, as OneSignal does when the user opens a notification.
	 */
	public static void clickNotification(final JSONObject additionalData) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (final INotificationClickListener listener : clickListeners) {
				listener.onClick(() -> () -> additionalData);
			}
		});
	}
}
