/*
 * Drives a legacy Camera preview on a SurfaceHolder and shows processed frames in an ImageView.
 * The surface callbacks open the camera, set the preview size, start the preview, and later
 * release the camera. Each NV21 frame that arrives while no processing is pending is posted to the
 * main looper, where native code fills a bitmap and an eight-value limits array. The limits are
 * averaged over the last ten frames and passed to onLimitsChange, and the bitmap is shown rotated
 * 90 degrees. captureImage, focusing and torch control need an open camera.
 */
package com.startapp.startappocr.utils.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class CameraPreview implements SurfaceHolder.Callback, PreviewCallback
{
	int n = 0;
	
	public int[] limita = new int[8];
	
	private int PreviewSizeWidth;
	private int PreviewSizeHeight;
	private Camera camera = null;
	private ImageView CameraImageView = null;
	private Bitmap bitmap = null;
	private int[] pixels = null;
		
	private int imageFormat;
	
	private float[] limits = null;
	/**
	 * Holds the last history limit arrays, oldest at index 0, and shifts by one slot for each
	 * processed frame.
	 */
	private float[][] limitsHistory = null;
	private int history = 10;
	
	private byte[] FrameData = null;
	/**
	 * Set while a frame is being processed. onPreviewFrame skips frames while it is set, and the
	 * runnable checks it again.
	 */
	private boolean bProcessing = false;
	
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	private Runnable DoImageProcessing = new Runnable()
	{
		@Override
		public void run()
		{
			if(!bProcessing)
			{
				bProcessing = true;
				
				// A fresh array is needed for each frame, because the history keeps a reference to
				// it rather than a copy.
				limits = new float[8];
				
				NativeBindings.imageProcessing2(PreviewSizeWidth, PreviewSizeHeight, FrameData, pixels, limits);
				bitmap.setPixels(pixels, 0, PreviewSizeWidth, 0, 0, PreviewSizeWidth, PreviewSizeHeight);

				// Shifting drops the oldest entry: with history 10, slot 0 is discarded and the
				// new limits land in slot 9.
				for(int i = 0; i < history - 1; i++)
					limitsHistory[i] = limitsHistory[i + 1];
				
				limitsHistory[history - 1] = limits;
				
				float[] med = new float[limits.length];
				int cnt = 0;
				
				// The constructor fills every slot with a zero array and later slots receive
				// non-null arrays, so cnt always equals history. Slots not yet reached by a frame
				// add zeros to the average.
				for(int i = 0; i < history; i++)
				{
					if(limitsHistory[i] != null)
					{
						cnt++;
						
						for(int j = 0; j < limits.length; j++)
							med[j] += limitsHistory[i][j];
					}
				}
				
				for(int i = 0; i < limits.length; i++)
					med[i] /= cnt;
				
				onLimitsChange(med);
				
				bProcessing = false;
			}
			
			// Runs even when processing was skipped, redisplaying the last bitmap. The rotation
			// matches the 90 degree display orientation set in surfaceChanged.
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			
			CameraImageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		}
	};
	
	public abstract void onNewImageShow();
	public abstract void postTakePicture();
	
	public abstract void onLimitsChange(float[] limits);
	
	public void captureImage(String destinationFileName)
	{
		Camera.Parameters param = camera.getParameters();
		
		List<Size> sizes = param.getSupportedPictureSizes();
		
		// Starts from the first listed size and replaces it only with a larger size that is
		// exactly 4:3. For example, 1600x1200 passes because 1600*3 equals 1200*4. If no size
		// qualifies, the first one is kept whatever its ratio.
		Size bestSize = sizes.get(0);
		
		for(int i = 1; i < sizes.size(); i++)
		{
			Size s = sizes.get(i);
			
			
			if(s.width * s.height > bestSize.width * bestSize.height)
				if(s.width * 3 - s.height * 4 == 0)
					bestSize = s;
		}
		
		param.setPictureSize(bestSize.width, bestSize.height);

		param.setJpegQuality(100);
		camera.setParameters(param);
		
		final PictureCallback pictureCallback = new PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				try(FileOutputStream out = new FileOutputStream(destinationFileName))
				{					
					out.write(data);
					out.flush();
					out.close();
					
					// Called only after the write succeeds; on an exception the subclass is not
					// notified.
					postTakePicture();
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		};
		
		// The picture is taken in the focus callback whether or not focus succeeded.
		camera.autoFocus(new Camera.AutoFocusCallback()
		{
			@Override
			public void onAutoFocus(boolean success, Camera camera)
			{
				camera.takePicture(null, null, pictureCallback);
			}
		});
	}
	
	public void focusCamera()
	{
		camera.autoFocus(new Camera.AutoFocusCallback()
		{
			@Override
			public void onAutoFocus(boolean success, Camera camera)
			{
			}
		});
	}
	
	public void startFlash()
	{
		Camera.Parameters param = camera.getParameters();
		
		param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(param);
	}
	
	public void stopFlash()
	{
		Camera.Parameters param = camera.getParameters();
		
		param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(param);
	}
	
	public CameraPreview(int PreviewSizeWidth, int PreviewSizeHeight, ImageView CameraImageView)
	{
		this.PreviewSizeWidth = PreviewSizeWidth;
		this.PreviewSizeHeight = PreviewSizeHeight;
		this.CameraImageView = CameraImageView;
		
		bitmap = Bitmap.createBitmap(PreviewSizeWidth, PreviewSizeHeight, Bitmap.Config.ARGB_8888);
		
		pixels = new int[PreviewSizeWidth * PreviewSizeHeight];
		
		limits = new float[8];
		
		limitsHistory = new float[history][8];
	}
	
	@Override
	public void onPreviewFrame(byte[] imageBytes, Camera previewCamera)
	{	
		// imageFormat is set in surfaceChanged, and frames in other formats are dropped. The frame
		// array is stored by reference and read later by the posted runnable.
		if((imageFormat == ImageFormat.NV21) && (!bProcessing))
		{
			onNewImageShow();
			
            FrameData = imageBytes;
            
            mHandler.post(DoImageProcessing);
        }
    }
	
	public void onPause()
	{
		camera.stopPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The preview size comes from the constructor, not from the surface's width and height.
		Camera.Parameters parameters = camera.getParameters();

		parameters.setPreviewSize(PreviewSizeWidth, PreviewSizeHeight);
		
		imageFormat = parameters.getPreviewFormat();
		
		try
		{
			// A failure to set the display orientation is ignored so that the preview still
			// starts.
			camera.setDisplayOrientation(90);
		}
		catch(Exception e)
		{
		}
		
		camera.setParameters(parameters);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		camera = Camera.open();
		
		try
		{
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
		}
		catch(IOException e)
		{
			// If the display cannot be attached, the camera is released and camera stays null.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The callback is cleared first so that no frame arrives while the preview stops and the
		// camera is released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
