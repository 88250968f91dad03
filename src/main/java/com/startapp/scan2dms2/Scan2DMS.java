package com.startapp.scan2dms2;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none at hand (DataAdapter.getPapers).
 */
public class Scan2DMS extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
