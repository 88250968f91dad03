/*
 * Shows the cropped picture at Preferences.imagePath fitted to the screen, and lets the user
 * accept it, go back to the camera, or edit the crop with ImagePreviewCropControl. Limits arrive
 * from CameraPreviewActivity in the intent; without them the activity detects them from the
 * original file and crops and rotates the picture itself. originalLimits keeps those corners for
 * edit mode, while limits is reset to the full image because the shown file is already cropped.
 * Edit reloads the original into imagePath and activates the control with originalLimits, recrop
 * crops again and returns to view mode, and OK adds the page to the working document.
 */
package com.startapp.startappocr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.startapp.scan2dms2.AlbumActivity;
import com.startapp.scan2dms2.R;
import com.startapp.scan2dms2.ui.LongTask;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.utils.camera.ImageLibrary;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImagePreviewActivity extends Activity implements OnClickListener {

	/**
	 * Pixels kept clear on each side of the picture inside containerView.
	 */
	int margin = 66;
	ImageView pictureView;
	ViewGroup containerView;

	ImagePreviewCropControl cropControl;

	/**
	 * Eight corner values handed to cropControl; originalLimits keeps the detected ones for edit
	 * mode.
	 */
	float limits[];
	float originalLimits [];
	boolean isAlreadyShown = false;

	Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set no notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Prevent phone from sleeping mode while this activity is focused
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//Set no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_image_crop);

		Bundle bundle = getIntent().getExtras();
		originalLimits = new float[8];

		// Present when the activity is opened from CameraPreviewActivity, which has already
		// cropped and saved imagePath.
		limits = bundle.getFloatArray("limits"); 
		if(limits==null){
			limits = new float[8];

			// Detects limits from the untouched original, which is then cropped into imagePath
			// with them.
			ImageLibrary.extractLimits(Preferences.originalImagePath, 5, 10, limits);
			// A copy is kept so edit mode can restore the detected corners later, turned as the
			// image that edit mode shows.
			originalLimits = ImageLibrary.rotateLimitsToRight(limits);

			ImageLibrary.cropImage(Preferences.originalImagePath, Preferences.imagePath, limits);

			ImageLibrary.loadImage(Preferences.imagePath);
			ImageLibrary.rotateToRight();
			ImageLibrary.saveImage(Preferences.imagePath);
		}else{
			// Copied before the reset below overwrites limits.
			for(int i=0;i<8;i++)
				originalLimits[i] = limits[i];
		}

		// Sets full-image limits, with entries 0, 1, 4 and 5 at 0 and entries 2, 3, 6 and 7 at 1,
		// because the displayed file is already the crop.
		limits[5] = limits[4] = limits[1] = limits[0] = 0;
		limits[2] = limits[3] = limits[6] = limits[7] = 1;

		initView();

	}

	private void initView(){
		pictureView = (ImageView) findViewById(R.id.image_crop_picture);

		containerView = (ViewGroup) findViewById(R.id.image_crop_layout);

		cropControl = (ImagePreviewCropControl) findViewById(R.id.image_crop_control);
		// The control starts inactive; only edit mode turns it on.
		cropControl.setActiveState(false);
		
		//Add callbacks to buttons
		findViewById(R.id.image_crop_recrop).setOnClickListener(this);
		// Recrop stays hidden until edit mode shows it and hides the other three buttons.
		findViewById(R.id.image_crop_recrop).setVisibility(View.INVISIBLE);
		findViewById(R.id.image_crop_ok).setOnClickListener(this);
		findViewById(R.id.image_crop_cancel).setOnClickListener(this);
		findViewById(R.id.image_crop_edit).setOnClickListener(this);
		
		//Adding the listener to draw the image
		ViewTreeObserver viewTreeObserver = pictureView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so this layout pass shows the image once
					// after containerView has real sizes; later calls come from the button
					// handlers.
					pictureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					showImage(false);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	//Show image function, auto-resize
	private void showImage(boolean measured){
		
		// The available area is the container minus the margin on each side.
		int height = containerView.getHeight() - margin*2;
		int width =  containerView.getWidth() - margin*2;
		
		if(measured){
			
			// Uses measured sizes, capped at 3000 px each way, instead of the current ones.
			containerView.measure(MeasureSpec.makeMeasureSpec(3000, MeasureSpec.AT_MOST), 
					MeasureSpec.makeMeasureSpec(3000, MeasureSpec.AT_MOST));
			
			height = containerView.getMeasuredHeight() - margin*2;
			width = containerView.getMeasuredWidth() - margin*2;
		}
			
		
		float aspect = Utils.getBitmapAspect(Preferences.imagePath);

		// Fits the bitmap's aspect into the area. For an 800x1200 container the area is 668x1068,
		// and an aspect of 0.75 gives newHeight min(1068, 890.67) = 890 and newWidth min(668, 801)
		// = 668.
		int newHeight = (int) Math.min(height, width/aspect);
		int newWidth = (int) Math.min(width, height*aspect);

		//Update the layout from view v with the new params
		ViewGroup.LayoutParams params = pictureView.getLayoutParams();
		// Every call follows a new image file, so the bitmap is decoded and the control's limits
		// updated even when the target size is the same.

		//boundsRect needs to be created later for setLimits function
		int widthDifference = (containerView.getWidth() - newWidth)/2;
		// Centers the picture: the same example gives offsets 66 and 155, so boundsRect is (67,
		// 156, 734, 1045).
		int heightDifference = (containerView.getHeight() - newHeight)/2;

		Rect boundsRect = new Rect(widthDifference+1,heightDifference+1,
				widthDifference+newWidth,heightDifference+newHeight);

		// The bitmap is decoded at the displayed size, and the control receives the same bitmap
		// and on-screen rectangle as the ImageView.
		bmp = Utils.decodeExactBitmapFromFile(Preferences.imagePath, newWidth, newHeight);
		cropControl.setLimits(limits,boundsRect,bmp);

		params.width = newWidth;
		params.height = newHeight;
		pictureView.setLayoutParams(params);
		pictureView.setImageBitmap(bmp);
	}
	
	@Override
	public void onClick(View v) {
		LongTask lt;
		switch(v.getId()){
		case R.id.image_crop_recrop:
			//Run the modified crop function in a background task
			lt = new LongTask(this,"Cropping image") {

				@Override
				public void toDo() {
					// After cropping, the file holds the new crop, so limits return to the full
					// image and the buttons go back to view mode; view changes are posted with
					// runOnUiThread.
					cropControl.crop(Preferences.imagePath);

					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							limits[5] = limits[4] = limits[1] = limits[0] = 0;
							limits[2] = limits[3] = limits[6] = limits[7] = 1;
							showImage(false);

							findViewById(R.id.image_crop_recrop).setVisibility(View.INVISIBLE);
							findViewById(R.id.image_crop_ok).setVisibility(View.VISIBLE);
							findViewById(R.id.image_crop_cancel).setVisibility(View.VISIBLE);
							findViewById(R.id.image_crop_edit).setVisibility(View.VISIBLE);
							cropControl.setActiveState(false);
						}
					});

				}
			};
			lt.execute();
			break;
		case R.id.image_crop_ok:
			lt = new LongTask(this,"Saving image") {
				
				@Override
				public void toDo() {
					// Registers the current picture as a new page of the working document, saves
					// the document, and then opens AlbumActivity.
					int page = DataAdapter.addWorkingPicture();
					Document doc = DataAdapter.getWorkingDocument();
					Page p = new Page();
					p.path = doc.path;
					p.id = page;
					doc.add(p);
					DataAdapter.saveDocument(doc);


					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							ImagePreviewActivity.this.startActivity(new Intent(ImagePreviewActivity.this,AlbumActivity.class)); 
												
						}
					});
				}
			};
			lt.execute();
			break;
		case R.id.image_crop_edit:
			lt = new LongTask(this,"Processing image") {
				
				@Override
				public void toDo() {
					// Overwrites imagePath with the rotated original, discarding the earlier crop,
					// so that originalLimits matches the shown image.
					ImageLibrary.loadImage(Preferences.originalImagePath);
					ImageLibrary.rotateToRight();
					ImageLibrary.saveImage(Preferences.imagePath);



					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							// Restores the corners detected or received at start, which went
							// through the same rotation step as the image.
							for(int i=0;i<8;i++)
								limits[i] = originalLimits[i];
							showImage(false);

							findViewById(R.id.image_crop_recrop).setVisibility(View.VISIBLE);
							findViewById(R.id.image_crop_ok).setVisibility(View.INVISIBLE);
							findViewById(R.id.image_crop_cancel).setVisibility(View.INVISIBLE);
							findViewById(R.id.image_crop_edit).setVisibility(View.INVISIBLE);
							cropControl.setActiveState(true);
						}
					});
				}
			};
			lt.execute();
			break;
		case R.id.image_crop_cancel:
			// finish is called before startActivity, and both take effect after onClick returns,
			// giving a fresh camera screen.
			Intent intent = new Intent(this, CameraPreviewActivity.class);
			finish();
			startActivity(intent);
			break;
		}
	}
	
}
