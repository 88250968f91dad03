/*
 * Checks how DataStorage writes and reads a document folder's info.txt, how it lists numbered page
 * files and document folders, and how DataAdapter handles clouds, papers, dates and zips of page
 * originals. Each test builds its input on disk or in memory, runs the storage or adapter call,
 * and then reads the result back, so each write is checked together with its matching read. The
 * folder paths come from Preferences, and the inherited helpers come from AppTest.
 */
package com.startapp.startappocr.ocrdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.startapp.scan2dms2.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

public class StorageTest extends AppTest {

	@Test
	public void documentRoundTripJoinsMultiLineTitle() throws IOException {
		String path = Preferences.outboxPath + "/doc_00003";
		Document doc = new Document(path, "first line", 1234567L);
		doc.message = "Sent to Mail";
		// Page takes the folder path and then five numbers, and its toString prints those numbers
		// joined by tabs, so 4, 2, 1, 1, 1 comes back as "4\t2\t1\t1\t1".
		doc.add(new Page(path, 4, 2, 1, 1, 1));
		doc.add(new Page(path, 9, 0, 0, 0, 0));
		DataStorage.saveDocument(doc, path);
		Document read = DataStorage.readDocument(path);
		assertEquals("first line", read.title);
		assertEquals(1234567L, read.date);
		// After saving with the message "Sent to Mail", the document reads back as sent, while the
		// hand-written file below reads back as not sent.
		assertTrue(read.isSent());
		assertEquals(Arrays.asList("4\t2\t1\t1\t1", "9\t0\t0\t0\t0"), Arrays.asList(read.get(0).toString(), read.get(1).toString()));

		// Writing info.txt by hand tests a looser layout: the three title lines must come back
		// joined by single spaces, and the page line has only four fields, with the fifth read as
		// 0.
		try (FileWriter w = new FileWriter(path + "/info.txt")) {
			w.write("my\nlong\ntitle\n42\n\n\n5\t1\tA5\t1\n");
		}
		read = DataStorage.readDocument(path);
		assertEquals("my long title", read.title);
		assertEquals(42L, read.date);
		assertFalse(read.isSent());
		assertEquals("5\t1\t1\t1\t0", read.get(0).toString()); // the paper name A5 read as its index
		// A document number with nothing saved under it reads back as null.
		assertNull(DataStorage.readDocument(Preferences.outboxPath + "/doc_00099"));

		// The cloud line must survive a save and a read, and then a file holding only a title line
		// must still parse.
		read.cloud = new Cloud("Box", "a@b:h:25:ssl True", "user", "pw");
		DataStorage.saveDocument(read, path);
		assertEquals("Box", DataStorage.readDocument(path).cloud.title);
		try (FileWriter w = new FileWriter(path + "/info.txt")) {
			w.write("title alone\n");
		}
		assertEquals("title alone", DataStorage.readDocument(path).title);
	}

	@Test
	public void aDocumentThatCannotBeSavedStaysInTheAlbum() throws IOException {
		Document working = DataAdapter.getWorkingDocument();
		Page page = addPage(working, 0, 0, 0, 0);
		// The outbox folder is deleted first so that createNewFile can put a plain file where it
		// was.
		new File(Preferences.outboxPath).delete();
		new File(Preferences.outboxPath).createNewFile(); // no folder can be made there
		assertFalse(DataStorage.saveDocument(working, Preferences.outboxPath + "/doc_00001"));
		// Once the save has failed, moveToOutbox must leave the page image in place, and the album
		// must still read as a document with one page.
		DataAdapter.moveToOutbox(working);
		assertTrue(new File(DataAdapter.getFileName(page.path, true, 0, page.id)).exists());
		assertEquals(1, DataStorage.readDocument(Preferences.path).size());
	}

	@Test
	public void codesAndNextCode() throws IOException {
		String dir = Preferences.path;
		for (String name : new String[] { "orig_color_00002.jpg", "thumb_gray_00002.jpg", "orig_color_00011.jpg", "notes.txt" })
			new File(dir, name).createNewFile();
		new File(Preferences.outboxPath, "doc_00007").mkdirs();
		new File(Preferences.outboxPath, "doc_00001").mkdirs();
		new File(Preferences.outboxPath, "other").mkdirs();
		// The expected 2, 11 shows that the thumb of page 2 adds no second 2 and notes.txt adds
		// nothing, and that the codes come back in ascending order; the folder named other is left
		// out of the document codes.
		assertEquals(Arrays.asList(2, 11), DataStorage.getPagesCodes(dir));
		assertEquals(Arrays.asList(1, 7), DataStorage.getDocumentsCodes(Preferences.outboxPath));
		// From the codes 1 and 7 the next code is 8, one more than the highest, and a folder that
		// does not exist, with no codes, gives 1.
		assertEquals(8, DataStorage.getNextCode(DataStorage.getDocumentsCodes(Preferences.outboxPath)));
		assertEquals(1, DataStorage.getNextCode(DataStorage.getDocumentsCodes(Preferences.path + "/none")));
	}

