package com.startapp.scan2dms2.connectivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.ocrdb.Sent;
import com.startapp.startappocr.ocrdb.SystemInformation;

import java.io.File;
import java.util.List;

/**
 * Sends the compiled PDF (Preferences.pdfPath) to an app that the user picks, then records the
 * sending in sent.txt and marks the document sent.
 */
public class ShareHelper {
	private final Context context;
	private final Document document;

	public ShareHelper(Context context, Document document) {
		this.context = context;
		this.document = document;
	}

	public void share() {
		final ResolveInfo[] apps = SystemInformation.getPackages(context, shareIntent());
		new AlertDialog.Builder(context)
				.setTitle("Send with")
				.setAdapter(new ShareIntentListAdapter(context, apps), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(apps[which]);
					}
				})
				.show();
	}

	private Intent shareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/pdf");
		return intent;
	}

	private void send(ResolveInfo app) {
		ActivityInfo activity = app.activityInfo;
		String label = activity.applicationInfo.loadLabel(context.getPackageManager()).toString();
		Intent intent = shareIntent();
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Preferences.pdfPath)));
		intent.setClassName(activity.packageName, activity.name);
		context.startActivity(intent);

		List<Sent> sent = DataAdapter.readSent();
		sent.add(new Sent(document, label));
		DataAdapter.saveSent(sent);
		document.message = "Sent to " + label;
		DataAdapter.saveDocument(document);
	}
}
