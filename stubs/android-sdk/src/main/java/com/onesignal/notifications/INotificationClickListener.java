// Stand-in for com.onesignal.notifications.INotificationClickListener of the OneSignal SDK (not to be had here).
package com.onesignal.notifications;

public interface INotificationClickListener {
	void onClick(INotificationClickEvent event);
}
