package com.startapp.scan2dms2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs toDo off the UI thread behind a progress dialog that shows the message. UI work inside
 * toDo is posted with runOnUiThread.
 */
public abstract class LongTask extends AsyncTask<Void, Void, Void> {
	private final ProgressDialog dialog;

	public LongTask(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	public abstract void toDo();

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		toDo();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
