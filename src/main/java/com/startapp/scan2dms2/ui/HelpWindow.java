/*
 * Shows a help page in a dialog holding a WebView and a close button. The one-argument form picks
 * a bundled asset page from the type of the calling activity.
 */
package com.startapp.scan2dms2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.startapp.scan2dms2.AlbumActivity;
import com.startapp.scan2dms2.HomescreenActivity;
import com.startapp.scan2dms2.R;

public class HelpWindow {

	public static void showPage(final Context context, String fileUrl){

		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_help, null);
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(dialogLayout);
		
		WebView webview = (WebView)dialogLayout.findViewById(R.id.dialog_help_webview);
		
		// The URL is loaded as given, so callers choose the page source.
		webview.loadUrl(fileUrl);
		
		dialogLayout.findViewById(R.id.dialog_help_close).setClickable(true);

		dialogLayout.findViewById(R.id.dialog_help_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public static void showPage(Context context){

		boolean ok = false;
		
		String url = "file:///android_asset/help/";
		
		// isInstance also matches subclasses of these activities.
		if (HomescreenActivity.class.isInstance(context)){

			ok = true;
			url += "activity_homescreen/index.html";
		}
		else if (AlbumActivity.class.isInstance(context)){

			ok = true;
			url += "activity_album/index.html";
		}
		
		// Any other context gets no dialog at all.
		if (ok){
			
			showPage(context, url);
		}
	}
}
