/*
 * Converts a document to a PDF at Preferences.pdfPath inside a LongTask labelled "Compiling PDF",
 * then switches to the UI thread to share it through ShareHelper. The context must be an Activity,
 * because it is cast to one for runOnUiThread.
 */
package com.startapp.scan2dms2.connectivity;

import android.app.Activity;
import android.content.Context;

import com.startapp.scan2dms2.documentformats.MerePDFConvertor;
import com.startapp.scan2dms2.ui.LongTask;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;

public class ApplicationConnector
{
	public static void sendToApplication(Context context, Document document)
	{
		LongTask lt=new LongTask(context,"Compiling PDF")
		{			
			@Override
			public void toDo()
			{				
				MerePDFConvertor convertor=new MerePDFConvertor();
				convertor.convert(document, Preferences.pdfPath);
				((Activity) context).runOnUiThread(new Runnable() 
				{					
					@Override
					public void run() 
					{
						// Runs only after convert has returned, so the share works on the PDF that
						// was just built.
						ShareHelper sh=new ShareHelper(context,document);
						sh.share();						
					}
				});				
			}
		};		
		lt.execute();		
	}
}
