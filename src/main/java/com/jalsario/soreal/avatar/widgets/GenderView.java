package com.jalsario.soreal.avatar.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One answer of the profile questions (gender, whose photos): a card that is outlined while
 * chosen.
 */
public class GenderView extends GradientStrokeView {
	public GenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
