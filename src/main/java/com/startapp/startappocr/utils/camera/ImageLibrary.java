/*
 * Wraps native image routines that act on one loaded image: loadImage, then operations such as
 * crop, then saveImage. cropImage turns eight normalized edge values into four corner points by
 * intersecting edge lines. The rotate helpers remap the same eight values for a quarter turn of
 * the image.
 */
package com.startapp.startappocr.utils.camera;

import android.content.res.AssetManager;
import android.graphics.PointF;

public class ImageLibrary
{
	public static native void init(AssetManager assetManager);
	public static native void loadImage(String sourcePath);
	public static native void extractLimits(String sourcePath, int width, int height, float[] limits);
	public static native void crop(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4);
	public static native void saveImage(String destinationPath);
	
	public static native void extractIdentityCardBlack(String destinationPath);
	
	public static native void process();
	
	public static native void rotateToRight();
	
	public static native void saveSubImage(double x, double y, double w, double h, String destinationPath);
	
	/**
	 * Loads the same three libraries as NativeBindings; loading an already loaded library again in
	 * the same class loader has no effect.
	 */
	static
	{
		System.loadLibrary("startappjpeg");
		System.loadLibrary("startappimageio");
		System.loadLibrary("startappocr");
	}
	
	public static void cropImage(String sourceImagePath, String destinationImagePath, float[] limits)
	{
		// Each consecutive pair holds an edge's two end values, and the difference within a pair
		// is its slope term for getPoint. Each corner pairs one of the first two edges with one of
		// the last two.
		float x1 = limits[0];
		float x2 = limits[1];
		
		float y1 = limits[2];
		float y2 = limits[3];
		
		float z1 = limits[4];
		float z2 = limits[5];
		
		float w1 = limits[6];
		float w2 = limits[7];
		
		float miux = x2 - x1;
		float miuy = y2 - y1;
		
		float miuz = z2 - z1;
		float miuw = w2 - w1;
		
		PointF r1 = getPoint(x1, miux, z1, miuz);
		PointF r2 = getPoint(y1, miuy, z1, miuz);
		
		PointF r3 = getPoint(x1, miux, w1, miuw);
		PointF r4 = getPoint(y1, miuy, w1, miuw);
		
		loadImage(sourceImagePath);
		crop(r1.x, r1.y, r2.x, r2.y, r3.x, r3.y, r4.x, r4.y);
		saveImage(destinationImagePath);
	}
	
	public static PointF getPoint(float x1, float miux, float z1, float miuz)
	{
		PointF ret = new PointF();
		
		// Solves x = x1 + miux * y together with y = z1 + miuz * x. For example, x1 0.1, miux 0,
		// z1 0.2 and miuz 0 give (0.1, 0.2). When miux * miuz equals 1 the lines are parallel, and
		// the float division gives infinite or NaN coordinates.
		ret.x = (z1 * miux + x1) / (1 - miux * miuz);
		ret.y = (x1 * miuz + z1) / (1 - miux * miuz);
		
		return ret;
	}
	
	public static float[] rotateLimitsToRight(float[] from)
	{
		// Builds the new first four values from old values 6, 7, 4 and 5 mirrored as 1 - v, and
		// the new last four from old values 1, 0, 3 and 2 unchanged.
		float[] ret = {1 - from[6], 1 - from[7], 1 - from[4], 1 - from[5], from[1], from[0], from[3], from[2]};
		
		return ret;
	}
	
	public static float[] rotateLimitsToLeft(float[] from)
	{
		// The inverse of rotateLimitsToRight: applying that method and then this one returns the
		// original eight values.
		float[] ret = {from[5], from[4], from[7], from[6], 1 - from[2], 1 - from[3], 1 - from[0], 1 - from[1]};
		
		return ret;
	}
}
