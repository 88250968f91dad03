package com.startapp.scan2dms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.startapp.startappocr.CameraPreviewActivity;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Date;

public class AlbumActivityTest extends AppTest {

	static AlbumActivity album() {
		Document working = DataAdapter.getWorkingDocument();
		addPage(working, 0, 0, 0, 0);
		addPage(working, 0, 1, 1, 0);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return album;
	}

	@Test
	public void pagerShowsTheLastPageAndEditResultIsStoredInThatPage() {
		AlbumActivity album = album();
		assertEquals(2, album.listView.getSize());
		assertEquals("2/2", ((TextView) album.findViewById(R.id.control_album_list_page_index)).getText().toString());
		assertEquals("A5 Landscape", ((TextView) album.findViewById(R.id.control_album_list_page_info)).getText().toString());

		album.findViewById(R.id.control_album_list_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(EditPageActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(1, edit.intent.getIntExtra("page", -1));
		assertEquals(Preferences.path, edit.intent.getStringExtra("doc_path"));

		Intent result = new Intent().putExtra("page_id", 2).putExtra("option", 2).putExtra("fit_type", 1)
				.putExtra("paper_type", 3).putExtra("layout_type", 0);
		shadowOf(album).receiveResult(edit.intent, Activity.RESULT_OK, result);
		Document working = DataAdapter.getWorkingDocument();
		assertEquals("1\t0\t0\t0\t0", working.get(0).toString());
		assertEquals("2\t2\t3\t0\t1", working.get(1).toString());

		album.activity_album_add_page_click(null);
		assertEquals(CameraPreviewActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createDocumentMovesThePagesToTheOutbox() {
		AlbumActivity album = album();
		album.activity_album_upload_click(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.dialog_create_document_name);
		assertEquals("scanned-" + DataAdapter.getFormatDateFull(new Date().getTime()), name.getText().toString());
		dialog.findViewById(R.id.dialog_create_document_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, DataAdapter.getWorkingDocument().size());

		album.activity_album_upload_click(null);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_create_document_name)).setText("Invoice\nMarch");
		dialog.findViewById(R.id.dialog_create_document_ok).performClick();
		assertEquals(HomescreenActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

		Document moved = DataAdapter.getUnasignedDocuments().get(0);
		assertEquals(Preferences.outboxPath + "/doc_00001", moved.path);
		assertEquals("Invoice March", moved.title);
		assertEquals(2, moved.size());
		for (String file : DataAdapter.getAllFileNames(moved.path, 2))
			assertTrue(new File(file).exists());
		assertEquals(0, DataAdapter.getWorkingDocument().size());
		HomescreenActivity home = Robolectric.setupActivity(HomescreenActivity.class);
		assertEquals("Documents (1)", HomescreenActivityTest.label(home, R.id.btnOutboxText));
		assertEquals("Scan", HomescreenActivityTest.label(home, R.id.btn_scan_text));
	}
}