	@Test
	public void pageSentAndCloudLines() {
		// A page line needs at least two fields with a numeric first one, and "7\t2" fills the
		// three missing fields with 0.
		assertNull(Page.parsePage("/p", "7"));
		assertNull(Page.parsePage("/p", "x\t1"));
		Page page = Page.parsePage("/p", "7\t2");
		assertEquals("7\t2\t0\t0\t0", page.toString());
		assertEquals("/p", page.path);

		Document doc = new Document("/d", "a\ttitle", 100L);
		doc.add(page);
		// Tabs in the title and destination come back as spaces, so the tab-separated fields of
		// the sent line stay intact.
		Sent sent = new Sent(doc, "Mail\tApp");
		Sent read = Sent.parseSent(sent.toString());
		assertEquals("a title", read.title);
		assertEquals("Mail App", read.destination);
		assertEquals(1, read.pages);
		assertEquals(100L, read.creationDate);
		assertEquals(sent.sentDate, read.sentDate);
		// Four fields, or a null line, are too few for a sent line and parse to null.
		assertNull(Sent.parseSent("a\t1\t2\t3"));
		assertNull(Sent.parseSent(null));
		Sent older = Sent.parseSent("b\t1\t1\t5\tX");
		List<Sent> list = new ArrayList<Sent>(Arrays.asList(read, older));
		// Sent's order puts this parsed line, whose date fields are small numbers, before the one
		// sent just now.
		Collections.sort(list);
		assertEquals(older, list.get(0));

		// The word null in the uri field parses to a null uri, and three fields are too few for a
		// cloud.
		Cloud cloud = Cloud.parseCloud("Box\tnull\tuser\tpw");
		assertNull(cloud.uri);
		assertNull(Cloud.parseCloud("Box\tnull\tuser"));
		Cloud.UriData data = new Cloud.UriData();
		data.email = "a@b";
		data.server = "smtp.b";
		data.port = "465";
		data.withSsl = true;
		cloud.setUridata(data);
		// getUridata reads back what setUridata wrote into uri, and "SSL FALSE" in capitals still
		// gives false.
		Cloud.UriData back = Cloud.parseCloud(cloud.toString()).getUridata();
		assertEquals("smtp.b", back.server);
		assertTrue(back.withSsl);
		cloud.uri = "a@b:h:25:SSL FALSE";
		assertFalse(cloud.getUridata().withSsl);

		String cloudsPath = Preferences.cloudPath;
		// An empty Cloud written to the list reads back with a null title, and the other uri keeps
		// its colons and spaces.
		DataAdapter.writeClouds(cloudsPath, Arrays.asList(cloud, new Cloud()));
		List<Cloud> clouds = DataAdapter.readClouds(cloudsPath);
		assertEquals(2, clouds.size());
		assertNull(clouds.get(1).title);
		assertEquals("a@b:h:25:SSL FALSE", clouds.get(0).uri);
	}

	@Test
	public void papersAndUnits() {
		List<Paper> papers = DataAdapter.getPapers();
		Paper a4 = papers.get(0);
		assertEquals("A4", a4.name);
		// 2480 px is expected as 8.2 in and A4's height as 297 mm; for Letter, 3300 px is 11 in at
		// 300 px per inch.
		assertEquals(2480f, a4.getWidth(Paper.Unit.px), 0);
		assertEquals(8.2f, a4.getWidth(Paper.Unit.in), 0.001);
		assertEquals(297f, a4.getHeight(Paper.Unit.mm), 0);
		Paper letter = papers.get(3);
		assertEquals(Paper.Unit.in, letter.unit);
		assertEquals(215f, letter.getWidth(Paper.Unit.mm), 0);
		assertEquals(3300f, letter.getHeight(Paper.Unit.px), 0);
		Paper px = new Paper();
		px.unit = Paper.Unit.px;
		px.width = 600;
		// At 600 px, 2 in and 50 mm imply 300 px per inch and 25 mm per inch in these conversions.
		assertEquals(2f, px.getWidth(Paper.Unit.in), 0);
		assertEquals(50f, px.getWidth(Paper.Unit.mm), 0);
	}

	@Test
	public void relativeDates() {
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		// Only today and yesterday get words, and three days back falls to the day format of
		// getFormatDateDay.
		assertEquals("Today", DataAdapter.getRelativeDate(now));
		assertEquals("Yesterday", DataAdapter.getRelativeDate(now - day));
		assertEquals(DataAdapter.getFormatDateDay(now - 3 * day), DataAdapter.getRelativeDate(now - 3 * day));
	}

	@Test
	public void zipHoldsEachPageOriginalOfItsOption() throws IOException {
		Document doc = outboxDocument("zip", 1L, 2);
		// With option 1 on the second page, zip takes that page's gray original, while the first
		// page keeps its colour one.
		doc.get(1).option = 1;
		assertTrue(DataAdapter.zip(doc, Preferences.zipPath));
		try (ZipFile zip = new ZipFile(Preferences.zipPath)) {
			assertEquals(2, zip.size());
			assertTrue(zip.getEntry("orig_color_00001.jpg").getSize() > 0);
			assertTrue(zip.getEntry("orig_gray_00002.jpg").getSize() > 0);
		}
		// Once that gray original is deleted, zip must return false.
		new File(DataAdapter.getFileName(doc.path, true, 1, 2)).delete();
		assertFalse(DataAdapter.zip(doc, Preferences.zipPath));
	}
}
