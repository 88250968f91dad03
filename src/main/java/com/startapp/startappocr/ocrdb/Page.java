/*
 * Holds one page's image id, option and layout settings, and reads and writes them as one
 * tab-separated line of info.txt.
 */
package com.startapp.startappocr.ocrdb;

import android.util.Log;

import java.util.List;

public class Page {
	public String path;
	public int id;
	public int option;
	public int format;
	public int orientation;
	public int fitType;

	public Page() {
		this.id = -1;
		// Fields that parsePage finds absent keep these Preferences defaults.
		this.option = Preferences.defaultPageOption;
		this.format = Preferences.defaultPageFormat;
		this.orientation = Preferences.defaultPageOrientation;
		this.fitType = Preferences.defaultPageFitType;
	}

	public Page(String path, int id, int option, int format, int orientation,
			int fitType) {
		this.path = path;
		this.id = id;
		this.option = option;
		this.format = format;
		this.orientation = orientation;
		this.fitType = fitType;
	}

	static public Page parsePage(String path, String line) {
		// The id and option are required. Format, orientation and fit type are optional trailing
		// fields.
		String[] tokens = line.split("\t");
		if (tokens.length < 2)
			return null;
		else {
			try {
				Page page = new Page();
				page.id = Integer.parseInt(tokens[0]);
				page.option = Integer.parseInt(tokens[1]);
				if (tokens.length >= 3) {
					try {
                		page.format = Integer.parseInt(tokens[2]);
            		} catch (NumberFormatException e) {
            			// A non-numeric format is looked up by paper name and stored as its
            			// zero-based position in getPapers. Paper.id itself starts at 1. An
            			// unknown name keeps the default format.
            			List<Paper> papers = DataAdapter.getPapers();
            			boolean find = false;
            			for (int i = 0; i < papers.size() && !find; i++) {
            				find = papers.get(i).name.equals(tokens[2]);
            				if (find)
            					page.format = i;
            			}
            			if (!find)
            				Log.i("IO", "Paper " + tokens[2] + " not found.");
            		}
				}
				if (tokens.length >= 4)
					page.orientation = Integer.parseInt(tokens[3]);
				if (tokens.length >= 5)
					page.fitType = Integer.parseInt(tokens[4]);
				page.path = path;
				return page;
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	public String toString() {
		// The format is always written as a number, so a line that named a paper is rewritten in
		// numeric form on the next save.
		return this.id + "\t" + this.option + "\t" + this.format + "\t"
				+ this.orientation + "\t" + this.fitType;
	}
}
