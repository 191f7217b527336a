// Stand-in for com.onesignal.notifications.INotificationClickEvent of the OneSignal SDK (not to be had here).
package com.onesignal.notifications;

public interface INotificationClickEvent {
	INotification getNotification();
}
