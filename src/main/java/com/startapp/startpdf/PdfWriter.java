/*
 * Declares static native PDF-building calls and loads the three backing libraries once, when the
 * class initializes.
 */
package com.startapp.startpdf;

public class PdfWriter {
    static {
        // A missing library throws UnsatisfiedLinkError, so the class fails to initialize.
        System.loadLibrary("startappjpeg");
        System.loadLibrary("startpdf");
        System.loadLibrary("androidstartpdf");
    }

    public static native void reset();

    public static native String test();

    public static native void addPage(int width, int height);
    public static native void addText(int page, String font, int x, int y, int size, String text);
    public static native void addImage(int page, String path, int x, int y, int width, int height);
    public static native void write(String path);
}
