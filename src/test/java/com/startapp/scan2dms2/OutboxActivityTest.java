package com.startapp.scan2dms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.scan2dms2.ui.AlbumListViewV2;
import com.startapp.scan2dms2.ui.DocumentShelf;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class OutboxActivityTest extends AppTest {
	static final long DAY = 24L * 3600 * 1000;

	/** The shelf at index, laid out so that its thumbnails are made. */
	static DocumentShelf shelf(OutboxActivity outbox, int index) {
		ListView list = (ListView) outbox.findViewById(R.id.activity_document_history_list);
		DocumentShelf shelf = (DocumentShelf) list.getAdapter().getView(index, null, list);
		shelf.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		return shelf;
	}

	static View thumbnail(DocumentShelf shelf, int index) {
		ViewGroup row = (ViewGroup) ((ViewGroup) shelf.findViewById(R.id.control_document_shelf_list)).getChildAt(0);
		return row.getChildAt(index);
	}

	@Test
	public void shelvesByDayNewestFirstWithTapMenuAndDelete() {
		long now = System.currentTimeMillis();
		Document old = outboxDocument("old", now - 3 * DAY, 1);
		Document first = outboxDocument("first", now, 1);
		Document sent = outboxDocument("sent", now, 2);
		sent.message = "Sent to Mail";
		DataAdapter.saveDocument(sent);
		OutboxActivity outbox = Robolectric.buildActivity(OutboxActivity.class).setup().get();
		ListView list = (ListView) outbox.findViewById(R.id.activity_document_history_list);
		assertEquals(2, list.getAdapter().getCount());
		DocumentShelf today = shelf(outbox, 0), older = shelf(outbox, 1);
		assertEquals("Today", ((TextView) today.findViewById(R.id.control_document_shelf_label)).getText().toString());
		assertEquals(DataAdapter.getFormatDateDay(old.date / DAY * DAY),
				((TextView) older.findViewById(R.id.control_document_shelf_label)).getText().toString());
		assertEquals(2, today.adapter.getCount());
		assertEquals(1, older.adapter.getCount());
		assertEquals(View.VISIBLE, thumbnail(today, 0).findViewById(R.id.control_document_shelf_mail).getVisibility());
		assertEquals(View.GONE, thumbnail(today, 1).findViewById(R.id.control_document_shelf_mail).getVisibility());
		View reused = today.adapter.getView(0, thumbnail(today, 1), null); // the sent row now shows an unsent one
		assertEquals(View.VISIBLE, reused.findViewById(R.id.control_document_shelf_mail).getVisibility());

		thumbnail(today, 0).findViewById(R.id.album_item_image).performClick();
		Intent info = shadowOf(outbox).getNextStartedActivityForResult().intent;
		assertEquals(DocumentInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(first.path, info.getStringExtra("doc_path"));
		assertEquals(4, info.getIntExtra("pages_count", 0));

		thumbnail(older, 0).findViewById(R.id.album_item_image).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("old", ((TextView) menu.findViewById(R.id.document_menu_title)).getText().toString());
		menu.findViewById(R.id.document_menu_edit).performClick();
		assertEquals(old.path, shadowOf(outbox).getNextStartedActivityForResult().intent.getStringExtra("doc_path"));

		thumbnail(today, 0).findViewById(R.id.album_item_image).performLongClick();
		menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		menu.findViewById(R.id.document_menu_delete).performClick();
		assertFalse(new File(first.path).exists());
		assertEquals(1, today.adapter.getCount());
		assertEquals("sent", ((Document) today.adapter.getItem(0)).title);

		outbox.btnHome_click(null);
		assertEquals(HomescreenActivity.class.getName(), shadowOf(outbox).getNextStartedActivity().getComponent().getClassName());
		RoboMenu options = new RoboMenu(outbox);
		assertTrue(outbox.onCreateOptionsMenu(options));
		assertTrue(options.findItem(R.id.action_settings) != null);
	}

	@Test
	public void documentInfoShowsThePagesAndSavesPageEdits() {
		Document doc = outboxDocument("Invoice", System.currentTimeMillis(), 2);
		Intent intent = new Intent().putExtra("doc_path", doc.path);
		DocumentInfo info = Robolectric.buildActivity(DocumentInfo.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Invoice", ((TextView) info.findViewById(R.id.document_info_name)).getText().toString());
		assertEquals("Today", ((TextView) info.findViewById(R.id.document_info_scanned)).getText().toString());
		assertEquals(2, ((AlbumListViewV2) info.findViewById(R.id.album_list)).getSize());

		info.findViewById(R.id.control_album_list_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(doc.path, edit.intent.getStringExtra("doc_path"));
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("page_id", 1)
				.putExtra("option", 1).putExtra("fit_type", 1).putExtra("paper_type", 2).putExtra("layout_type", 1));
		Document saved = DataStorage.readDocument(doc.path);
		assertEquals("1\t1\t2\t1\t1", saved.get(0).toString());
		assertEquals("2\t0\t0\t0\t0", saved.get(1).toString());

		info.document_info_onCancel_click(null);
		assertTrue(info.isFinishing());
	}
}
