/*
 * Runs the app's launcher activity under Robolectric, prints each visible TextView on its screen
 * and saves a PNG of the drawn window. The package manager supplies the launch intent, so
 * whichever activity the manifest marks as MAIN/LAUNCHER is started. setup() takes the activity to
 * the resumed state before its decor view is walked by print and then drawn into a bitmap of the
 * view's own size.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (mvn -Pstart test): its MAIN/LAUNCHER Activity from the manifest, under
 * Robolectric. Prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// If the launcher component is not an Activity subclass, asSubclass throws
		// ClassCastException. If no launcher exists, getLaunchIntentForPackage returns null and
		// this line throws NullPointerException.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(main, launch).setup().get().getWindow().getDecorView();
		print(screen);
		// Native graphics mode gives the decor view a real laid-out width and height. With a zero
		// size, createBitmap would throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory. The target directory must
		// already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	/**
	 * Walks depth first in child order, so texts print in layout order. Only TextViews are checked
	 * for visibility, so the children of a hidden ViewGroup are still visited.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
