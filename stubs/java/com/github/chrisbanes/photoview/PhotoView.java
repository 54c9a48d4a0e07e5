// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): an image view that fits its
// picture into the view; the zoom gestures of the library are not rebuilt.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		attacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getAttacher() {
		return attacher;
	}
}
