package com.daltenia.PhotoView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of one page in the image viewer. The viewer sets its layout, scale type, tag and
 * rotation like those of a plain ImageView.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
