/*
 * Holds a document's pages in order, together with its directory, title, date, cloud target and
 * message. A non-empty message marks the document as sent.
 */
package com.startapp.startappocr.ocrdb;

import java.util.ArrayList;

public class Document extends ArrayList<Page> {
	public String path;
	public String title;
	public long date;
	public Cloud cloud;
	public String message;

	public Document(String path, String title, long date) {
		this.path = path;
		this.title = title;
		this.date = date;
		this.cloud = null;
		this.message = null;
	}
	
	public boolean isSent() {
		return this.message != null && this.message.length() != 0;
	}

}
