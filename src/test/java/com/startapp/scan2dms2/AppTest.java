package com.startapp.scan2dms2;

import android.graphics.Color;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.utils.camera.NativeBindings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
