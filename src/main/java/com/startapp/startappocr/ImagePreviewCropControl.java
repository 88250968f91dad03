/*
 * Shows a four-corner crop frame over an image preview, lets the user drag each corner, and writes
 * the chosen region back to the image file. setLimits turns relative edge positions inside the
 * image's on-screen bounds into the corner points and builds a magnifier shader; crop turns the
 * corners back into fractions of those bounds for ImageLibrary. Touches go through a
 * GestureDetector: a press picks a corner by screen quadrant, drags move that PointF in place, and
 * every event restarts a 1.5 s timer whose expiry shrinks and hides the magnifier. onDraw reads
 * this shared state to paint everything.
 */
package com.startapp.startappocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.startapp.startappocr.utils.camera.ImageLibrary;

import java.util.Timer;
import java.util.TimerTask;

public class ImagePreviewCropControl extends View {

	boolean isActive						= true;
	int width								= 0;
	int height								= 0;
	boolean firstRun						= true;
	/**
	 * Arrow unit in pixels: each corner arrow starts 10 px off the corner and runs 50 px across
	 * and 80 px down or up.
	 */
	int pointerScale						= 10;
	/**
	 * Set by the timer thread once a touch has been idle for the timeout; while true, onScroll
	 * ignores drags and onDraw shrinks the magnifier.
	 */
	public boolean isAnimation				= false;
	Path path;
	PointF pTL;										//top left point
	PointF pTR;										//top right point
	PointF pBL;										//bottom left point
	PointF pBR;										//bottom right point
	Paint paintPath							= null;
	Paint paintBmp							= null;
	Paint paintLine							= null;
	Paint paintArrow						= null;
	float[] limits;									//src crop limits (relative)
	Rect bounds;									//dest crop limits (absolute)
	int w;
	int wp2;
	int h;
	int hp2;
	/**
	 * Magnification of the circle view; 3 shows each image pixel three times larger.
	 */
	float factor							= 3;
	/**
	 * Magnifier radius in pixels, lowered during the shrink animation and put back to 100 when it
	 * ends.
	 */
	int radius								= 100;
	Bitmap icon								= null;
	BitmapShader shader;
	Paint shaderPaint;
	Rect rect								= null;
	public boolean isDown					= false;//touch state
	/**
	 * Refers to the same object as one of pTL, pTR, pBL or pBR, so offsetting it moves that corner
	 * directly.
	 */
	public PointF pointTo;							//corner being moved
	int circleX;
	int circleY;
	GestureDetector gestureDetector;
	Context context;
	Matrix matrix;
	/**
	 * Top-left of the bounds, taken as the image's origin when positioning the magnifier shader.
	 */
	PointF pLeftTop;
	long startTime;
	Timer longTimer;
	
    public ImagePreviewCropControl(Context context){
        super(context);
        initView(context);
    }

    public ImagePreviewCropControl(Context context, AttributeSet attrs){
        super(context,attrs);
        initView(context);
    }

