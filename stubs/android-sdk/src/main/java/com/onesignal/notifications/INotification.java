// Stand-in for com.onesignal.notifications.INotification of the OneSignal SDK (not to be had here).
package com.onesignal.notifications;

import org.json.JSONObject;

public interface INotification {
	JSONObject getAdditionalData();
}
