/*
 * Stores a document as a directory whose info.txt holds the title, date in milliseconds, cloud
 * line and message, followed by one line per page. readDocument first rewrites info.txt so that a
 * title spread over several lines becomes one line, then parses it, and saveDocument writes the
 * same layout. Page and document codes are read back from the numeric suffixes of image and
 * directory names, and getNextCode picks the next free one from the sorted list.
 */
package com.startapp.startappocr.ocrdb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DataStorage {
	public static Document readDocument(String path) {
		Document result = null;
		File file = new File(path);
		if (file.exists()) {
			File infoFile = new File(path + "/info.txt");
			if (infoFile.exists()) {
				// These defaults stand in when info.txt has fewer lines. A non-numeric date line
				// throws NumberFormatException out of this method.
				String title = "noname";
				long date = new Date().getTime();
				Cloud cloudData = null;
				String message = null;
				try {
					checkInfoFile(path + "/info.txt");
					BufferedReader br = new BufferedReader(new FileReader(infoFile));
					String getline = br.readLine();
					if (getline != null)
						title = getline;
					getline = br.readLine();
					if (getline != null)
						date = Long.parseLong(getline);
					getline = br.readLine();
					if (getline != null)
						cloudData = Cloud.parseCloud(getline);
					getline = br.readLine();
					if (getline != null)
						message = getline;

					result = new Document(path, title, date);
					result.cloud = cloudData;
					result.message = message;
					while (true) {
						getline = br.readLine();
						if (getline == null)
							break;
						// Lines that Page.parsePage rejects are dropped.
						Page page = Page.parsePage(path, getline);
						if (page != null) { 
							result.add(page);
						}
					}
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	// Joins a title that spans several lines back into the first line
	private static void checkInfoFile(String path) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(path));
		while (true) {
			String line = br.readLine();
			if (line == null)
				break;
			lines.add(line);
		}
		br.close();

		// Finds the date line by walking back, past trailing blanks, to an empty line that follows
		// an all-digit line. Without one (a cloud line is set, or the file is short) the walk stops
		// at line 1, so the title is line 0 alone.
		int m = lines.size() - 1;
		// The trailing-blank walk stops at index 3, so the date search starts no earlier than
		// there.
		while (m > 3 && lines.get(m).length() == 0)
			m--;
		while (m > 1 && (lines.get(m).length() != 0 || !lines.get(m - 1).matches("[0-9]+")))
			m--;
		m--;

		while (m > 1) {
			lines.set(0, lines.get(0) + " " + lines.get(1));
			lines.remove(1);
			m--;
		}
		
		// The file is rewritten even when nothing was joined.
		BufferedWriter bw = new BufferedWriter(new FileWriter(path));
		String newLine = System.getProperty("line.separator");
		for (int i = 0; i < lines.size(); i++) {
			bw.write(lines.get(i) + newLine);
		}
		bw.close();
	}

	/**
	 * Writes the layout readDocument expects, with a null cloud or message as an empty line. path
	 * is updated only if the write succeeds, and the result tells whether it did.
	 */
	public static boolean saveDocument(Document document, String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(path + "/info.txt");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            String newLine = System.getProperty("line.separator");
            bw.write(document.title + newLine);
            bw.write(Long.toString(document.date) + newLine);
            bw.write((document.cloud == null ? "" : document.cloud.toString()) + newLine);
            bw.write((document.message == null ? "" : document.message) + newLine);
            for (int i = 0; i < document.size(); i++) {
                bw.write(document.get(i).toString() + newLine);
            }
            bw.close();
            // The path changes only after a successful write, so a failed save leaves the document
            // pointing at its old directory.
            document.path = path;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

	private static boolean deleteDirectory(File path) {
		if (path.exists()) {
			// Recurses into subdirectories first, because File.delete removes only empty
			// directories. The result reports only the deletion of the top directory.
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (path.delete());
	}

	public static void deleteDocument(Document document) {
		deleteDirectory(new File(document.path));
	}

	public static List<Integer> getPagesCodes(String dirPath) {
		List<Integer> codes = new ArrayList<Integer>();
		File path = new File(dirPath);
		File[] files = path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getAbsolutePath().endsWith(".jpg") && !file.isDirectory();
			}
		});
		// A missing or unreadable directory gives an empty list.
		for (File f : files == null ? new File[0] : files) {
			String curPath = f.getAbsolutePath();
			try {
				// The last nine characters hold the id and extension. For example,
				// "orig_color_00012.jpg" ends in "00012.jpg", which gives 12. Several images share
				// an id, so duplicates are skipped, and names without a numeric suffix are
				// ignored.
				int code = Integer.parseInt(curPath.substring(curPath.length() - 9).replace(".jpg", ""));
				if (!codes.contains(code)) {
					codes.add(code);
				}
			} catch (Exception e) {
			}
		}
		Collections.sort(codes);
		return codes;
	}

	public static List<Integer> getDocumentsCodes(String dirPath) {
		List<Integer> codes = new ArrayList<Integer>();
		File path = new File(dirPath);
		File[] files = path.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (files != null) {
			for (File file : files) {
				String curPath = file.getAbsolutePath();
				try {
					// The last five characters of a name such as doc_00003 give 3, and non-numeric
					// names are skipped.
					codes.add(Integer.parseInt(curPath.substring(curPath
							.length() - 5)));
				} catch (Exception ignored) {
				}
			}
		}
		Collections.sort(codes);
		return codes;
	}

	public static int getNextCode(List<Integer> codes) {
		// Assumes the list is sorted ascending, as both code readers return it. An empty list
		// gives 1.
		return (codes.size() == 0) ? 1 : codes.get(codes.size() - 1) + 1;
	}
}
