/*
 * Rotates each bitmap passed to it by one fixed angle. The disk cache key, equals and hashCode are
 * all derived from the class ID and that angle, so Glide reuses a cached result only for a
 * transformation with the same angle, and a different angle gets its own cache entry.
 */
package com.daltenia.PhotoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that turns the loaded bitmap by a number of degrees (clockwise for
 * positive values).
 */
public class RotateTransformation extends BitmapTransformation {

	private static final String ID = "com.daltenia.PhotoView.RotateTransformation";

	private final float rotateRotationAngle;

	public RotateTransformation(Context context, float rotateRotationAngle) {
		super();
		this.rotateRotationAngle = rotateRotationAngle;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		Matrix matrix = new Matrix();
		// postRotate turns about the origin, and createBitmap sizes the output to the rotated
		// bounds: at 90 degrees a 400x300 source comes out 300x400, with filtering because of the
		// last argument.
		matrix.postRotate(rotateRotationAngle);
		return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
		// The angle follows the ID as its four big-endian bytes.
		messageDigest.update(ByteBuffer.allocate(4).putFloat(rotateRotationAngle).array());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RotateTransformation
				&& ((RotateTransformation) o).rotateRotationAngle == rotateRotationAngle;
	}

	@Override
	public int hashCode() {
		return ID.hashCode() + Float.floatToIntBits(rotateRotationAngle);
	}
}
