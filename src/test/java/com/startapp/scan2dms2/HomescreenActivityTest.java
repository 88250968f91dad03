package com.startapp.scan2dms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.ocrdb.Sent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
}
