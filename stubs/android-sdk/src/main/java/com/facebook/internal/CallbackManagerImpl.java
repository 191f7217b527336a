// Stand-in for com.facebook.internal.CallbackManagerImpl of the Facebook Android SDK (not to be
// had here). The stand-in LoginManager answers its callback itself, so no activity result is
// waited for here.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {
	@Override
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	public enum RequestCodeOffset {
		Login(0);

		private final int offset;

		RequestCodeOffset(final int offset) {
			this.offset = offset;
		}

		/** The SDK's default request code base is 0xface. */
		public int toRequestCode() {
			// Fixed here; SDK initialization can change it.
			return 0xface + offset;
		}
	}
}
