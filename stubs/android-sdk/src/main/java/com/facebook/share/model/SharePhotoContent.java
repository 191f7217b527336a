// Stand-in for com.facebook.share.model.SharePhotoContent of the Facebook Android SDK (not to be had here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(final Builder builder) {
		this.photos = new ArrayList<>(builder.photos);
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<>();

		public Builder addPhoto(final SharePhoto photo) {
			// Null photos are kept here, while the Facebook SDK's addPhoto skips them.
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
