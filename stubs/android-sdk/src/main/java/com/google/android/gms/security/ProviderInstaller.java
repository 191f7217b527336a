// Stand-in for com.google.android.gms.security.ProviderInstaller of Google Play services (not to be
// had here): the JVM's own security providers are used as they are.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
	public static void installIfNeeded(final Context context) {
	}
}
