// Stand-in for com.google.android.gms.tasks.OnFailureListener of Google Play services (not to be had here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
