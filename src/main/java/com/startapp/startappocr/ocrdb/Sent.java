/*
 * Records one sent document as a tab-separated line. The constructor snapshots a document's title,
 * date, page count and destination along with the current time. toString writes the five fields
 * and parseSent reads them back in the same order. compareTo orders records by send time, oldest
 * first.
 */
package com.startapp.startappocr.ocrdb;

import java.util.Date;

public class Sent implements Comparable<Sent>
{
	public String title;
	public long creationDate;
	public long sentDate;
	public int pages;
	public String destination;
	
	public Sent(Document document, String destination)
	{
		// Tabs are replaced so that the line from toString splits back into exactly five tokens.
		this.title = document.title.replace("\t", " ");
		this.creationDate = document.date;
		this.sentDate = (new Date()).getTime();
		this.pages = document.size();
		this.destination = destination.replace("\t", " ");
	}
	
	private Sent()
	{	
	}
	
	public static Sent parseSent(String line)
	{
		Sent ret = null;
		
		if(line != null)
		{
			String[] tokens = line.split("\t");
			
			// Any other token count returns null. Since split drops trailing empty strings, an
			// empty destination also yields four tokens and null. Malformed numbers throw
			// NumberFormatException.
			if(tokens.length == 5)
			{
				ret = new Sent();

				ret.title = tokens[0];
				ret.creationDate = Long.parseLong(tokens[1]);
				ret.pages = Integer.parseInt(tokens[2]);
				ret.sentDate = Long.parseLong(tokens[3]);			
				ret.destination = tokens[4];
			}
		}

		return ret;
	}
	
	@Override
	public String toString()
	{
		return title + "\t" + creationDate + "\t" + pages + "\t" + sentDate + "\t" + destination;
	}

	@Override
	public int compareTo(Sent another)
	{
		if(this.sentDate < another.sentDate)
			return -1;
		else if(this.sentDate > another.sentDate)
			return 1;
		else
			return 0;
	}
}
