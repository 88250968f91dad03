package com.startapp.scan2dms2;

import android.graphics.Color;

import com.startapp.billing.IabHelper;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.utils.camera.NativeBindings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Base of the app's tests: each starts from empty storage folders, and makes its page images as
 * real JPEG files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void cleanStorage() {
		// LongTask and the other AsyncTasks run their work at once, on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Preferences.defaultPageOption = Preferences.defaultPageFormat = 0;
		Preferences.defaultPageOrientation = Preferences.defaultPageFitType = 0;
		IabHelper.markOwnedForTest(null);
		delete(new File(Preferences.path));
		new File(Preferences.outboxPath).mkdirs();
		new File(Preferences.sentPath).mkdirs();
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	/** A light page (w x h) with a dark band across its top, on a dark ground of gw x gh at x, y. */
	public static BufferedImage page(int gw, int gh, int x, int y, int w, int h) {
		BufferedImage img = new BufferedImage(gw, gh, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(40, 40, 60));
		g.fillRect(0, 0, gw, gh);
		g.setColor(new java.awt.Color(235, 230, 220));
		g.fillRect(x, y, w, h);
		g.setColor(new java.awt.Color(200, 30, 30));
		g.fillRect(x, y, w, h / 10);
		g.dispose();
		return img;
	}

	// A light page on a dark ground of 400 x 300: corners top-left, top-right, bottom-left, bottom-right
	public static final int[] QUAD = { 100, 60, 300, 40, 80, 260, 320, 280 };

	public static BufferedImage quadImage() {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(30, 30, 40));
		g.fillRect(0, 0, 400, 300);
		g.setColor(new java.awt.Color(240, 240, 230));
		g.fillPolygon(new int[] { QUAD[0], QUAD[2], QUAD[6], QUAD[4] }, new int[] { QUAD[1], QUAD[3], QUAD[7], QUAD[5] }, 4);
		g.dispose();
		return img;
	}

	/** The four edge lines of QUAD, in the limits layout of ImageLibrary.cropImage. */
	public static float[] quadLimits() {
		float[] c = new float[8];
		for (int i = 0; i < 8; i++)
			c[i] = QUAD[i] / (i % 2 == 0 ? 400f : 300f);
		float left = (c[4] - c[0]) / (c[5] - c[1]), right = (c[6] - c[2]) / (c[7] - c[3]);
		float top = (c[3] - c[1]) / (c[2] - c[0]), bottom = (c[7] - c[5]) / (c[6] - c[4]);
		float l0 = c[0] - left * c[1], r0 = c[2] - right * c[3], t0 = c[1] - top * c[0], b0 = c[5] - bottom * c[4];
		return new float[] { l0, l0 + left, r0, r0 + right, t0, t0 + top, b0, b0 + bottom };
	}

	/** The image as a grey NV21 camera frame: its blue channel as luma, no colour. */
	public static byte[] nv21(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++)
			nv21[i] = (byte) (img.getRGB(i % w, i / w) & 0xFF);
		java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		return nv21;
	}

	public static void writeJpeg(BufferedImage img, String path) {
		try {
			ImageIO.write(img, "jpg", new File(path));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A page of the document at docPath, its colour original made as a JPEG and the rest by createThumb. */
	public static Page addPage(Document doc, int option, int format, int orientation, int fitType) {
		int id = DataStorage.getNextCode(DataStorage.getPagesCodes(doc.path));
		writeJpeg(page(300, 400, 0, 0, 300, 400), DataAdapter.getFileName(doc.path, true, 0, id));
		NativeBindings.createThumb(doc.path, id, 320);
		Page page = new Page(doc.path, id, option, format, orientation, fitType);
		doc.add(page);
		DataStorage.saveDocument(doc, doc.path);
		return page;
	}

	/** A document in the outbox with the given number of pages, made on the given date. */
	public static Document outboxDocument(String title, long date, int pages) {
		Document doc = new Document(Preferences.outboxPath + "/doc_" + String.format("%05d",
				DataStorage.getNextCode(DataStorage.getDocumentsCodes(Preferences.outboxPath))), title, date);
		new File(doc.path).mkdirs();
		for (int i = 0; i < pages; i++)
			addPage(doc, 0, 0, 0, 0);
		DataStorage.saveDocument(doc, doc.path);
		return doc;
	}

	public static boolean isGray(int rgb) {
		return Color.red(rgb) == Color.green(rgb) && Color.green(rgb) == Color.blue(rgb);
	}
}
