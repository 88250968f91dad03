/*
 * Draws a countdown ring with the seconds left in its centre, and keeps a shared continue button
 * disabled until the count reaches zero. The animator runnable reposts itself every 200 ms while
 * update reports more to do, and invalidates the view on each run. Once the time is up, it
 * re-enables the button. A tap restarts the countdown with the same timeout.
 */
package com.startapp.scan2dms2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.startapp.scan2dms2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class RegisterCounter extends View {
	/**
	 * Static and shared by every instance; while it is null, the counter runs without touching any
	 * button.
	 */
	public static TextView continueButton = null;

	Paint paintDraw;
	Paint paintText;
	Rect boundText;
	
	int startAngle;
	public int currentValue;
	public int currentAngle;
	int timeout;
	int minTime;
	int angle;
	boolean isMax;
	long lastTime;
	
	List<Integer> values = new ArrayList<Integer>();
	
	int colorFull  = Color.rgb(255, 255, 255);
	int colorEmpty = Color.rgb(80, 117, 196);

	public RegisterCounter(Context context) {
		super(context);
		initView();
	}

	public RegisterCounter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RegisterCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private Runnable animator = new Runnable() {

		public void run() {
			if (update()){
				
				if (continueButton != null){
					continueButton.setEnabled(false);
					continueButton.setText("Time to wait before continue ... ");
				}
				postDelayed(this, 200);
			}
			else{
				
				if (continueButton != null){
					continueButton.setEnabled(true);
					continueButton.setText("Continue ... ");
				}
			}
			
			invalidate();
		}

	};

	void initView() {

		colorFull = getResources().getColor(R.color.v2_albastrul_alb);
		colorEmpty = getResources().getColor(R.color.text_deschis);
		
		minTime = 10;
		// A random timeout of 10 to 19 whole seconds, fixed for the life of the view.
		timeout = minTime + new Random().nextInt(minTime);
		angle = 360;

		paintDraw = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDraw.setStyle(Paint.Style.STROKE);
		paintDraw.setStrokeCap(Paint.Cap.ROUND);

		startAngle = 0;
		
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setColor(colorEmpty);
		paintText.setStyle(Paint.Style.FILL);

		boundText = new Rect();

		setClickable(true);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				resetAnimation();
			}
		});
		
		resetAnimation();
	}
	
	public void resetAnimation(){

		isMax = false;
		currentAngle = 0;
		currentValue = timeout;
		
        lastTime = Calendar.getInstance().getTimeInMillis();
		
        // Removing pending posts first keeps a single runnable chain, so repeated taps do not
        // multiply the redraws.
        this.removeCallbacks(animator);
		post(animator);

		if (continueButton != null){
			continueButton.setEnabled(false);
			continueButton.setText("Time to Wait before continue ... ");
		}
	}

	public boolean update() {
		
        long now = Calendar.getInstance().getTimeInMillis();
        
        // remaining fraction of the timeout, clamped at 0 once it runs out
        float t = 1f - (now - lastTime)/1000f/timeout;
		
		boolean canrun = true;
		
		if (isMax == false){
			
			// Example: with a timeout of 12 and 3000 ms elapsed, t = 0.75, currentAngle is 270,
			// startAngle is 135 and currentValue is 9.
			isMax = t < 0.0f;
			
			if (isMax){
				t = 0f;				
			}
			
			currentAngle = (int)(angle * t); 
			
			startAngle = currentAngle/2;
			
			currentValue = (int)(t*timeout);
		}
		else{
			
			// The call that reaches zero still returns true, so one more frame shows 0; the next
			// call returns false and stops the runnable.
			canrun = false;
		}

		return canrun;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth(), h = getHeight();

		if (w > 0 && h > 0) {
			// Draw the empty and the full arc
			int cw = w / 2;
			int ch = h / 2;

			// The radius is 40% of the smaller side; a 200x300 view gives r 80, a stroke of 23 and
			// a text size of 60.
			int r = Math.min(w, h) * 8 / 20;

			int sizeBase = r / 4;

			paintDraw.setStrokeWidth(sizeBase + 3);
			
			paintDraw.setColor(colorEmpty);
			
			// Both arcs share one ring. The full arc runs from -startAngle for currentAngle
			// degrees, and the empty arc covers the remaining 360 - currentAngle. With 270 degrees
			// left they meet at 135 and 225 and stay centred on the right-hand side.
			canvas.drawArc(new RectF(cw - r, ch - r, cw + r, ch + r), startAngle, 360 - currentAngle, false, paintDraw);

			paintDraw.setColor(colorFull);
			canvas.drawArc(new RectF(cw - r, ch - r, cw + r, ch + r), -startAngle, currentAngle, false, paintDraw);

			// Draw the text
			String percent = Integer.toString(currentValue) + "\"";

			paintText.setTextSize(sizeBase * 3);
			paintText.getTextBounds(percent, 0, percent.length(), boundText);
			// The baseline is lowered by 42% of the text height so the number sits roughly centred
			// in the ring.
			canvas.drawText(percent, cw - boundText.width() / 2, ch + boundText.height() * 42 / 100, paintText);
		}
	}

}
