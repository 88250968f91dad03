/*
 * Shows a live camera preview under a crop overlay, lets the user focus, toggle the flash and take
 * a picture, then hands the cropped picture to ImagePreviewActivity. A CameraPreview subclass
 * built in onCreate feeds the overlay. Each new set of limits is copied into its own array and
 * passed to CropPreview, and the first shown frame sizes both the overlay and the preview layout
 * to 3:4. Taking a picture shows a progress dialog in onClick. postTakePicture later crops the
 * file at Preferences.originalImagePath with the last limits, writes the result to
 * Preferences.imagePath and dismisses the dialog on the UI thread.
 */
package com.startapp.startappocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.utils.camera.CameraPreview;
import com.startapp.startappocr.utils.camera.ImageLibrary;

public class CameraPreviewActivity extends Activity implements OnClickListener{

	private ImageView MyCameraPreview = null;

	/**
	 * Preview size given to CameraPreview, width first, then height.
	 */
	private int PreviewSizeWidth = 640;
	private int PreviewSizeHeight = 480;

	private RelativeLayout cameraLayout;
	private RelativeLayout cameraArea;
	private CropPreview cameraCrop;
	private CameraPreview camPreview;


	private ProgressDialog progressDialog = null;
	/**
	 * Flash state for the light button; it starts false, so the first press turns the flash on.
	 */
	boolean aprins = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Set no notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Prevent phone from sleeping mode while this activity is focused
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//Set no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_camera_preview);

		MyCameraPreview = new ImageView(this);
		SurfaceView camView = new SurfaceView(this);
		SurfaceHolder camHolder = camView.getHolder();

		//Find the camera area and the crop overlay
		cameraArea = (RelativeLayout) findViewById(R.id.camera_preview_area);
		cameraCrop = (CropPreview) findViewById(R.id.camera_preview_crop);

		camPreview = new CameraPreview(PreviewSizeWidth, PreviewSizeHeight, MyCameraPreview) {

			// Holds the eight corner values last received; resized makes the layout pass run only
			// once.
			float limits [] = new float[8];
			boolean resized = false;
			
			@Override
			public void postTakePicture(){
				// The crop uses whatever limits arrived last before the picture was taken, and its
				// result goes to imagePath before rotateToRight and saveImage write that path
				// again.
				ImageLibrary.cropImage(Preferences.originalImagePath, Preferences.imagePath, limits);
				ImageLibrary.rotateToRight();
				ImageLibrary.saveImage(Preferences.imagePath);
				
				// runOnUiThread lets the activity start and the dialog dismissal work whichever
				// thread calls postTakePicture.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Intent intent = new Intent(CameraPreviewActivity.this, ImagePreviewActivity.class);
						Bundle bundle = new Bundle();
						
						// Limits go through rotateLimitsToRight, the same step
						// ImagePreviewActivity applies to limits it detects itself, so both paths
						// hand it the same form.
						bundle.putFloatArray("limits", ImageLibrary.rotateLimitsToRight(limits));
						intent.putExtras(bundle);
						startActivity(intent);
						
						progressDialog.dismiss();
					}
				});
				
				
			}

			@Override
			public void onNewImageShow(){
					// Runs the first time a frame is shown, when cameraArea has been laid out and
					// reports real sizes.
					if(!resized){
						//Crop preview resize algorithm
						LayoutParams crop = (LayoutParams) cameraCrop.getLayoutParams();
						crop.width = cameraArea.getWidth();
						crop.height = cameraArea.getHeight();

						// Fits a 3:4 width-to-height box inside the area, with integer division
						// rounding down. A 720x1280 area gives height 960 and keeps width 720, and
						// a 1080x1200 area keeps height 1200 and cuts width to 900.
						if(crop.height > crop.width*4/3)
							crop.height = crop.width*4/3;
						if(crop.width > crop.height*3/4)
							crop.width = crop.height*3/4;
						
						cameraCrop.setLayoutParams(crop);
						
						//Camera preview resize algorithm
						LayoutParams image = (LayoutParams) cameraLayout.getLayoutParams();
						// The same fit is applied to the layout holding the SurfaceView, so
						// preview and overlay end up the same size.
						image.width = cameraArea.getWidth();
						image.height = cameraArea.getHeight();
						
						if(image.height > image.width*4/3)
							image.height = image.width*4/3;
						if(image.width > image.height*3/4)
							image.width = image.height*3/4;
						
						cameraLayout.setLayoutParams(image);
						
						//Set this boolean to prevent multiple layout resize
						resized = true;
					}
			}

			@Override
			public void onLimitsChange(float[] limits) {
				// Copied into the field so postTakePicture crops with the last received corners.
				for(int i=0;i<limits.length;i++)
					this.limits[i] = limits[i];

				cameraCrop.setLimits(this.limits);
				cameraCrop.invalidate();
			}

		};
		camHolder.addCallback(camPreview);
		// SURFACE_TYPE_PUSH_BUFFERS is required for camera preview surfaces on Android before 3.0
		// and ignored on later versions.
		camHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		cameraLayout = (RelativeLayout) findViewById(R.id.camera_preview_layout);
		// Index 0 places the SurfaceView below the layout's other children, so they draw on top of
		// the preview.
		cameraLayout.addView(camView,0);

		//Adding button callbacks for the buttons
		findViewById(R.id.camera_preview_focus).setOnClickListener(this);
		findViewById(R.id.camera_preview_take_picture).setOnClickListener(this);
		findViewById(R.id.camera_preview_light).setOnClickListener(this);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.camera_preview_focus:
			camPreview.focusCamera();
			break;
		case R.id.camera_preview_take_picture:
			// The dialog cannot be cancelled and stays up until postTakePicture dismisses it after
			// the crop.
			progressDialog = ProgressDialog.show(this, "Taking picture", "", true, false);
			camPreview.captureImage(Preferences.originalImagePath);
			break;
		case R.id.camera_preview_light:
			// On a device without a flash the press does nothing and aprins stays unchanged.
			if (getBaseContext().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

				if(aprins){

					camPreview.stopFlash();
					((ImageView) findViewById(R.id.camera_preview_light_icon)).setBackgroundResource(R.drawable.flash_v11);
				}
				else{
					camPreview.startFlash();
					((ImageView) findViewById(R.id.camera_preview_light_icon)).setBackgroundResource(R.drawable.flash_v12);
				}
				// Toggled after the flash call and icon change, so the icon and the state stay in
				// step.
				aprins = !aprins;
			}
			break;
		}
	}
}
