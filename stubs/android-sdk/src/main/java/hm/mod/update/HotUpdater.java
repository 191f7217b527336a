// Stand-in for hm.mod.update.HotUpdater, a hot-update library of unknown origin (not to be had
// here): it updates nothing.
package hm.mod.update;

import android.app.Activity;

public class HotUpdater {
	public static void process(final Activity activity) {
	}
}
