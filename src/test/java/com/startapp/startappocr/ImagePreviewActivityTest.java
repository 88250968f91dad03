/*
 * Tests the review screen that follows a capture. With limits in the intent, it shows the
 * already-cropped picture, and OK adds it as a page to the working document and opens the album.
 * Without limits, it finds the page itself, and edit then recrop crops again from the original.
 * Pictures come from AppTest's quadImage, whose page is light. The first test crops and turns it
 * with ImageLibrary the way the camera flow does before review.
 */
package com.startapp.startappocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.startapp.scan2dms2.AlbumActivity;
import com.startapp.scan2dms2.AppTest;
import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.utils.camera.ImageLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImagePreviewActivityTest extends AppTest {

	static ImagePreviewActivity review(Bundle extras) {
		Intent intent = new Intent().putExtras(extras);
		ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
		// Idling after setup lets work the activity posted at start finish, so picture.jpg is in
		// place when assertPicture reads it in the case without limits.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** picture.jpg is the page alone: light up to its corners. */
	static void assertPicture(int width, int height) throws IOException {
		BufferedImage picture = ImageIO.read(new File(Preferences.imagePath));
		// Sizes may be off by 3 px. Points 5 px inside each corner must be light, so no background
		// is left at any edge.
		assertEquals(width, picture.getWidth(), 3);
		assertEquals(height, picture.getHeight(), 3);
		for (int[] p : new int[][] { { 5, 5 }, { width - 6, 5 }, { 5, height - 6 }, { width - 6, height - 6 } })
			assertTrue(new Color(picture.getRGB(p[0], p[1])).getRed() > 200);
	}

	@Test
	public void okAddsThePageToTheWorkingDocumentAndOpensTheAlbum() {
		writeJpeg(quadImage(), Preferences.originalImagePath);
		// Reproduces what comes before review: crop the original to the quad limits, turn it
		// right, save it as imagePath, and pass the turned limits.
		ImageLibrary.cropImage(Preferences.originalImagePath, Preferences.imagePath, quadLimits());
		ImageLibrary.rotateToRight();
		ImageLibrary.saveImage(Preferences.imagePath);
		Bundle extras = new Bundle();
		extras.putFloatArray("limits", ImageLibrary.rotateLimitsToRight(quadLimits()));
		ImagePreviewActivity activity = review(extras);
		ImageView picture = (ImageView) activity.findViewById(R.id.image_crop_picture);
		assertTrue(picture.getDrawable() != null);
		// The crop of the quad is square, so the picture view's laid-out width and height must
		// match within 2%.
		assertEquals(1f, (float) picture.getLayoutParams().width / picture.getLayoutParams().height, 0.02);

		activity.findViewById(R.id.image_crop_ok).performClick();
		ShadowLooper.idleMainLooper();
		// getAllFileNames(path, 1) names the files of page 1, and after OK each of them must
		// exist.
		for (String name : DataAdapter.getAllFileNames(Preferences.path, 1))
			assertTrue(name, new File(name).exists());
		// The working document now holds exactly one page, whose id is 1.
		assertEquals(1, DataAdapter.getWorkingDocument().size());
		assertEquals(1, DataAdapter.getWorkingDocument().get(0).id);
		assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutLimitsThePageIsFoundThenEditRecropAndCancel() throws IOException {
		writeJpeg(quadImage(), Preferences.originalImagePath);
		ImagePreviewActivity activity = review(new Bundle());
		// Without limits, the page is found and cropped to about 241 × 241.
		assertPicture(241, 241);

		activity.findViewById(R.id.image_crop_edit).performClick();
		ShadowLooper.idleMainLooper();
		BufferedImage whole = ImageIO.read(new File(Preferences.imagePath));
		// Edit writes the whole picture, 300 px wide, to imagePath. It shows recrop and hides OK
		// until recrop is done.
		assertEquals(300, whole.getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_crop_recrop).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_crop_ok).getVisibility());

		activity.findViewById(R.id.image_crop_recrop).performClick(); // corners as found, not dragged
		ShadowLooper.idleMainLooper();
		assertPicture(241, 241);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_crop_ok).getVisibility());

		activity.findViewById(R.id.image_crop_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(CameraPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editShowsTheWholePictureWhenItFitsAsTheCropDid() throws IOException {
		writeJpeg(quadImage(), Preferences.originalImagePath);
		writeJpeg(page(300, 400, 0, 0, 300, 400), Preferences.imagePath); // a crop the size of the whole, turned
		Bundle extras = new Bundle();
		extras.putFloatArray("limits", ImageLibrary.rotateLimitsToRight(quadLimits()));
		ImagePreviewActivity activity = review(extras);
		// Holds the bitmap shown before edit, to check that edit replaces it.
		Object cropShown = activity.bmp;

		activity.findViewById(R.id.image_crop_edit).performClick();
		ShadowLooper.idleMainLooper();
		// Even when the crop is the same size as the whole picture, edit loads a new bitmap rather
		// than keeping the crop's.
		assertNotSame(cropShown, activity.bmp);
		activity.findViewById(R.id.image_crop_recrop).performClick(); // corners as found
		ShadowLooper.idleMainLooper();
		assertPicture(241, 241);
	}
}
