// Stand-in for PhotoView's PhotoViewAttacher (not served): refits the picture after it changed.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
	private final ImageView imageView;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
	}

	/** Fits the current picture into the view again. */
	public void update() {
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.requestLayout();
	}
}
