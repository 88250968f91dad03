/*
 * Static helpers that map documents, pages, paper sizes, sent records and cloud lists onto files.
 * The working document lives in Preferences.path, and queued and sent documents live in doc_NNNNN
 * subdirectories of the outbox and sent paths. Each page id has up to six images, named orig_ or
 * thumb_ plus option plus id. Camera captures are renamed into the working directory, documents
 * are moved by rewriting info.txt at a new code and renaming their images, and page originals can
 * be packed into a zip.
 */
package com.startapp.startappocr.ocrdb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.startapp.scan2dms2.Scan2DMS;
import com.startapp.startappocr.utils.camera.NativeBindings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataAdapter {
	private static final int BUFFER = 2048;
	private static DateFormat dateFormatDay = new SimpleDateFormat("yyyy MMM dd");
	private static DateFormat dateFormatFull = new SimpleDateFormat("yyyy MMM dd HH:mm");

	// Document operations

	public static Document getWorkingDocument() {
		// DataStorage returns null when the directory or its info.txt is missing. In that case a
		// fresh untitled document stamped with the current time is returned, and nothing is
		// written to disk.
		Document doc = DataStorage.readDocument(Preferences.path);
		if (doc == null) {
			doc = new Document(Preferences.path, "noname", new Date().getTime());
		}
		return doc;
	}

	public static List<Document> getUnasignedDocuments() {
		List<Document> docs = new ArrayList<Document>();
		// Codes arrive sorted in ascending order. A numbered directory without an info.txt still
		// adds an entry, which is null.
		for (int code : DataStorage.getDocumentsCodes(Preferences.outboxPath)) {
			docs.add(DataStorage.readDocument(String.format(
					"%s/doc_%05d", Preferences.outboxPath, code)));
		}
		return docs;
	}

	public static List<Document> getSentDocuments() {
		List<Document> docs = new ArrayList<Document>();
		for (int code : DataStorage.getDocumentsCodes(Preferences.sentPath)) {
			docs.add(DataStorage.readDocument(String.format(
					"%s/doc_%05d", Preferences.sentPath, code)));
		}
		return docs;
	}
	
	public static void moveToOutbox(Document document) {
		// The new code is one above the highest existing one. For example, codes [1, 2, 5] give 6
		// and the directory doc_00006.
		int code = DataStorage.getNextCode(DataStorage.getDocumentsCodes(
				Preferences.outboxPath));
		// The path is captured before saving because saveDocument replaces document.path with
		// destPath.
		String origPath = document.path;
		String destPath = String.format("%s/doc_%05d", Preferences.outboxPath, code);
		(new File(destPath)).mkdirs();
		
		// Without its info.txt in the outbox, the pages stay where they are.
		if (!DataStorage.saveDocument(document, destPath))
			return;
		for (int i = 0; i < document.size(); i++) {
			int id = document.get(i).id;
			String[] origFiles = getAllFileNames(origPath, id);
			// Both arrays are built in the same variant order, so index si pairs the same file in
			// each directory. Variants that were never created fail to rename and are skipped,
			// since the result is not checked.
			String[] destFiles = getAllFileNames(destPath, id);
			for (int si = 0; si < origFiles.length; si++) {
				File orig = new File(origFiles[si]);
				File dest = new File(destFiles[si]);
				orig.renameTo(dest);
			}
		}
		// Erase all the old files
		File file = new File(origPath);
		for (File f : file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Only plain files go. papers.txt, sent.txt and subdirectories are kept, so a
				// directory holding any of them is not removed below.
				return !file.getAbsolutePath().endsWith("papers.txt")
						&& !file.getAbsolutePath().endsWith("sent.txt")
						&& !file.isDirectory();
			}
		})) {
			f.delete();
		}

		if (file.listFiles().length == 0) {
			file.delete();
		}
	}

	public static void saveDocument(Document document) {
		DataStorage.saveDocument(document, document.path);
	}

	// Page operations

	public static Bitmap getPageThumbnail(Page page) {
		// Loads the thumb_ variant for the page's option, with no scaling.
		String fileName = getFileName(page.path, false, page.option, page.id);
		return BitmapFactory.decodeFile(fileName);
	}

	public static Bitmap getPageImage(Page page) {
		// The limit is 3 * 2 * 1024 * 1024 = 6,291,456 bytes, which at 4 bytes per pixel allows
		// about 1.57 million pixels.
		return decodeAndFitImage(getFileName(page.path, true,
				page.option, page.id), 3 * 2 * 1024 * 1024);
	}

	public static Bitmap getFormatedPageImage(Page page) {
		return null;
	}

	/**
	 * Reads, decodes, and scales down image files from storage.
	 * 
	 * @param path
	 *            Name of the file to decode
	 * @param threshold
	 *            Maximum size in bytes of the decoded bitmap.
	 * @return A bitmap of the file, or null if it can't be decoded.
	 */
	private static Bitmap decodeAndFitImage(String path, int threshold) {
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// The bounds-only pass leaves outWidth at -1 when the file is missing or cannot be
		// decoded, and the method then returns null.
		if (options.outWidth != -1) {

			int width = options.outWidth;
			int height = options.outHeight;
			int n = 4; // bytes per pixel (bitmap config ARGB 8888)
			int sampleSize = 1;

			// Each pass re-reads the bounds with the next larger sample size until the decoded
			// size fits. For example, a 4000 x 3000 image needs 48,000,000 bytes at sample size 1,
			// so the loop runs.
			while (width * height * n > threshold) {
				sampleSize++;
				options.inSampleSize = sampleSize;
				BitmapFactory.decodeFile(path, options);
				width = options.outWidth;
				height = options.outHeight;
			}
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeFile(path, options);
		}
		return result;
	}

	/**
	 * Reads the papers.txt asset. Only lines with exactly four tab fields count, and their ids run
	 * from 1 in file order. An IOException gives null, while a non-numeric size throws
	 * NumberFormatException.
	 */
	public static List<Paper> getPapers() {
		List<Paper> result = new ArrayList<Paper>();
		try {
		    InputStream input = Scan2DMS.getAppContext().getAssets().open("papers.txt");
		    BufferedReader br = new BufferedReader(new InputStreamReader(input));
			int i = 0;
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				String[] tokens = line.split("\t");
				if (tokens.length == 4) {
					i++;
					Paper paper = new Paper();
					paper.id = i;
					paper.name = tokens[0];
					paper.width = Float.parseFloat(tokens[1]);
					paper.height = Float.parseFloat(tokens[2]);
					// The unit is px unless the fourth field starts with "mm" or "in".
					paper.unit = Paper.Unit.px;
					if (tokens[3].startsWith("mm"))
						paper.unit = Paper.Unit.mm;
					if (tokens[3].startsWith("in"))
						paper.unit = Paper.Unit.in;
					result.add(paper);
				}
			}
			br.close();

		} catch (IOException ignored) {
			result = null;
		}

		return result;
	}

	// Camera operations

	public static int addWorkingPicture() {
		// The returned document is discarded, and the new page is not added to any document here.
		// Its id is one above the highest jpg code in the working directory.
		getWorkingDocument();
		int pageID = DataStorage.getNextCode(DataStorage
				.getPagesCodes(Preferences.path));

		File source = new File(Preferences.imagePath);
		File dest = new File(String.format(
				"%s/orig_color_%05d.jpg", Preferences.path, pageID));
		// The capture is moved in as the color original, so the page's option must be 0 (color) to
		// find it.
		source.renameTo(dest);
		NativeBindings.createThumb(Preferences.path, pageID, 320);

		return pageID;
	}

	// Compression methods

	/**
	 * Returns false when a page cannot be read or the zip cannot be written.
	 */
	public static boolean zip(Document document, String zipFile) {
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < document.size(); i++) {
				Log.v("Compress", "Adding page " + i);
				// Each page contributes its original image for its own option.
				String absFile = getFileName(document.path, true, document
						.get(i).option, document.get(i).id);
				FileInputStream fi = new FileInputStream(absFile);
				origin = new BufferedInputStream(fi, BUFFER);

				// Entries are named by file name only, so the archive has no directories.
				String relFile = absFile.substring(absFile.lastIndexOf("/") + 1);
				ZipEntry entry = new ZipEntry(relFile);
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	// Message sending operations

	public static List<Sent> readSent() {
		// A missing file gives an empty list, and lines that Sent.parseSent rejects are skipped.
		List<Sent> sents = new ArrayList<Sent>();
		File file = new File(Preferences.sentInfoPath);
		try {
			if (file.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(file));
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					Sent sent = Sent.parseSent(line);
					if (sent != null)
						sents.add(sent);
				}
				br.close();
			}
		} catch (IOException e) {
		}
		return sents;
	}

	public static void saveSent(List<Sent> sents) {
		File file = new File(Preferences.sentInfoPath);
		try {
			// The whole file is rewritten from the list, one record per line.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			String newLine = System.getProperty("line.separator");
			for (Sent sent : sents) {
				bw.write(sent.toString() + newLine);
			}
			bw.close();
		} catch (IOException ignored) {
		}
	}

	public static List<Cloud> readClouds(String cloudsPath) {
		List<Cloud> clouds = new ArrayList<Cloud>();
		File file = new File(cloudsPath);
		try {
			if (file.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(file));
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					String[] tok = line.split("\t");
					// Lines without exactly four tab fields are skipped. Fields that read "null"
					// become null through the Cloud constructor.
					if (tok.length == 4) {
						clouds.add(new Cloud(tok[0], tok[1], tok[2], tok[3]));
					}
				}
				br.close();
			}
		} catch (IOException e) {
		}
		return clouds;
	}

	public static void writeClouds(String cloudsPath, List<Cloud> clouds) {
        File file = new File(cloudsPath);
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            String newLine = System.getProperty("line.separator");
            for (Cloud cloud : clouds) {
                // Null fields are written as the text "null", which readClouds turns back into
                // null.
                bw.write(cloud.title + "\t" + cloud.uri + "\t" + cloud.user
                        + "\t" + cloud.password + newLine);
            }
            bw.close();
        } catch (IOException ignored) {
        }
    }
	// General

	public static String getFormatDateDay(long date) {
		return dateFormatDay.format(date);
	}
	
	public static String getFormatDateFull(long date) {
		return dateFormatFull.format(date);
	}

	public static String getRelativeDate(long date) {
		// Both values are whole days since the epoch in UTC, so the day boundary is UTC midnight.
		// A difference of 0 gives "Today", 1 gives "Yesterday", and anything else, including
		// future dates, gets the day format.
		int today = (int) (new Date().getTime() / (1000 * 60 * 60 * 24));
		int oldDate = (int) (date / (1000 * 60 * 60 * 24));
		String str;
		switch (today - oldDate) {
		case 0:
			str = "Today";
			break;
		case 1:
			str = "Yesterday";
			break;
		default:
			str = getFormatDateDay(date);
		}

		return str;
	}

	public static String getFileName(String path, boolean original,
			int option, int id) {
		String result;
		// option indexes the options array, and a value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException. For example, path "/d", original, option 1 and id 7 give
		// "/d/orig_gray_00007.jpg".
		if (original)
			result = String.format("%s/orig_%s_%05d.jpg", path,
					options[option], id);
		else
			result = String.format("%s/thumb_%s_%05d.jpg", path,
					options[option], id);
		return result;
	}
	
	public static String[] getAllFileNames(String path, int id) {
		// The order is originals 0 to 2, then thumbnails 0 to 2. moveToOutbox relies on this order
		// being the same for both paths.
		String[] affix = { getFileName(path, true, 0, id), 
				getFileName(path, true, 1, id), 
				getFileName(path, true, 2, id),
				getFileName(path, false, 0, id),
				getFileName(path, false, 1, id),
				getFileName(path, false, 2, id) };
		return affix;
	}

	/**
	 * The option index stored in each Page selects the name part here.
	 */
	static String[] options = { "color", "gray", "monochrome" };

}
