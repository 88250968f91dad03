/*
 * Renders a Document into a PDF in which every page of the document becomes one PDF page. Each PDF
 * page takes its size from the page's paper format and orientation, and carries a page number and
 * the page's image. PdfWriter is driven as shared static state, so it is reset before the run and
 * again after the file is written. Pages are added in loop order, so text and images can be
 * attached by the same index i.
 */
package com.startapp.scan2dms2.documentformats;

import android.graphics.BitmapFactory;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;
import com.startapp.startappocr.ocrdb.Paper;
import com.startapp.startpdf.PdfWriter;

import java.util.List;

public class MerePDFConvertor implements DocumentFormatConvertor {

    @Override
    public void convert(Document document, String outputPath) {
        // page.format is an index into this list, so a format outside its range throws during
        // conversion.
        List<Paper> papers = DataAdapter.getPapers();

        int margin = 50;
        int textSize = 50;

        PdfWriter.reset();


        for (int i = 0; i < document.size(); i++) {

            Page page = document.get(i);

            Paper p = papers.get(page.format);
            int pW = (int)(p.getWidth(Paper.Unit.px));
            int pH = (int)(p.getHeight(Paper.Unit.px));

            // landscape: swap page dimensions
            if (page.orientation == 1){
                pW = (int)(p.getHeight(Paper.Unit.px));
                pH = (int)(p.getWidth(Paper.Unit.px));
            }

            // File name of the page image, as built by DataAdapter from the page's path, option
            // and id; it is used both for measuring and for embedding.
            String imagePath = DataAdapter.getFileName(page.path,true,page.option,page.id);
            int NEW_WIDTH = pW;
            int NEW_HEIGHT = pH;
            int IMAGE_X = margin;
            int IMAGE_Y = margin;
            // With a 50 px margin on each side, a 600x800 page gives a 500x700 box at (50,50).
            // When fitType is not 1, the image is stretched to exactly this box.
            NEW_WIDTH -= margin*2;
            NEW_HEIGHT -= margin*2;
            // keep the image's aspect ratio and center it on the page
            if (page.fitType == 1){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image bounds are decoded here, so no pixel data is loaded just to read
                // the aspect ratio.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(imagePath, options);
                // at is the image's height over its width. Example: a 1000x1000 image in a 500x700
                // box has at = 1.0; 700 > 500, so the height shrinks to 500 and the image is
                // placed at ((600-500)/2, (800-500)/2) = (50,150).
                float at = ((float)options.outHeight / (float)options.outWidth);
                if (NEW_HEIGHT > NEW_WIDTH * at){
                    NEW_HEIGHT = (int)(NEW_WIDTH * at);

                }else{
                    NEW_WIDTH = (int)(NEW_HEIGHT / (at));
                }

                IMAGE_X = (pW - NEW_WIDTH) / 2;
                IMAGE_Y = (pH - NEW_HEIGHT) / 2;

            }

            PdfWriter.addPage(pW, pH);
            // The 1-based page number is drawn at the left margin, with y set to the page height
            // minus the text size minus 5.
            PdfWriter.addText(i,"Helvetica",margin,pH - textSize - 5,textSize,"" + (i+1));
            PdfWriter.addImage(i,imagePath,IMAGE_X,IMAGE_Y,NEW_WIDTH,NEW_HEIGHT);
        }

        PdfWriter.write(outputPath);


        // A second reset drops the pages accumulated for this document so the static writer starts
        // empty next time.
        PdfWriter.reset();
    }
}
