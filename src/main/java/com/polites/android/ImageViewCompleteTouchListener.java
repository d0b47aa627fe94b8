/*
 * Callback through which an image view reports finished touches with image position, size, scale
 * and translation, double clicks and scroll offsets, and reads gallery positions and sets focus.
 */
package com.polites.android;

public interface ImageViewCompleteTouchListener {

	void onCompleteTouch(int position, float imageX, float imageY,
						 float imageWidth, float imageHeight, float imageScale,
						 float imageTranslateX, float imageTranslateY);

	void onDoubleClick();

	void onCompleteScroll(int offset);

	int getMaxPosition();

	int getCurrentPosition();

	void setGalleryFocus(int value);
}
