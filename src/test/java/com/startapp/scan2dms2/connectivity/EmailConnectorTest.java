package com.startapp.scan2dms2.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.startapp.scan2dms2.AppTest;
import com.startapp.scan2dms2.HomescreenActivity;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class EmailConnectorTest extends AppTest {

	/**
	 * Writes a PDF header into the app's fixed PDF path, enough for a non-empty attachment, and
	 * returns that path; each call overwrites the file.
	 */
	static String attachment() throws IOException {
		String path = Preferences.pdfPath;
		try (FileWriter w = new FileWriter(path)) {
			w.write("%PDF-1.4");
		}
		return path;
	}

	@Test
	public void sendWithMailAppAttachesTheFileOrTellsItIsMissing() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// With no file at the given path, sendWithMailApp shows the error toast and starts
		// nothing.
		EmailConnector.sendWithMailApp(app, Preferences.path + "/missing.pdf");
		assertEquals("Attachment Error", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		String path = attachment();
		EmailConnector.sendWithMailApp(app, path);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(new File(path)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void chooseMailClientOffersAChooserOrTellsNoClient() {
		Application app = RuntimeEnvironment.getApplication();
		HomescreenActivity home = Robolectric.setupActivity(HomescreenActivity.class);
		EmailConnector.chooseMailClient(home, "unused");
		// The started intent is a chooser, and the intent it wraps has type message/rfc822.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// checkActivities(true) makes a started intent that nothing resolves fail.
		// chooseMailClient then shows its toast instead.
		shadowOf(app).checkActivities(true); // nothing can take it now
		EmailConnector.chooseMailClient(home, "unused");
		assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testMailSendsBothAttachmentsOverSmtps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String path = attachment();
		// Saving the working document writes its info.txt, which testMail sends as the second
		// file.
		DataAdapter.saveDocument(DataAdapter.getWorkingDocument()); // its info.txt goes too

		ExecutorService worker = Executors.newSingleThreadExecutor();
		// AsyncTask work runs on a separate thread, which shows that testMail returns before the
		// send ends. This first attempt fails because no server is listening yet.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		EmailConnector.testMail(app, path); // no server yet
		assertNull(ShadowToast.getTextOfLatestToast()); // the caller did not wait for the send
		worker.shutdown();
		// Waits for the worker to finish. Idling the main looper then delivers the task's result
		// and its toast.
		worker.awaitTermination(30, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertEquals("Email was not sent.", ShadowToast.getTextOfLatestToast());
		// From here on, tasks run inline on the calling thread, so the second send completes
		// inside testMail.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// before keeps the current default so the finally block can put it back.
		SSLContext trusting = SSLContext.getInstance("TLS"), before = SSLContext.getDefault();
		trusting.init(null, new TrustManager[] { new X509TrustManager() { // the test server's own certificate
			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		GreenMail server = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		server.setUser("sender@mail.example", "SMTP_USER_PLACEHOLDER", "SMTP_PASSWORD_PLACEHOLDER"); // sendOverSmtp's login
		server.start();
		// The default is replaced just before the try, so the finally block restores it even when
		// an assertion fails.
		SSLContext.setDefault(trusting);
		try {
			EmailConnector.testMail(app, path);
			ShadowLooper.idleMainLooper();
			assertEquals("Email was sent successfully.", ShadowToast.getTextOfLatestToast());
			MimeMessage message = server.getReceivedMessages()[0];
			assertEquals("recipient@mail.example", message.getAllRecipients()[0].toString());
			Multipart parts = (Multipart) message.getContent();
			// Parts 1 and 2 are the two files, the PDF as attachement.pdf and then info.txt, so
			// one other part comes first.
			assertEquals(3, parts.getCount());
			assertEquals("attachement.pdf", parts.getBodyPart(1).getFileName());
			assertEquals("info.txt", parts.getBodyPart(2).getFileName());
		} finally {
			SSLContext.setDefault(before);
			server.stop();
		}
	}
}
