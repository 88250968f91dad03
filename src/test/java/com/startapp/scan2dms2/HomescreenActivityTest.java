package com.startapp.scan2dms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.startapp.scan2dms2.ui.HelpWindow;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.ocrdb.Sent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class HomescreenActivityTest extends AppTest {

	static String label(HomescreenActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void labelsCountWorkingPagesUnsentDocumentsAndSentLines() {
		ActivityController<HomescreenActivity> home = Robolectric.buildActivity(HomescreenActivity.class).setup();
		HomescreenActivity activity = home.get();
		assertEquals("Scan", label(activity, R.id.btn_scan_text));
		assertEquals("Documents", label(activity, R.id.btnOutboxText));
		assertEquals("Sent", label(activity, R.id.main_btnSentboxText));
		assertTrue(new File(Preferences.papersInfoPath).exists());

		Document working = DataAdapter.getWorkingDocument();
		addPage(working, 0, 0, 0, 0);
		addPage(working, 1, 0, 0, 0);
		Document unsent = outboxDocument("unsent", System.currentTimeMillis(), 1);
		Document sent = outboxDocument("sent", System.currentTimeMillis(), 1);
		sent.message = "Sent to Mail";
		DataAdapter.saveDocument(sent);
		DataAdapter.saveSent(Arrays.asList(new Sent(sent, "Mail"), new Sent(unsent, "Mail"), new Sent(sent, "Drive")));

		home.pause().resume();
		assertEquals("Scan (2)", label(activity, R.id.btn_scan_text));
		assertEquals("Documents (1)", label(activity, R.id.btnOutboxText));
		assertEquals("Sent (3)", label(activity, R.id.main_btnSentboxText));
	}

	@Test
	public void settingsShowsToast() {
		HomescreenActivity activity = Robolectric.setupActivity(HomescreenActivity.class);
		activity.btnSettings_click(null);
		assertEquals("No settings available yet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpPagesForHomeAndAlbumOnly() throws Exception {
		HomescreenActivity home = Robolectric.setupActivity(HomescreenActivity.class);
		HelpWindow.showPage(home);
		AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		WebView page = (WebView) help.findViewById(R.id.dialog_help_webview);
		assertEquals("file:///android_asset/help/activity_homescreen/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(home.getAssets().open("help/activity_homescreen/index.html").read() > 0);
		help.findViewById(R.id.dialog_help_close).performClick();
		assertFalse(help.isShowing());

		HelpWindow.showPage(Robolectric.setupActivity(AlbumActivity.class));
		page = (WebView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_help_webview);
		assertEquals("file:///android_asset/help/activity_album/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(home.getAssets().open("help/activity_album/index.html").read() > 0);

		Object shown = ShadowAlertDialog.getLatestDialog();
		HelpWindow.showPage(Robolectric.setupActivity(OutboxActivity.class));
		assertSame(shown, ShadowAlertDialog.getLatestDialog());
	}
}
