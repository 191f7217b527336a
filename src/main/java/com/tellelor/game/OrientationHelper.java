/*
 * Lets callers request a screen orientation as one of these constants.
 */
package com.tellelor.game;

public interface OrientationHelper {
    int ORIENTATION_UNSPECIFIED = 0;
    int ORIENTATION_PORTRAIT = 1;
    int ORIENTATION_LANDSCAPE = 2;

    void setOrientation(int orientation);
}
