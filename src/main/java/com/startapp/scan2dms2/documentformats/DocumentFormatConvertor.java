/*
 * Contract for writing a scanned Document to a file at the given output path.
 */
package com.startapp.scan2dms2.documentformats;

import com.startapp.startappocr.ocrdb.Document;

public interface DocumentFormatConvertor {
    public void convert(Document document,String outputPath);
}
