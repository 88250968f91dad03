/*
 * Drives CameraPreviewActivity through Robolectric's camera and surface shadows. open sets the
 * flash feature, builds the activity, plays the surface created and changed callbacks a device
 * would send, and reads the activity's Camera by reflection. With that camera the tests feed
 * preview frames, answer autofocus and read flash parameters. One test feeds ten NV21 frames of a
 * known page, checks the averaged crop limits and takes a picture. The other toggles the torch
 * with and without a flash.
 */
package com.startapp.startappocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.scan2dms2.AppTest;
import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.utils.camera.CameraPreview;
import com.startapp.startappocr.utils.camera.ImageLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class CameraPreviewActivityTest extends AppTest {
	CameraPreviewActivity activity;
	Camera camera;

	/**
	 * Looks only at fields declared by type itself, not by its superclasses, and throws
	 * NoSuchFieldException when name is not there.
	 */
	static Object field(Object object, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** The camera screen with its surface made, as the device would make it. */
	void open(boolean flash) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview_layout)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Each registered callback is told the surface was created and then changed to 640 × 480,
		// the size of the frames fed later.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
		// First the activity's CameraPreview is read, then its camera, which shadowOf needs for
		// frames and focus.
		camera = (Camera) field(field(activity, CameraPreviewActivity.class, "camPreview"),
				com.startapp.startappocr.utils.camera.CameraPreview.class, "camera");
	}

	@Test
	public void previewFramesSetTheCropAndTakePictureOpensTheReview() throws Exception {
		open(false);
		BufferedImage frame = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		frame.createGraphics().drawImage(quadImage(), 0, 0, 640, 480, null);
		// nv21 converts the 640 × 480 frame into the byte layout that preview callbacks deliver.
		byte[] nv21 = nv21(frame);

		CropPreview crop = (CropPreview) activity.findViewById(R.id.camera_preview_crop);
		crop.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 10; i++) { // the crop shows the average of the last 10 frames
			shadowOf(camera).invokePreviewCallback(nv21);
			// Idling after each frame lets any work the frame posted to the main thread run before
			// the next one arrives.
			ShadowLooper.idleMainLooper();
		}
		float[] rotated = ImageLibrary.rotateLimitsToRight(quadLimits());
		// The expected limits are quadLimits turned right by rotateLimitsToRight, within 0.03
		// each.
		assertArrayEquals(rotated, CropPreview.limits, 0.03f);
		Bitmap frameShown = (Bitmap) field(field(activity, CameraPreviewActivity.class, "camPreview"), CameraPreview.class, "bitmap");
		assertTrue(Color.red(frameShown.getPixel(320, 256)) > 200); // the page, in the frame's pixels

		activity.findViewById(R.id.camera_preview_focus).performClick();
		// The focus control asks the camera to autofocus.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		activity.findViewById(R.id.camera_preview_take_picture).performClick();
		// Reporting autofocus success lets the capture go on. After idling, the original image
		// exists and the review screen has been started with the same turned limits.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		ShadowLooper.idleMainLooper();
		assertTrue(new File(Preferences.originalImagePath).exists());
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), review.getComponent().getClassName());
		assertArrayEquals(rotated, review.getFloatArrayExtra("limits"), 0.03f);
	}

	@Test
	public void lightTogglesTheTorchAndItsIconOnlyWithAFlash() throws Exception {
		open(true);
		ArrayList<View> word = new ArrayList<>();
		activity.findViewById(R.id.camera_preview_light).findViewsWithText(word, "Light", View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view under the light control shows the text Light.
		assertEquals(1, word.size());
		activity.findViewById(R.id.camera_preview_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// Torch on shows the flash_v12 icon, and off shows flash_v11.
		assertEquals(R.drawable.flash_v12, shadowOf(activity.findViewById(R.id.camera_preview_light_icon).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.camera_preview_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_v11, shadowOf(activity.findViewById(R.id.camera_preview_light_icon).getBackground()).getCreatedFromResId());

		// Reopening without the flash feature builds a new activity and camera, and a click must
		// then leave the torch off.
		open(false);
		activity.findViewById(R.id.camera_preview_light).performClick();
		assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
	}
}
