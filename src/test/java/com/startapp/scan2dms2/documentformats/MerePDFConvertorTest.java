/*
 * Converts a two-page document to PDF with MerePDFConvertor and reads the result back with PDFBox.
 * It checks the page sizes, where and how large each page image is drawn, the image's colour
 * components, the page text and one rendered pixel. Pixel sizes are scaled by 0.24 points per
 * pixel, so an A4 page of 2480 by 3507 pixels becomes about 595.2 by 841.7 points.
 */
package com.startapp.scan2dms2.documentformats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.startapp.scan2dms2.AppTest;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;
import com.startapp.startpdf.PdfWriter;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class MerePDFConvertorTest extends AppTest {

	/** The box (x, y, width, height in points) of the one image drawn on the page, and its colour components. */
	static float[] imageBox(PDPage page) throws IOException {
		// box holds x, y, width, height and the component count. It stays all zeros if no image is
		// drawn, and a later image overwrites an earlier one.
		final float[] box = new float[5];
		PDFStreamEngine engine = new PDFStreamEngine() {
			{
				// Only cm, q and Q get processors, which is enough to track the current
				// transformation matrix; other operators have none registered.
				addOperator(new Concatenate());
				addOperator(new Save());
				addOperator(new Restore());
			}

			@Override
			protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
				if ("Do".equals(operator.getName())) {
					PDImageXObject image = (PDImageXObject) getResources().getXObject((COSName) operands.get(0));
					// An image is drawn into the unit square mapped by this matrix. With no
					// rotation, the translation gives its lower-left corner and the scaling its
					// size in points.
					Matrix m = getGraphicsState().getCurrentTransformationMatrix();
					box[0] = m.getTranslateX();
					box[1] = m.getTranslateY();
					box[2] = m.getScalingFactorX();
					box[3] = m.getScalingFactorY();
					// The component count is 3 for an RGB image and 1 for a grey one.
					box[4] = image.getColorSpace().getNumberOfComponents();
				} else
					super.processOperator(operator, operands);
			}
		};
		engine.processPage(page);
		return box;
	}

	@Test
	public void onePdfPagePerDocumentPageAtThePapersSize() throws IOException {
		Document doc = outboxDocument("pdf", 1L, 0);
		addPage(doc, 0, 0, 0, 0); // A4 portrait, stretched, colour
		addPage(doc, 1, 1, 1, 1); // A5 landscape, best fit, grey; its image is 300 x 400
		String path = Preferences.pdfPath;
		// The 50 px margin becomes 50 × 0.24 = 12 points, the x and y expected below.
		new MerePDFConvertor().convert(doc, path);

		try (PDDocument pdf = PDDocument.load(new File(path))) {
			assertEquals(2, pdf.getNumberOfPages());
			PDPage a4 = pdf.getPage(0), a5 = pdf.getPage(1);
			assertEquals(2480 * 0.24f, a4.getMediaBox().getWidth(), 0.01);
			assertEquals(3507 * 0.24f, a4.getMediaBox().getHeight(), 0.01);
			assertEquals(2480 * 0.24f, a5.getMediaBox().getWidth(), 0.01);
			assertEquals(1748 * 0.24f, a5.getMediaBox().getHeight(), 0.01);

			// stretched into the page less a margin of 50 px; best fit centred: 1236 x 1648 px at 622, 50
			assertArrayEquals(new float[] { 12, 12, 2380 * 0.24f, 3407 * 0.24f, 3 }, imageBox(a4), 0.01f);
			// The 300 × 400 image fits the 1748 − 100 = 1648 px height left inside the margins.
			// That gives 1648 × 300 / 400 = 1236 px wide, centred at (2480 − 1236) / 2 = 622.
			assertArrayEquals(new float[] { 622 * 0.24f, 12, 1236 * 0.24f, 1648 * 0.24f, 1 }, imageBox(a5), 0.01f);

			PDFTextStripper text = new PDFTextStripper();
			// Only the second page's text is read, and it must be just the page's number.
			text.setStartPage(2);
			text.setEndPage(2);
			assertEquals("2", text.getText(pdf).trim());

			// The page is rendered at a quarter of the scale, and its centre pixel must have a red
			// value above 200, so the image really paints there.
			BufferedImage shown = new PDFRenderer(pdf).renderImage(0, 0.25f);
			assertTrue(new Color(shown.getRGB(shown.getWidth() / 2, shown.getHeight() / 2)).getRed() > 200);
		}
		assertTrue(PdfWriter.test().startsWith("startpdf"));
	}
}
