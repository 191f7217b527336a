// Stand-in for com.facebook.share.model.SharePhoto of the Facebook Android SDK (not to be had here).
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
	private final Bitmap bitmap;

	private SharePhoto(final Builder builder) {
		this.bitmap = builder.bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public static final class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(final Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
