// Stand-in for com.facebook.share.model.ShareLinkContent of the Facebook Android SDK (not to be had here).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	private final Uri contentUrl;
	private final String quote;

	private ShareLinkContent(final Builder builder) {
		this.contentUrl = builder.contentUrl;
		this.quote = builder.quote;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getQuote() {
		return quote;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String quote;

		public Builder setContentUrl(final Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(final String quote) {
			this.quote = quote;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
