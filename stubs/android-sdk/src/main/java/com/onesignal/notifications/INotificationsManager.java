// Stand-in for com.onesignal.notifications.INotificationsManager of the OneSignal SDK (not to be had here).
package com.onesignal.notifications;

public interface INotificationsManager {
	void addClickListener(INotificationClickListener listener);
}
