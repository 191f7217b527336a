// Stand-in for com.facebook.share.model.ShareContent of the Facebook Android SDK (not to be had here).
package com.facebook.share.model;

public abstract class ShareContent {
}
