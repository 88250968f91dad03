/*
 * Draws a crop overlay: a translucent fill over the whole view except a quadrilateral, and a
 * dashed outline of that quadrilateral. The four corner points return to positions about 100
 * pixels in from the edges on the first draw after each layout change. setLimits moves them using
 * eight fractional limits. The size used by setLimits is captured in onDraw, so limits set before
 * the first draw are ignored.
 */
package com.startapp.startappocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.startapp.startappocr.utils.camera.ImageLibrary;

public class CropPreview extends View {

	//Drawing tools for the crop area painter
	Paint paintPath = null;
	Paint paintBmp = null;
	Paint paintLine = null;
	Paint paintArrow = null;
	
	Context context;
	
	//Object to store image limits
	public static float limits[] = new float[8];

	//Points used for crop control
	public PointF pTL;
	public PointF pTR;
	public PointF pBL;
	public PointF pBR;

	//Path used to draw the crop area
	Path path;
	
	//Bounds
	int height=0;
	int width=0;
	
	//Reset boolean
	boolean resetDimensions = true;
	
	//Default constructor
	public CropPreview(Context context) {
		super(context);
		initView(context);
	}

	//Call this constructor to inflate this view from XML
	public CropPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	//Other constructor
	public CropPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	//This function is updating the limits used in the calculations of this class
	public void setLimits(float limits[]){
		// Width and height stay 0 until onDraw has run once.
		if(height==0 || width==0)
			return;
		
		// The inputs are mapped with the axes swapped: new x fractions are 1 minus inputs 6, 7, 4
		// and 5, and new y fractions are inputs 1, 0, 3 and 2. For example, input 6 equal to 0.2
		// on a 600 px wide view gives limits[0] = 0.8 and p1x1 = 480.
		CropPreview.limits[0] = 1 - limits[6];
		CropPreview.limits[1] = 1 - limits[7];
		CropPreview.limits[2] = 1 - limits[4];
		CropPreview.limits[3] = 1 - limits[5];
		
		CropPreview.limits[4] = limits[1];
		CropPreview.limits[5] = limits[0];
		CropPreview.limits[6] = limits[3];
		CropPreview.limits[7] = limits[2];
		
		float p1x1 = (float)width*CropPreview.limits[0];
		float p1x2 = (float)width*CropPreview.limits[1];
		float p2x1 = (float)width*CropPreview.limits[2];
		float p2x2 = (float)width*CropPreview.limits[3];
		
		float p1y1 = (float)height*CropPreview.limits[4];
		float p1y2 = (float)height*CropPreview.limits[5];
		float p2y1 = (float)height*CropPreview.limits[6];
		float p2y2 = (float)height*CropPreview.limits[7];
		
		// Per-pixel slopes, x change over the height and y change over the width, are passed to
		// getPoint with each starting coordinate.
		float dx1 = (p1x2-p1x1)/height;
		float dx2 = (p2x2-p2x1)/height;
		
		float dy1 = (p1y2-p1y1)/width;
		float dy2 = (p2y2-p2y1)/width;
		
		pTL = ImageLibrary.getPoint(p1x1, dx1, p1y1, dy1);
		pTR = ImageLibrary.getPoint(p2x1, dx2, p1y1, dy1);
		pBL = ImageLibrary.getPoint(p1x1, dx1, p2y1, dy2);
		pBR = ImageLibrary.getPoint(p2x1, dx2, p2y1, dy2);
	}
	
	public void initView(Context context){
		this.context = context;
		path = new Path();
		path.setFillType(FillType.EVEN_ODD);
		paintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintPath.setStyle(Paint.Style.FILL_AND_STROKE);
		// Translucent blue at alpha 128, filled and stroked, dims everything outside the crop.
		paintPath.setColor(Color.argb(128, 41, 88, 168));
		
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(Color.rgb(255, 255, 255));
		paintLine.setStyle(Paint.Style.STROKE);
		// Dashes are 10 px drawn with 20 px gaps.
		paintLine.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));
		
		resetDimensions = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// Done here rather than in the constructor because getWidth and getHeight are 0 until
		// layout; it also discards corners that setLimits placed before the latest layout change.
		if(resetDimensions){
			width = this.getWidth();
			height = this.getHeight();
			
			pTL = new PointF(100,100);
			pTR = new PointF((float)width-101,100);
			pBL = new PointF(101,(float) height-101);
			pBR = new PointF((float)width-101,(float) height-101);

			resetDimensions = false;
		}

		//Drawing the crop
		
		//Draw background
		path.rewind();
		path.moveTo(0, 0);
		path.lineTo(0, height-1);
		path.lineTo(width-1,height-1);
		path.lineTo(width-1,0);
		path.close();
		//Inner contour, left unfilled by the even-odd rule
		path.moveTo(pTL.x, pTL.y);
		path.lineTo(pTR.x, pTR.y);
		path.lineTo(pBR.x, pBR.y);
		path.lineTo(pBL.x, pBL.y);
		path.close();
		canvas.drawPath(path, paintPath);
		
		//Draw the crop outline
		path.rewind();
		path.moveTo(pTL.x, pTL.y);
		path.lineTo(pTR.x, pTR.y);
		path.lineTo(pBR.x, pBR.y);
		path.lineTo(pBL.x, pBL.y);
		path.close();
		
		canvas.drawPath(path, paintLine);
		
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Only a real change in size or position resets the corners.
		if(changed)
			resetDimensions = true;
		super.onLayout(changed, left, top, right, bottom);
	}
}
