/*
 * Declares an image picker that returns the chosen image bytes through Callback, optionally
 * offering the camera.
 */
package com.tellelor.game;

public interface GalleryChooser {

	interface Callback {
		void call(byte[] imageData);
	}

	boolean canTakeFromCamera();

	/**
	 * 显示图库的界面
	 * 
	 * @param allowCamera
	 *            显示拍照的按钮
	 */
	void showChooserDialog(String title, boolean allowCamera, GalleryChooser.Callback callback);

}
