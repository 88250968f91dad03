package com.startapp.scan2dms2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The page view of the edit screen: a CustomShadowedImageView filling this frame, with a listener
 * called when the image is tapped.
 */
public class CustomImageViewTouch extends FrameLayout {
	public CustomShadowedImageView imageView;

	public CustomImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new CustomShadowedImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnMyClickListener(OnClickListener listener) {
		imageView.setOnClickListener(listener);
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Drops the bitmap shown before, so that it can be collected.
	 */
	public void clearMemory() {
		imageView.setImageBitmap(null);
	}

	/**
	 * Centres the desired image size inside the view, as AlbumItem.center does.
	 */
	public void center() {
		Matrix matrix = new Matrix();
		matrix.postTranslate((imageView.getWidth() - imageView.getDesiredImageWidth()) / 2,
				(imageView.getHeight() - imageView.getDesiredImageHeight()) / 2);
		imageView.setImageMatrix(matrix);
	}
}
