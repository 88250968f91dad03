/*
 * Holds app-wide storage paths and a few user settings in static fields. The static initializer
 * builds every path under one folder on external storage and creates that folder and its outbox
 * and sent subfolders, so the paths exist before any method runs. Init copies the bundled
 * papers.txt asset to papersInfoPath. read loads the report names and whell from the default
 * shared preferences, filling in fallback strings. write saves those fields back and then reloads
 * them.
 */
package com.startapp.startappocr.ocrdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Preferences
{
	/**
	 * This is set before the static block below runs, because static initializers execute in
	 * textual order; every other path is built from it.
	 */
	public static String path = Environment.getExternalStorageDirectory() + "/StartAppOCR";
	public static String outboxPath;
	public static String sentPath;
	public static String cloudPath;
	public static String imagePath;
	public static String originalImagePath;
	public static String workingInfoPath;
	public static String papersInfoPath;
	public static String sentInfoPath;
	public static String pdfPath;
	public static String zipPath;
	
	
	public static String whell;
	
	public static String report1;
	public static String report2;
	public static String report3;
	public static String report4;
	
	public static int defaultPageOption;
	public static int defaultPageFormat;
	public static int defaultPageOrientation;
	public static int defaultPageFitType;

	public static void Init(Context context)
	{
		// Each call overwrites any existing copy at papersInfoPath. An IOException, such as a
		// missing asset or unwritable storage, is only printed and leaves the copy missing or
		// partial.
		try(InputStream in = context.getAssets().open("papers.txt");
			OutputStream out = new FileOutputStream(papersInfoPath))
		{
			
			byte[] buffer = new byte[1024];
			int read;
			
			// read returns -1 at end of stream, and only the bytes actually read are written, so a
			// final chunk of 300 bytes writes 300 bytes, not 1024.
			while((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			
			in.close();
			out.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void read(Context context)
	{
		report1 = PreferenceManager.getDefaultSharedPreferences(context).getString("Report 1", null);
		report2 = PreferenceManager.getDefaultSharedPreferences(context).getString("Report 2", null);
		report3 = PreferenceManager.getDefaultSharedPreferences(context).getString("Report 3", null);
		report4 = PreferenceManager.getDefaultSharedPreferences(context).getString("Report 4", null);
		
		whell = PreferenceManager.getDefaultSharedPreferences(context).getString("Whell", null);
		
		// A missing key yields null, which is replaced by a placeholder name, so after read none
		// of these fields is null.
		if(report1 == null)
			report1 = "report1";
		if(report2 == null)
			report2 = "report2";
		if(report3 == null)
			report3 = "report3";
		if(report4 == null)
			report4 = "report4";
		if(whell == null)
			whell = "whell";
	}
	
	public static void write(Context context)
	{
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		prefs.putString("Report 1", report1);
		prefs.putString("Report 2", report2);
		prefs.putString("Report 3", report3);
		prefs.putString("Report 4", report4);
		
		prefs.putString("Whell", whell);
		
		// commit writes synchronously, so the read that follows sees the stored values and applies
		// the same null fallbacks.
		prefs.commit();
		
		read(context);
	}

	static
	{
		File file = new File(path);
		
		// mkdirs also creates missing parent folders. Its result is not checked, so a failure
		// shows up only when files are opened later.
		if(!file.exists())
			file.mkdirs();
		
		outboxPath = path + "/outbox";
		file = new File(outboxPath);
		
		if(!file.exists())
			file.mkdirs();
		
		sentPath = path + "/sent";
		file = new File(sentPath);
		
		if(!file.exists())
			file.mkdirs();
		
		cloudPath = path + "/cloud.txt";
		
		imagePath = path + "/picture.jpg";
		originalImagePath = path + "/original.jpg";
		workingInfoPath = path + "/info.txt";
		papersInfoPath = path + "/papers.txt";
		sentInfoPath = path + "/sent.txt";
		pdfPath = path + "/attachement.pdf";
		zipPath = path + "/attachement.zip";
		
		defaultPageOption = 0;
		defaultPageFormat = 0;
		defaultPageOrientation = 0;
		defaultPageFitType = 0;
	}
}
