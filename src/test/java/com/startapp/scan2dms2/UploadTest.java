/*
 * Exercises sending a document from its info screen: the register dialog with its countdown and
 * purchase button, the offline, unpaid and owned paths of PlayStoreConnector, the share list of
 * installed apps, and the sent history with its per-day grouping and detail screen. installApp
 * registers a test app that takes ACTION_SEND, so the share dialog has one entry. pickAndCheckSent
 * clicks that entry and checks the started intent, the written PDF, the sent log and the
 * document's stored sent flag. Documents come from AppTest's outboxDocument, and the log is read
 * and written through DataAdapter.
 */
package com.startapp.scan2dms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.billing.IabHelper;
import com.startapp.billing.PlayStoreConnector;
import com.startapp.scan2dms2.ui.RegisterCounter;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startappocr.ocrdb.Sent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class UploadTest extends AppTest {
	/**
	 * The length of a day in milliseconds, used to place sent entries 1, 5 and 9 days back.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/** An installed app, labelled label, that takes ACTION_SEND of any type. */
	static void installApp(String label) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The package name comes from the label, so installApp("Mail") gives com.example.mail, the
		// package pickAndCheckSent expects.
		ComponentName send = new ComponentName("com.example." + label.toLowerCase(), "com.example.Send");
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = send.getPackageName();
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(pkg);
		shadowOf(pm).addActivityIfNotPresent(send);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("*/*");
		shadowOf(pm).addIntentFilterForActivity(send, filter);
	}

	static DocumentInfo documentInfo(Document doc) {
		return Robolectric.buildActivity(DocumentInfo.class, new Intent().putExtra("doc_path", doc.path)).setup().get();
	}

	/** Picks the app at index in the share dialog and checks what reached it and what was recorded. */
	static void pickAndCheckSent(android.app.Activity activity, Document doc) {
		// The share dialog must be the latest dialog shown, so this is called right after the
		// upload opens it.
		AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter apps = share.getListView().getAdapter();
		// Exactly one row is expected, so the installed Mail app must be the only taker of
		// ACTION_SEND.
		assertEquals(1, apps.getCount());
		View row = apps.getView(0, null, share.getListView());
		assertEquals("Mail", ((TextView) row.findViewById(R.id.control_action_sent_text)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.control_action_sent_logo)).getDrawable());
		shadowOf(share).clickOnItem(0);

		// getNextStartedActivity returns the send intent started by the click on the given
		// activity and removes it from the queue.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.mail", sent.getComponent().getPackageName());
		assertEquals(Uri.fromFile(new File(Preferences.pdfPath)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(Preferences.pdfPath).length() > 0);
		List<Sent> log = DataAdapter.readSent();
		assertEquals(1, log.size());
		// Title, destination and page count are compared as one string; for the two-page invoice
		// this reads "Invoice Mail 2".
		assertEquals(doc.title + " Mail " + doc.size(), log.get(0).title + " " + log.get(0).destination + " " + log.get(0).pages);
		// The document is read back from storage, so the sent flag must have been persisted, not
		// just set on the object in memory.
		assertTrue(DataStorage.readDocument(doc.path).isSent());
	}

	@Test
	public void newUserWaitsForTheCountdownThenSendsThePdf() throws Exception {
		installApp("Mail");
		Document doc = outboxDocument("Invoice", System.currentTimeMillis(), 2);
		DocumentInfo info = documentInfo(doc);
		info.document_info_onUpload_click(null);
		AlertDialog register = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Idling the main looper runs the work the dialog posted, so the continue button is
		// checked once the counter is running.
		ShadowLooper.idleMainLooper();
		TextView next = (TextView) register.findViewById(R.id.register_continue);
		assertFalse(next.isEnabled());
		register.findViewById(R.id.register_purchase).performClick(); // the billing stand-in answers unpaid
		// Clicking purchase while unpaid must not create b.bin, the file whose presence the other
		// test ties to a recorded purchase.
		assertFalse(new File(info.getFilesDir(), "b.bin").exists());

		Field start = RegisterCounter.class.getDeclaredField("lastTime"); // 10 to 19 s: let 20 s pass
		start.setAccessible(true);
		RegisterCounter counter = (RegisterCounter) register.findViewById(R.id.register_counter);
		// Moving lastTime 20000 ms into the past makes the counter see more time elapsed than its
		// longest wait. The one-second idle then runs a tick, which enables continue.
		start.setLong(counter, start.getLong(counter) - 20000);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(next.isEnabled());
		next.performClick();
		// Continue closes the register dialog, leaving the share dialog as the latest one for
		// pickAndCheckSent.
		assertFalse(register.isShowing());
		pickAndCheckSent(info, doc);

		HomescreenActivity home = Robolectric.setupActivity(HomescreenActivity.class);
		assertEquals("Documents", HomescreenActivityTest.label(home, R.id.btnOutboxText));
		// The new home screen reads the stored log, so "Sent (1)" confirms the record was saved.
		assertEquals("Sent (1)", HomescreenActivityTest.label(home, R.id.main_btnSentboxText));
	}

	@Test
	public void paidCheckOfflineUnpaidAndOwned() throws Exception {
		installApp("Mail");
		Document doc = outboxDocument("Paid", System.currentTimeMillis(), 1);
		DocumentInfo info = documentInfo(doc);
		File paid = new File(info.getFilesDir(), "b.bin");
		PlayStoreConnector store = new PlayStoreConnector();

		ConnectivityManager network = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo connection : network.getAllNetworkInfo())
			shadowOf(connection).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// With every network disconnected, nothing counts as purchased, and starting a purchase
		// only shows the connection toast.
		assertFalse(store.isPurchased(info));
		store.initiatePurchase(info);
		assertEquals("You must be connected to the Internet in order to purchase full version.", ShadowToast.getTextOfLatestToast());

		for (NetworkInfo connection : network.getAllNetworkInfo())
			shadowOf(connection).setConnectionStatus(NetworkInfo.State.CONNECTED);
		// Once connected but with the item not owned, starting a purchase still writes no b.bin.
		assertFalse(store.isPurchased(info));
		store.initiatePurchase(info);
		assertFalse(paid.exists());

		// Marks the full-version item as owned, so the billing helper reports it on the next
		// isPurchased call.
		IabHelper.markOwnedForTest("scan2dms_full_version");
		assertFalse(store.isPurchased(info)); // this check records the purchase for the next ones
		assertTrue(paid.exists());
		assertTrue(store.isPurchased(info));
		info.document_info_onUpload_click(null); // no countdown: the apps at once
		pickAndCheckSent(info, doc);
	}

	@Test
	public void sentHistoryGroupsByDayAndOpensDetails() throws Exception {
		installApp("Mail");
		// With an empty log, the list has one row: the "No documents sent" heading.
		DocumentHistoryActivity empty = Robolectric.setupActivity(DocumentHistoryActivity.class);
		ListView list = (ListView) empty.findViewById(R.id.activity_document_history_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("No documents sent", text(list, 0, R.id.sent_group_date));

		long now = System.currentTimeMillis();
		// Each entry is tab-separated, as the detail assertions show: title, created time, pages,
		// sent time and destination. Entry a was created 9 days ago and sent now. Entry b was sent
		// 5 days ago to Gone, which has no installed app. Entry c was sent yesterday, and d a
		// second ago.
		List<Sent> log = Arrays.asList(Sent.parseSent("a\t" + (now - 9 * DAY) + "\t3\t" + now + "\tMail"),
				Sent.parseSent("b\t1\t1\t" + (now - 5 * DAY) + "\tGone"),
				Sent.parseSent("c\t1\t2\t" + (now - DAY) + "\tMail"),
				Sent.parseSent("d\t1\t1\t" + (now - 1000) + "\tMail"));
		DataAdapter.saveSent(log);
		DocumentHistoryActivity history = Robolectric.setupActivity(DocumentHistoryActivity.class);
		list = (ListView) history.findViewById(R.id.activity_document_history_list);
		// Seven rows: the four entries plus headings for today (a, d), yesterday (c) and five days
		// back (b). In order: 0 Today, 1 a, 2 d, 3 Yesterday, 4 c, 5 the date heading, 6 b.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Today 2 doc(s)", text(list, 0, R.id.sent_group_date) + " " + text(list, 0, R.id.sent_group_documents));
		assertEquals("a Mail 3 Today", text(list, 1, R.id.document_sent_info_title) + " " + text(list, 1, R.id.document_sent_info_destination)
				+ " " + text(list, 1, R.id.document_sent_info_pages) + " " + text(list, 1, R.id.document_sent_info_sent_date));
		assertEquals("Yesterday 1 doc(s)", text(list, 3, R.id.sent_group_date) + " " + text(list, 3, R.id.sent_group_documents));
		assertEquals(DataAdapter.getFormatDateDay(now - 5 * DAY), text(list, 5, R.id.sent_group_date));
		// Row 1 is a, sent to Mail, which has an installed app to show. Row 6 is b, sent to Gone,
		// for which no drawable is set.
		assertNotNull(logo(list, 1));
		assertNull(logo(list, 6));

		// Clicking an entry row starts the detail screen with the entry's toString in the "sent"
		// extra, and the detail screen shows its fields.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(history).getNextStartedActivity();
		assertEquals(DocumentSentInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(log.get(0).toString(), details.getStringExtra("sent"));
		list.performItemClick(null, 0, 0); // a day's heading opens nothing
		assertNull(shadowOf(history).getNextStartedActivity());

		DocumentSentInfoActivity info = Robolectric.buildActivity(DocumentSentInfoActivity.class, details).setup().get();
		assertEquals("a", ((TextView) info.findViewById(R.id.document_sent_info_title)).getText().toString());
		assertEquals("3", ((TextView) info.findViewById(R.id.document_sent_info_pages)).getText().toString());
		// The detail screen shows both dates in the full format: sent now, created nine days
		// earlier.
		assertEquals(DataAdapter.getFormatDateFull(now), ((TextView) info.findViewById(R.id.document_sent_info_sent_date)).getText().toString());
		assertEquals(DataAdapter.getFormatDateFull(now - 9 * DAY), ((TextView) info.findViewById(R.id.document_sent_info_create_date)).getText().toString());
		assertEquals("Mail", ((TextView) info.findViewById(R.id.document_sent_info_destination)).getText().toString());
		assertNotNull(((ImageView) info.findViewById(R.id.document_sent_info_logo)).getDrawable());
	}

	/**
	 * Builds a fresh row for position with no recycled view and reads the TextView with the given
	 * id; a row without that id causes a NullPointerException.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static Object logo(ListView list, int position) {
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.document_sent_info_logo)).getDrawable();
	}
}
