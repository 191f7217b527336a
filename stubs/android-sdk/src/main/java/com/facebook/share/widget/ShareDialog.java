// Stand-in for com.facebook.share.widget.ShareDialog of the Facebook Android SDK (not to be had
// here): instead of opening Facebook's share screen it keeps the content shown last, for a test
// to read.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public static ShareContent lastShown;

	public ShareDialog(final Activity activity) {
	}

	public void show(final ShareContent content) {
		lastShown = content;
	}
}