    public ImagePreviewCropControl(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    /*-------------------------------------------------------------------*
     * public methods
     *-------------------------------------------------------------------*/
    
    public void setActiveState(boolean state) {
    	isActive = state;
    }
    
    /**
     * limits holds eight fractions: 0 and 1 are the left edge's x at the top and bottom, 2 and 3
     * the right edge's, 4 and 5 the top edge's y at the left and right, 6 and 7 the bottom edge's;
     * each is scaled into bounds, and corners come from intersecting those lines.
     */
    public void setLimits(float[] limits, Rect bounds, Bitmap bmp) {
    	
    	width				= this.getWidth();
    	height				= this.getHeight();
    	this.limits			= limits;
    	this.bounds			= bounds;
    	
    	float x1p1 = bounds.left + limits[0]*bounds.width();
    	float x1p2 = bounds.left + limits[1]*bounds.width();
    	float x2p1 = bounds.left + limits[2]*bounds.width();
    	float x2p2 = bounds.left + limits[3]*bounds.width();
    	float y1p1 = bounds.top + limits[4]*bounds.height();
    	float y1p2 = bounds.top + limits[5]*bounds.height();
    	float y2p1 = bounds.top + limits[6]*bounds.height();
    	float y2p2 = bounds.top + limits[7]*bounds.height();
    	
    	// Slope of each line: x change per pixel of height for the side edges, y change per pixel
    	// of width for the top and bottom; with x1p1 = 140, x1p2 = 180 and a height of 800, dx1 is
    	// 0.05.
    	float dx1 = (x1p2-x1p1)/bounds.height();
    	float dx2 = (x2p2-x2p1)/bounds.height();
    	float dy1 = (y1p2-y1p1)/bounds.width();
    	float dy2 = (y2p2-y2p1)/bounds.width();
    	
    	// getPoint takes each line where it crosses the view's axes, so the lines are carried from
    	// the bounds' edges to x = 0 and y = 0.
    	pTL = ImageLibrary.getPoint(x1p1 - dx1*bounds.top, dx1, y1p1 - dy1*bounds.left, dy1);
    	pTR = ImageLibrary.getPoint(x2p1 - dx2*bounds.top, dx2, y1p1 - dy1*bounds.left, dy1);
    	pBL = ImageLibrary.getPoint(x1p1 - dx1*bounds.top, dx1, y2p1 - dy2*bounds.left, dy2);
    	pBR = ImageLibrary.getPoint(x2p1 - dx2*bounds.top, dx2, y2p1 - dy2*bounds.left, dy2);
    	
    	pLeftTop = new PointF(bounds.left, bounds.top);
    	
    	// CLAMP repeats edge pixels, so magnifying near the image border shows no tiled copy.
    	shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix = new Matrix();
        shaderPaint = new Paint();
        shaderPaint.setShader(shader);
        
    	invalidate();
    }
    
    /**
     * Needs setLimits to have run first, since bounds stays null until then; each corner becomes a
     * fraction of the bounds, e.g. x = 140 with left 100 and width 400 gives 0.1.
     */
    public void crop(String textImgFullName) {
    	
    	ImageLibrary.loadImage(textImgFullName);
    	
    	ImageLibrary.crop(
				(pTL.x-bounds.left)/bounds.width(), (pTL.y-bounds.top)/bounds.height(), 
				(pTR.x-bounds.left)/bounds.width(), (pTR.y-bounds.top)/bounds.height(),
				(pBL.x-bounds.left)/bounds.width(), (pBL.y-bounds.top)/bounds.height(),
				(pBR.x-bounds.left)/bounds.width(), (pBR.y-bounds.top)/bounds.height());
    	
    	ImageLibrary.saveImage(textImgFullName);
    }
    
    /**
     * Cancels any pending timer and starts a new one, so repeated calls keep pushing the shrink
     * animation back; only the newest timer may start it.
     */
    synchronized void setupLongTimeout(long time) {
		if (longTimer!=null) {
			longTimer.cancel();
			longTimer = null;
		}
		if (longTimer==null) {
			// The final copy lets the task check whether it is still the current timer.
			final Timer timer = longTimer = new Timer();
			longTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Holds the control's lock as setupLongTimeout does, and stands down if a newer
					// timer replaced this one meanwhile.
					synchronized (ImagePreviewCropControl.this) {
						timer.cancel();
						if (longTimer != timer)
							return;
						longTimer = null;
						
						isAnimation = true;
						startTime = System.currentTimeMillis();
						// postInvalidate is used because this runs on the Timer thread, not the UI
						// thread.
						postInvalidate();
					}
				}
			}, time);
		}
	}
    
    public void initView(Context context) {
    	
        this.context		= context;
        path			= new Path();
        // With EVEN_ODD, the view rectangle plus the frame fills only the area outside the frame,
        // tinting everything that will be cropped away.
        path.setFillType(Path.FillType.EVEN_ODD);
        paintPath				= new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPath.setStyle(Paint.Style.FILL_AND_STROKE);
        paintPath.setColor(Color.argb(0x80, 0x29, 0x58, 0xa8));
        paintArrow				= new Paint(Paint.ANTI_ALIAS_FLAG);
        paintArrow.setColor(Color.rgb(255, 255, 255));
        paintArrow.setStyle(Paint.Style.STROKE);
        paintArrow.setStrokeWidth(6);
        paintArrow.setStrokeCap(Paint.Cap.ROUND);
        paintLine				= new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.rgb(255, 255, 255));
        paintLine.setStyle(Paint.Style.STROKE);
        // Dashes 10 px long with 20 px gaps.
        paintLine.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
        paintBmp				= new Paint();
        paintBmp.setAntiAlias(true);
        paintBmp.setFilterBitmap(true);
        paintBmp.setDither(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	width			= this.getWidth();
    	height			= this.getHeight();
    	
    	// On the first draw after bounds exist, any touch or animation state is cleared.
    	if (firstRun && bounds!=null) {
    		isAnimation = false;
    		isDown = false;
    		firstRun = false;
    	}
    	
    	// Until setLimits runs, the corners sit at fifths of the view; on 500 by 1000 they are
    	// (100,400), (200,200), (300,800) and (400,600).
    	if (pTL==null) pTL = new PointF(width*1/5, height*2/5);
    	if (pTR==null) pTR = new PointF(width*2/5, height*1/5);
    	if (pBL==null) pBL = new PointF(width*3/5, height*4/5);
    	if (pBR==null) pBR = new PointF(width*4/5, height*3/5);
    	
    	path.rewind();
    	path.moveTo(0, 0);
    	path.lineTo(0, height-1);
    	path.lineTo(width-1, height-1);
    	path.lineTo(width-1, 0);
		path.close();
		
		path.moveTo(pTL.x, pTL.y);
		path.lineTo(pTR.x, pTR.y);
		path.lineTo(pBR.x, pBR.y);
		path.lineTo(pBL.x, pBL.y);
		path.close();
		
		canvas.drawPath(path, paintPath);
		
		path.rewind();
		path.moveTo(pTL.x, pTL.y);
		path.lineTo(pTR.x, pTR.y);
		path.lineTo(pBR.x, pBR.y);
		path.lineTo(pBL.x, pBL.y);
		path.close();
		
		canvas.drawPath(path, paintLine);
		
		// Without bounds there is no shader or image origin, so only the tint and dashed frame are
		// drawn.
		if (bounds!=null) {
			
			if (isActive) {
				
				path.rewind();
				path.moveTo(pTL.x-pointerScale, pTL.y-pointerScale);
				path.rLineTo(-pointerScale*5, -pointerScale*8);
				canvas.drawPath(path, paintArrow);
				
				path.rewind();
				path.moveTo(pTR.x+pointerScale, pTR.y-pointerScale);
				path.rLineTo(pointerScale*5, -pointerScale*8);
				canvas.drawPath(path, paintArrow);
				
				path.rewind();
				path.moveTo(pBL.x-pointerScale, pBL.y+pointerScale);
				path.rLineTo(-pointerScale*5, pointerScale*8);
				canvas.drawPath(path, paintArrow);
				
				path.rewind();
				path.moveTo(pBR.x+pointerScale, pBR.y+pointerScale);
				path.rLineTo(pointerScale*5, pointerScale*8);
				canvas.drawPath(path, paintArrow);
			}
			
			// The radius falls from 100 to 0 over 300 ms, e.g. 150 ms in gives 150/3 = 50,
			// redrawing every 15 ms until the time runs out.
			if (isAnimation) {
				
				//shrink the magnifier over 300 ms, then hide it
				long time = System.currentTimeMillis()-startTime;
				long step = 300-time;
				if (step>0) {
					radius = (int) (step/3);
					postInvalidateDelayed(15);
				} else {
					isDown = false;
					isAnimation = false;
					radius = 100;
				}
			}
			
			if (isDown && !this.isInEditMode()) {
				
				//magnified view of the image around the moved corner
				matrix.reset();
				// The image point at the corner's offset from the bounds' top-left is moved to
				// circle/factor and then scaled by factor, so it lands at the circle's center.
				matrix.preTranslate(-(pointTo.x-pLeftTop.x)+circleX/factor, -(pointTo.y-pLeftTop.y)+circleY/factor);
	            matrix.postScale(factor, factor);
	            shader.setLocalMatrix(matrix);
	            
				canvas.drawCircle(circleX, circleY, radius, shaderPaint);
				
				//sight
				canvas.drawLine(circleX-radius, circleY, circleX+radius, circleY, paintLine);
				canvas.drawLine(circleX, circleY-radius, circleX, circleY+radius, paintLine);
				canvas.drawCircle(circleX, circleY, radius, paintLine);
			}
		}
		
		super.onDraw(canvas);
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		
		if (isActive) {
			// Created on first touch, since the View's context is needed.
			if (gestureDetector==null) gestureDetector = new GestureDetector(this.getContext(), new MyGestureListener());
			
			// getAction is read unmasked, so multi-touch actions take the default branch and go
			// straight to the detector.
			switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				isDown = false;
				pointTo = null;
				invalidate();
				break;
			default:
				gestureDetector.onTouchEvent(ev);
				return true;
			}
			
			gestureDetector.onTouchEvent(ev);
		}
		
		// Returning true even when inactive keeps this view receiving the rest of each gesture.
		return true;
	}
    
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener { //Event Listener

	    @Override
	    public boolean onDown(MotionEvent e) {
	    	
	    	// The corner is picked by the touch's quadrant of the view, not by distance to the
	    	// corners.
	    	if (e.getX()<width/2) {
	    		if (e.getY()<height/2) {
	    			
	    			pointTo = pTL;
	    			circleX = width-1-radius;
				    circleY = height-1-radius;
	    		} else {
	    			
	    			pointTo = pBL;
	    			circleX = width-1-radius;
				    circleY = radius;
	    		}
	    	} else {
	    		if (e.getY()<height/2) {
	    			
	    			pointTo = pTR;
	    			circleX = radius;
				    circleY = height-1-radius;
	    		} else {
	    			
	    			pointTo = pBR;
	    			circleX = radius;
				    circleY = radius;
	    		}
	    	}
	    	
	    	// Whatever was picked above, the magnifier ends up centered in the view.
	    	circleX = width/2;
		    circleY = height/2;
		    
		    isDown = true;
		    invalidate();
	    	
	    	// Each press restarts the 1.5 s idle timeout.
	    	setupLongTimeout(1500);
	    	
	        return true;
	    }
	    
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

	    	// Once the shrink animation starts, dragging stops until a new press.
	    	if (isDown && !isAnimation) {
	    		
	    		// e1 is the press that began the gesture, so crossing the midline while dragging
	    		// keeps the same corner.
	    		if (e1.getX()<width/2) {
		    		if (e1.getY()<height/2) {
		    			
		    			pointTo = pTL;
		    			circleX = width-1-radius;
					    circleY = height-1-radius;
		    		} else {
		    			
		    			pointTo = pBL;
		    			circleX = width-1-radius;
					    circleY = radius;
		    		}
		    	} else {
		    		if (e1.getY()<height/2) {
		    			
		    			pointTo = pTR;
		    			circleX = radius;
					    circleY = height-1-radius;
		    		} else {
		    			
		    			pointTo = pBR;
		    			circleX = radius;
					    circleY = radius;
		    		}
		    	}
		    	
		    	circleX = width/2;
			    circleY = height/2;
		    	
	    		// distanceX is the previous x minus the current one, so a finger moving from 200
	    		// to 210 gives -10 and the corner moves +10.
	    		pointTo.offset(-distanceX, -distanceY);
	    		isDown = true;
		    	invalidate();
		    	
		    	setupLongTimeout(1500);
	    	}
	    	
	        return true;
	    }
	}
}
