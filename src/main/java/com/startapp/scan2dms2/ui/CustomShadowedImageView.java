/*
 * Draws the view's bitmap into a box of desiredImageWidth by desiredImageHeight over a
 * border-coloured rectangle that casts a drop shadow. Each onDraw reloads the bitmap from the
 * current drawable and sizes the image rectangle by fitType. It then either maps both rectangles
 * through the image matrix or centres them in the view, and draws the shadowed rectangle before
 * the bitmap so the image sits on top. Most setters store a value and invalidate, so the change
 * shows on the next draw; setApplyTransform does not invalidate. When the size is not given
 * exactly, onMeasure asks for the desired box plus a border on each side.
 */
package com.startapp.scan2dms2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CustomShadowedImageView extends ImageView {

	private Bitmap image;
	private Paint paint;
	private Paint paintBorder;
	private BitmapShader shader;
	private int borderWidth = 4;
	private boolean applyTransform = false;
	/**
	 * Size in pixels of the box the image and its shadow are drawn into; onMeasure also uses it
	 * when the parent gives no exact size.
	 */
	int desiredImageWidth = 200, desiredImageHeight = 300;
	/**
	 * With 0 the image is stretched to the box less the border; any other value keeps the bitmap's
	 * aspect ratio and centres it inside the box.
	 */
	int fitType = 1;
	
	/**
	 * These rectangles are reused on every draw, so each constructor must create them before the
	 * first onDraw.
	 */
	RectF shadowRect, imageRect;
	Rect unscaledRect;
	
    public int getDesiredImageWidth() {
		return desiredImageWidth;
	}
	public int getDesiredImageHeight() {
		return desiredImageHeight;
	}
    public int getFitType(){
    	return this.fitType;
    }
    public void setFitType(int type){
    	fitType = type;
    	this.invalidate();
    }
	public void setDesiredImageWidth(int width) {
		this.desiredImageWidth = width;
    	this.invalidate();
	}
	public void setDesiredImageHeight(int height) {
		this.desiredImageHeight = height;
    	this.invalidate();
	}

	public CustomShadowedImageView(Context context) {
	        super(context);

		shadowRect = new RectF();
		imageRect = new RectF();
		unscaledRect = new Rect();

	        setup();
	 }

	 public CustomShadowedImageView(Context context, AttributeSet attrs) {
	        super(context, attrs);

		shadowRect = new RectF();
		imageRect = new RectF();
		unscaledRect = new Rect();

	        setup();
	 }

	 public CustomShadowedImageView(Context context, AttributeSet attrs,
	 int defStyle) {
	        super(context, attrs, defStyle);

		shadowRect = new RectF();
		imageRect = new RectF();
		unscaledRect = new Rect();

	        setup();
	 }
	 
	 public void setApplyTransform(boolean val){
	 	this.applyTransform = val;
	 }

	 @SuppressLint("NewApi")
	 private void setup() {

	        paint = new Paint();
	        paint.setAntiAlias(true);

	        paintBorder = new Paint();
	        setBorderColor(Color.WHITE);
	        paintBorder.setAntiAlias(true);
	        // Shadow layers on shapes are not drawn by hardware acceleration on many API levels,
	        // so from Jelly Bean on the whole view is drawn in a software layer.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            setLayerType(View.LAYER_TYPE_SOFTWARE, paintBorder);
	        }
	        // Blur radius 4 and a 2-pixel downward offset give a black shadow under whatever
	        // border colour is set.
	        paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);

	}

	 public void setBorderWidth(int borderWidth) {
	        this.borderWidth = borderWidth;
	        this.invalidate();
	 }

	 public void setBorderColor(int borderColor) {
	        if (paintBorder != null) paintBorder.setColor(borderColor);
	        this.invalidate();
	 }

	 private void loadBitmap() {
	 	// Assumes any drawable set on the view is a BitmapDrawable; any other kind makes this cast
	 	// throw ClassCastException.
	 	BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

	 	// With no drawable, there is no image to draw.
	 	if (bitmapDrawable != null)
	            image = bitmapDrawable.getBitmap();
	 	else
	            image = null;
	 }
	 
	 @Override
	 @SuppressLint({ "DrawAllocation", "NewApi" })
	 public void onDraw(Canvas canvas) {

	 	// Reloaded on every draw, so a new image set on the view is picked up without any other
	 	// call.
	 	loadBitmap();

	 	if (image != null) {
	 		
	 		// The source rectangle is the whole bitmap, so drawBitmap scales all of it into
	 		// imageRect.
	 		unscaledRect.left = 0;
	 		unscaledRect.top = 0;
	 		unscaledRect.right = image.getWidth();
	 		unscaledRect.bottom = image.getHeight();
	 		
	 		shadowRect.left = 0;
	 		shadowRect.top = 0;
	 		// The shadowed rectangle covers the box up to its last pixel, e.g. 0..199 by 0..299
	 		// for the default 200 by 300.
	 		shadowRect.right = desiredImageWidth - 1;
	 		shadowRect.bottom = desiredImageHeight - 1;
	 		
	 		imageRect.left = 0;
	 		imageRect.top = 0;
	 		if (fitType == 0){
	 			imageRect.right = desiredImageWidth - borderWidth;
	 			imageRect.bottom = desiredImageHeight - borderWidth;
	 		} else {
	 			
		        float ow = image.getWidth(), oh = image.getHeight(), dw = desiredImageWidth, dh = desiredImageHeight;  
		        float w = dw, h = dh;
		        
		        // fit to the desired width, then shrink to the desired height if needed
		        w = dw;
		        // Example: a 400x300 bitmap in a 200x300 box gives h = 300 * 0.5 = 150, which
		        // fits, so w = 200 and h = 150; a 100x300 bitmap gives h = 600, so w shrinks to
		        // 200 * 300/600 = 100 and h becomes 300.
		        h = oh * (dw / ow);
		        
		        if (h > dh){
		        	
		        	w = w * (dh / h);
		        	h = dh;
		        }

		        // Centres the scaled image in the box: the 400x300 case gets left 0 and top 75,
		        // and the 100x300 case gets left 50 and top 0.
		        imageRect.left = (dw - w)/2;
		        imageRect.top = (dh - h)/2;
		        imageRect.right = imageRect.left + w;
		        imageRect.bottom = imageRect.top + h;
		        
	 		}
	 		
	 		// apply transform if necessary
	 		if (applyTransform){
	 			// Maps both rectangles through the ImageView matrix instead of centring them, so
	 			// placement follows whatever matrix the view holds.
	 			Matrix transform = this.getImageMatrix();
	 			transform.mapRect(shadowRect);
	 			transform.mapRect(imageRect);
	 		}
	 		else{
	 			// Centres the box in the view: in a 260-pixel-wide view dx is 60, so both
	 			// rectangles shift right by 30. Integer halving drops half a pixel when dx is odd.
	 			int dx = this.getWidth() - desiredImageWidth;
	 			int dy = this.getHeight() - desiredImageHeight;
	 			
	 			imageRect.left += dx / 2;
	 			imageRect.top += dy / 2;
	 			imageRect.right += dx / 2;
	 			imageRect.bottom += dy / 2;
	 			
	 			shadowRect.left += dx / 2;
	 			shadowRect.top += dy / 2;
	 			shadowRect.right += dx / 2;
	 			shadowRect.bottom += dy / 2;
	 		}
	 		
	        paint.setShader(shader);

	        // The rectangle is drawn first so the bitmap covers it, and only its shadow and any
	        // uncovered border show.
	        canvas.drawRect(shadowRect, paintBorder);
	        canvas.drawBitmap(image, unscaledRect, imageRect, paint);
	 	}
	 }


	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // Width
	        int width = measureWidth(widthMeasureSpec);
	        // Height
	        int height = measureHeight(heightMeasureSpec, widthMeasureSpec);
	        setMeasuredDimension(width, height);
	 }

	 /**
	  * Exact specs are used as given; AT_MOST and UNSPECIFIED both fall back to the desired size,
	  * without clamping to the AT_MOST limit.
	  */
	 private int measureWidth(int measureSpec) {
	        int result = 0;
	        int specMode = MeasureSpec.getMode(measureSpec);
	        int specSize = MeasureSpec.getSize(measureSpec);

	        if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	            result = specSize;
	        } else {
	            // Without an exact size, takes the desired image width plus both borders.
	            result = desiredImageWidth + (borderWidth * 2);
	        }
	        return result;
	 }

	 private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
	        int result = 0;
	        int specMode = MeasureSpec.getMode(measureSpecHeight);
	        int specSize = MeasureSpec.getSize(measureSpecHeight);

	        if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	            result = specSize;
	        } else {
	            result = desiredImageHeight + (borderWidth * 2);  
	        }

	        // Adds 2 pixels in every mode, EXACTLY included; with the defaults an unconstrained
	        // height is 300 + 2 * 4 + 2 = 310.
	        return result + 2;

	 }
}
