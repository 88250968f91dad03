/*
 * Checks ImageLibrary and NativeBindings on JPEGs written to the app folder: perspective crop,
 * clockwise rotation, page-edge detection, preview-frame conversion, derived originals and
 * thumbnails, sub-images, and empty or missing input. Each test writes a synthetic image with
 * helpers inherited from AppTest, runs the call, and reads the output back with ImageIO.
 * ImageLibrary keeps a current image across calls, so loadImage comes first, then the edits, then
 * saveImage or saveSubImage. Page edges come back as eight fractions of the frame.
 */
package com.startapp.startappocr.utils.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.startapp.scan2dms2.AppTest;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Preferences;

import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageLibraryTest extends AppTest {
	/**
	 * Every test overwrites SOURCE and OUT, so each one writes its own input first.
	 */
	static final String SOURCE = Preferences.path + "/source.jpg";
	static final String OUT = Preferences.path + "/out.jpg";
	static BufferedImage read(String path) throws IOException {
		return ImageIO.read(new File(path));
	}

	/**
	 * Band 0 is the gray level for the one-band images checked here.
	 */
	static int gray(BufferedImage img, int x, int y) {
		return img.getRaster().getSample(x, y, 0);
	}

	@Test
	public void cropMapsTheQuadrilateralOntoAnUprightPage() throws IOException {
		writeJpeg(quadImage(), SOURCE);
		ImageLibrary.cropImage(SOURCE, OUT, quadLimits());
		BufferedImage page = read(OUT);
		// The 2 px tolerance allows for rounding in the crop, and every sampled point (corners
		// inset by 4 px, and the centre) must be bright, so no dark ground from outside the
		// quadrilateral remains.
		assertEquals(241, page.getWidth(), 2);
		assertEquals(241, page.getHeight(), 2);
		for (int[] p : new int[][] { { 4, 4 }, { 236, 4 }, { 4, 236 }, { 236, 236 }, { 120, 120 } })
			assertTrue(new Color(page.getRGB(p[0], p[1])).getRed() > 200);
	}

	@Test
	public void rotateToRightTurnsClockwise() throws IOException {
		// A 40 by 20 image turned clockwise becomes 20 by 40, with the white left half on top:
		// (10, 5) is bright and (10, 35) is dark.
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 20, 20); // left half white, right half black
		g.dispose();
		writeJpeg(img, SOURCE);
		ImageLibrary.loadImage(SOURCE);
		ImageLibrary.rotateToRight();
		ImageLibrary.saveImage(OUT);
		BufferedImage turned = read(OUT);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertTrue(new Color(turned.getRGB(10, 5)).getRed() > 200);
		assertTrue(new Color(turned.getRGB(10, 35)).getRed() < 50);
	}

	@Test
	public void extractLimitsFindsThePageEdges() {
		writeJpeg(quadImage(), SOURCE);
		float[] limits = new float[8];
		ImageLibrary.extractLimits(SOURCE, 5, 10, limits);
		// The 0.03 tolerance is in fractions of the frame and allows for JPEG blur at the page
		// edges.
		assertArrayEquals(quadLimits(), limits, 0.03f);

		writeJpeg(page(200, 200, 0, 0, 0, 0), SOURCE); // dark ground alone: the whole frame
		ImageLibrary.extractLimits(SOURCE, 5, 10, limits);
		assertArrayEquals(new float[] { 0, 0, 1, 1, 0, 0, 1, 1 }, limits, 0);
	}

	@Test
	public void previewFrameGivesPixelsAndPageEdges() {
		BufferedImage img = quadImage();
		int w = 400, h = 300;
		byte[] nv21 = nv21(img);
		// The output buffer is sized w * h, so w and h must match the image converted to NV21.
		int[] pixels = new int[w * h];
		float[] limits = new float[8];
		assertTrue(NativeBindings.imageProcessing2(w, h, nv21, pixels, limits));
		assertArrayEquals(quadLimits(), limits, 0.03f);
		// Output pixels are packed ARGB with alpha 0xFF in the top byte, and the low byte is the
		// gray level: near white at the page centre and near black at a corner of the ground.
		int center = pixels[150 * w + 200], ground = pixels[5 * w + 5];
		assertEquals(0xFF, center >>> 24);
		assertTrue(isGray(center) && (center & 0xFF) > 200);
		assertTrue(isGray(ground) && (ground & 0xFF) < 60);
		int[] plain = new int[w * h];
		// imageProcessing, which has no limits argument, must fill exactly the pixels that
		// imageProcessing2 fills.
		assertTrue(NativeBindings.imageProcessing(w, h, nv21, plain));
		assertArrayEquals(pixels, plain);
	}

	@Test
	public void createThumbWritesGrayMonochromeAndThumbnails() throws IOException {
		writeJpeg(quadImage(), DataAdapter.getFileName(Preferences.path, true, 0, 3));
		// From page 3's colour original, createThumb writes the gray and monochrome originals and
		// a 320-wide thumbnail for each of the three options; 320 by 240 keeps the 400 by 300
		// aspect, option 0 keeps three bands, and the others keep one.
		NativeBindings.createThumb(Preferences.path, 3, 320);
		for (int option = 0; option < 3; option++) {
			BufferedImage thumb = read(DataAdapter.getFileName(Preferences.path, false, option, 3));
			assertEquals(320, thumb.getWidth());
			assertEquals(240, thumb.getHeight());
			assertEquals(option == 0 ? 3 : 1, thumb.getRaster().getNumBands());
		}
		BufferedImage gray = read(DataAdapter.getFileName(Preferences.path, true, 1, 3));
		assertEquals(400, gray.getWidth());
		assertEquals(1, gray.getRaster().getNumBands());
		assertMonochrome(read(DataAdapter.getFileName(Preferences.path, true, 2, 3)));
		assertMonochrome(read(DataAdapter.getFileName(Preferences.path, false, 2, 3)));
	}

	/** Black and white only, but for the JPEG's few blurred pixels at the edges. */
	static void assertMonochrome(BufferedImage img) {
		int between = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int v = gray(img, x, y);
				if (v > 30 && v < 225)
					between++;
			}
		// Fewer than 1 in 50 pixels may fall between 30 and 225, so fewer than 2400 for a 400 by
		// 300 image; the centre must be white and a corner black.
		assertTrue(between < img.getWidth() * img.getHeight() / 50);
		assertTrue(gray(img, img.getWidth() / 2, img.getHeight() / 2) > 225);
		assertTrue(gray(img, 2, 2) < 30);
	}

	@Test
	public void subImageMonochromePassAndVersion() throws IOException {
		writeJpeg(quadImage(), SOURCE);
		ImageLibrary.init(null);
		// Even with a null argument, NativeBindings.init must report true.
		assertTrue(NativeBindings.init(null));
		ImageLibrary.loadImage(SOURCE);
		ImageLibrary.saveSubImage(0.25, 0.5, 0.5, 0.25, OUT);
		BufferedImage sub = read(OUT);
		// The 200 by 75 result is half the 400 px width and a quarter of the 300 px height of the
		// loaded image.
		assertEquals(200, sub.getWidth());
		assertEquals(75, sub.getHeight());
		ImageLibrary.extractIdentityCardBlack(OUT);
		assertMonochrome(read(OUT));
		// process acts on the image still loaded from SOURCE, not on OUT, and must also produce a
		// monochrome result.
		ImageLibrary.process();
		ImageLibrary.saveImage(OUT);
		assertMonochrome(read(OUT));
		assertTrue(NativeBindings.getVersion().startsWith("startappocr"));
	}

	@Test
	public void badFilesLeaveAnEmptyImageAndNoCrash() throws IOException {
		new File(SOURCE).createNewFile(); // an empty capture, as the camera hands over
		// Every edit runs on an empty file and then on a missing one: no call may throw, no save
		// may write a file, and edge extraction must fall back to the whole frame.
		for (String path : new String[] { SOURCE, Preferences.path + "/missing.jpg" }) {
			ImageLibrary.loadImage(path);
			ImageLibrary.crop(0, 0, 1, 0, 0, 1, 1, 1);
			ImageLibrary.rotateToRight();
			ImageLibrary.process();
			ImageLibrary.saveSubImage(0, 0, 1, 1, OUT);
			ImageLibrary.saveImage(OUT);
			assertFalse(new File(OUT).exists());
			float[] limits = new float[8];
			ImageLibrary.extractLimits(path, 5, 10, limits);
			assertArrayEquals(new float[] { 0, 0, 1, 1, 0, 0, 1, 1 }, limits, 0);
		}
		// Page 8 has no original, so createThumb must write no thumbnail.
		NativeBindings.createThumb(Preferences.path, 8, 320);
		assertFalse(new File(DataAdapter.getFileName(Preferences.path, false, 0, 8)).exists());
	}
}
