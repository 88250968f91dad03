/*
 * Declares entry points into the native OCR libraries and loads those libraries when the class is
 * initialized. As CameraPreview uses it, imageProcessing2 takes a preview size and an NV21 frame
 * and fills a pixel array and an eight-value limits array.
 */
package com.startapp.startappocr.utils.camera;

import android.content.res.AssetManager;

public class NativeBindings
{
	public static native boolean init(AssetManager assetManager);
	
	public static native boolean imageProcessing(int preview_width, int preview_height, byte[] NV21FrameData, int [] pixels);
	public static native boolean imageProcessing2(int preview_width, int preview_height, byte[] NV21FrameData, int [] pixels, float[] limits);
	
	public static native void createThumb(String folderPath, int pageId, int width);
	
	public static native String getVersion();
	
	static
	{
		System.loadLibrary("startappjpeg");
		System.loadLibrary("startappimageio");
		System.loadLibrary("startappocr");
	}
}
