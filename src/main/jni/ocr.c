/* startappocr: the JNI functions of ImageLibrary and NativeBindings over the held image. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "imageio.h"

#define JNI(cls, name) Java_com_startapp_startappocr_utils_camera_##cls##_##name

static sa_image new_image(int w, int h, int comps)
{
	sa_image img = { w, h, comps, calloc((size_t)w * h * comps + 1, 1) };
	return img;
}

static unsigned char luma(const sa_image *img, int i)
{
	const unsigned char *p = img->px + (size_t)i * img->comps;
	return img->comps == 1 ? p[0] : (unsigned char)((p[0] * 77 + p[1] * 150 + p[2] * 29) >> 8);
}

static sa_image to_gray(const sa_image *src)
{
	sa_image g = new_image(src->w, src->h, 1);
	for (int i = 0; i < src->w * src->h; i++)
		g.px[i] = luma(src, i);
	return g;
}

/* Otsu's threshold of a grey histogram; *spread is the distance between the two class means. */
static int otsu(const unsigned char *px, int n, int *spread)
{
	long hist[256] = { 0 }, total = 0;
	for (int i = 0; i < n; i++) {
		hist[px[i]]++;
		total += px[i];
	}
	long count0 = 0, sum0 = 0;
	double best = -1;
	int t = 0;
	*spread = 0;
	for (int v = 0; v < 255; v++) {
		count0 += hist[v];
		sum0 += (long)v * hist[v];
		long count1 = n - count0;
		if (!count0 || !count1)
			continue;
		double m0 = (double)sum0 / count0, m1 = (double)(total - sum0) / count1;
		double between = (double)count0 * count1 * (m1 - m0) * (m1 - m0);
		if (between > best) {
			best = between;
			t = v;
			*spread = (int)(m1 - m0);
		}
	}
	return t;
}

/* Black and white only: every pixel above the Otsu threshold white, the others black. */
static sa_image to_mono(const sa_image *src)
{
	int spread;
	sa_image g = to_gray(src);
	int t = otsu(g.px, g.w * g.h, &spread);
	for (int i = 0; i < g.w * g.h; i++)
		g.px[i] = g.px[i] > t ? 255 : 0;
	return g;
}

/* Bilinear sample of channel c at pixel position (x, y), clamped to the image. */
static unsigned char sample(const sa_image *img, double x, double y, int c)
{
	x = fmin(fmax(x, 0), img->w - 1);
	y = fmin(fmax(y, 0), img->h - 1);
	int x0 = (int)x, y0 = (int)y;
	int x1 = x0 + 1 < img->w ? x0 + 1 : x0, y1 = y0 + 1 < img->h ? y0 + 1 : y0;
	double fx = x - x0, fy = y - y0;
#define P(px_, py_) img->px[((size_t)(py_) * img->w + (px_)) * img->comps + c]
	double top = P(x0, y0) * (1 - fx) + P(x1, y0) * fx;
	double bottom = P(x0, y1) * (1 - fx) + P(x1, y1) * fx;
#undef P
	return (unsigned char)(top * (1 - fy) + bottom * fy + 0.5);
}

static sa_image resize(const sa_image *src, int w, int h)
{
	sa_image dst = new_image(w, h, src->comps);
	double sx = (double)src->w / w, sy = (double)src->h / h;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			for (int c = 0; c < src->comps; c++)
				dst.px[((size_t)y * w + x) * src->comps + c] =
					sample(src, (x + 0.5) * sx - 0.5, (y + 0.5) * sy - 0.5, c);
	return dst;
}

/*
 * The quadrilateral with corners q (top-left, top-right, bottom-left, bottom-right, as fractions
 * of src) mapped onto an upright image, its size from the longer of each pair of edges.
 */
static sa_image warp(const sa_image *src, const double q[8])
{
	double x0 = q[0] * src->w, y0 = q[1] * src->h, x1 = q[2] * src->w, y1 = q[3] * src->h;
	double x3 = q[4] * src->w, y3 = q[5] * src->h, x2 = q[6] * src->w, y2 = q[7] * src->h;
	int w = (int)(fmax(hypot(x1 - x0, y1 - y0), hypot(x2 - x3, y2 - y3)) + 0.5);
	int h = (int)(fmax(hypot(x3 - x0, y3 - y0), hypot(x2 - x1, y2 - y1)) + 0.5);
	if (w < 1 || h < 1)
		return new_image(0, 0, src->comps);
	/* The projective map of the unit square onto the quadrilateral (0,0 top-left, 1,1 bottom-right). */
	double dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
	double dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
	double det = dx1 * dy2 - dx2 * dy1, g = 0, k = 0;
	if (fabs(det) > 1e-9) {
		g = (dx3 * dy2 - dx2 * dy3) / det;
		k = (dx1 * dy3 - dx3 * dy1) / det;
	}
	double a = x1 - x0 + g * x1, b = x3 - x0 + k * x3, d = y1 - y0 + g * y1, e = y3 - y0 + k * y3;
	sa_image dst = new_image(w, h, src->comps);
	for (int j = 0; j < h; j++)
		for (int i = 0; i < w; i++) {
			double u = (i + 0.5) / w, v = (j + 0.5) / h, z = g * u + k * v + 1;
			double x = (a * u + b * v + x0) / z - 0.5, y = (d * u + e * v + y0) / z - 0.5;
			for (int c = 0; c < src->comps; c++)
				dst.px[((size_t)j * w + i) * src->comps + c] = sample(src, x, y, c);
		}
	return dst;
}

static void full_frame(float *limits)
{
	static const float frame[8] = { 0, 0, 1, 1, 0, 0, 1, 1 };
	memcpy(limits, frame, sizeof frame);
}

/* The line through (a0, b0) and (a1, b1) as its a at b = 0 and at b = 1. */
static void edge(float a0, float b0, float a1, float b1, float *out)
{
	float slope = b1 != b0 ? (a1 - a0) / (b1 - b0) : 0;
	out[0] = a0 - slope * b0;
	out[1] = out[0] + slope;
}

/*
 * The page: the largest light region on a darker ground, its corners the extreme points of the
 * region. limits gets its four edges (left and right x at top and bottom, top and bottom y at
 * left and right, as fractions); the whole frame when no page stands out.
 */
static void find_page(const unsigned char *gray, int w, int h, float *limits)
{
	full_frame(limits);
	if (w < 4 || h < 4)
		return;
	int step = (w > h ? w : h) / 200 + 1, sw = w / step, sh = h / step, n = sw * sh, spread;
	unsigned char *small = malloc(n);
	for (int y = 0; y < sh; y++)
		for (int x = 0; x < sw; x++) {
			int sum = 0;
			for (int j = 0; j < step; j++)
				for (int i = 0; i < step; i++)
					sum += gray[(y * step + j) * w + x * step + i];
			small[y * sw + x] = sum / (step * step);
		}
	int t = otsu(small, n, &spread);
	int *label = calloc(n, sizeof(int)), *queue = malloc(n * sizeof(int));
	int best = 0, best_size = 0, next = 0;
	for (int s = 0; s < n && spread >= 40; s++) {
		if (small[s] <= t || label[s])
			continue;
		int head = 0, tail = 0, size = 0;
		label[s] = ++next;
		queue[tail++] = s;
		while (head < tail) {
			int p = queue[head++], x = p % sw, y = p / sw;
			int around[4] = { x > 0 ? p - 1 : -1, x < sw - 1 ? p + 1 : -1, y > 0 ? p - sw : -1, y < sh - 1 ? p + sw : -1 };
			size++;
			for (int k = 0; k < 4; k++)
				if (around[k] >= 0 && !label[around[k]] && small[around[k]] > t) {
					label[around[k]] = next;
					queue[tail++] = around[k];
				}
		}
		if (size > best_size) {
			best_size = size;
			best = next;
		}
	}
	if (best_size * 20 >= n) { /* a page covers at least 5% of the frame */
		float c[4][2];
		float ext[4] = { 1e9f, -1e9f, -1e9f, 1e9f }; /* min x+y, max x-y, max x+y, min x-y */
		for (int p = 0; p < n; p++) {
			if (label[p] != best)
				continue;
			float x = (p % sw + 0.5f) / sw, y = (p / sw + 0.5f) / sh;
			float v[4] = { x + y, x - y, x + y, x - y };
			for (int k = 0; k < 4; k++)
				if ((k % 3 == 0) ? v[k] < ext[k] : v[k] > ext[k]) {
					ext[k] = v[k];
					c[k][0] = x;
					c[k][1] = y;
				}
		}
		/* c: top-left, top-right, bottom-right, bottom-left */
		edge(c[0][0], c[0][1], c[3][0], c[3][1], limits);
		edge(c[1][0], c[1][1], c[2][0], c[2][1], limits + 2);
		edge(c[0][1], c[0][0], c[1][1], c[1][0], limits + 4);
		edge(c[3][1], c[3][0], c[2][1], c[2][0], limits + 6);
	}
	free(small);
	free(label);
	free(queue);
}

static int save_as(const char *path, sa_image img)
{
	int rc = sa_jpeg_write(path, &img, 95);
	free(img.px);
	return rc;
}

/* Runs body with the Java string as a C string named var. */
#define WITH_PATH(env, jstr, var, body) do { \
		const char *var = (*env)->GetStringUTFChars(env, jstr, NULL); \
		if (var) { body; (*env)->ReleaseStringUTFChars(env, jstr, var); } \
	} while (0)

JNIEXPORT void JNICALL JNI(ImageLibrary, init)(JNIEnv *env, jclass cls, jobject assets)
{
}

JNIEXPORT void JNICALL JNI(ImageLibrary, loadImage)(JNIEnv *env, jclass cls, jstring path)
{
	WITH_PATH(env, path, p, sa_load(p));
}

JNIEXPORT void JNICALL JNI(ImageLibrary, saveImage)(JNIEnv *env, jclass cls, jstring path)
{
	WITH_PATH(env, path, p, sa_save(p));
}

JNIEXPORT void JNICALL JNI(ImageLibrary, extractLimits)(JNIEnv *env, jclass cls, jstring path,
		jint unused_width, jint unused_height, jfloatArray limits)
{
	float out[8];
	sa_image img = { 0 }, gray;
	full_frame(out);
	WITH_PATH(env, path, p, sa_jpeg_read(p, &img));
	if (img.px) {
		gray = to_gray(&img);
		find_page(gray.px, gray.w, gray.h, out);
		free(gray.px);
		free(img.px);
	}
	(*env)->SetFloatArrayRegion(env, limits, 0, 8, out);
}

JNIEXPORT void JNICALL JNI(ImageLibrary, crop)(JNIEnv *env, jclass cls, jdouble x1, jdouble y1,
		jdouble x2, jdouble y2, jdouble x3, jdouble y3, jdouble x4, jdouble y4)
{
	double q[8] = { x1, y1, x2, y2, x3, y3, x4, y4 };
	if (sa_held()->px)
		sa_replace(warp(sa_held(), q));
}

JNIEXPORT void JNICALL JNI(ImageLibrary, rotateToRight)(JNIEnv *env, jclass cls)
{
	sa_image *src = sa_held();
	if (!src->px)
		return;
	sa_image dst = new_image(src->h, src->w, src->comps);
	for (int y = 0; y < dst.h; y++)
		for (int x = 0; x < dst.w; x++)
			memcpy(dst.px + ((size_t)y * dst.w + x) * dst.comps,
				src->px + ((size_t)(src->h - 1 - x) * src->w + y) * src->comps, src->comps);
	sa_replace(dst);
}

JNIEXPORT void JNICALL JNI(ImageLibrary, process)(JNIEnv *env, jclass cls)
{
	if (sa_held()->px)
		sa_replace(to_mono(sa_held()));
}

JNIEXPORT void JNICALL JNI(ImageLibrary, extractIdentityCardBlack)(JNIEnv *env, jclass cls, jstring path)
{
	if (sa_held()->px)
		WITH_PATH(env, path, p, save_as(p, to_mono(sa_held())));
}

JNIEXPORT void JNICALL JNI(ImageLibrary, saveSubImage)(JNIEnv *env, jclass cls, jdouble x, jdouble y,
		jdouble w, jdouble h, jstring path)
{
	sa_image *src = sa_held();
	int left = (int)(x * src->w), top = (int)(y * src->h);
	int width = (int)(w * src->w), height = (int)(h * src->h);
	if (!src->px || left < 0 || top < 0 || width < 1 || height < 1
			|| left + width > src->w || top + height > src->h)
		return;
	sa_image sub = new_image(width, height, src->comps);
	for (int row = 0; row < height; row++)
		memcpy(sub.px + (size_t)row * width * src->comps,
			src->px + ((size_t)(top + row) * src->w + left) * src->comps, (size_t)width * src->comps);
	WITH_PATH(env, path, p, save_as(p, sub));
}

JNIEXPORT jboolean JNICALL JNI(NativeBindings, init)(JNIEnv *env, jclass cls, jobject assets)
{
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL JNI(NativeBindings, getVersion)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "startappocr 1.0");
}

/* The NV21 frame as ARGB pixels; returns its luma plane in *gray when gray is not NULL. */
static void nv21_to_argb(JNIEnv *env, jint w, jint h, jbyteArray nv21, jintArray pixels, unsigned char **gray)
{
	jbyte *yuv = (*env)->GetByteArrayElements(env, nv21, NULL);
	jint *argb = malloc((size_t)w * h * sizeof(jint));
	const unsigned char *yp = (const unsigned char *)yuv, *vu = yp + w * h;
	for (int j = 0; j < h; j++)
		for (int i = 0; i < w; i++) {
			int Y = yp[j * w + i] - 16, V = vu[(j / 2) * w + (i & ~1)] - 128, U = vu[(j / 2) * w + (i & ~1) + 1] - 128;
			Y = Y < 0 ? 0 : 1192 * Y;
			int r = (Y + 1634 * V) >> 10, g = (Y - 833 * V - 400 * U) >> 10, b = (Y + 2066 * U) >> 10;
			r = r < 0 ? 0 : r > 255 ? 255 : r;
			g = g < 0 ? 0 : g > 255 ? 255 : g;
			b = b < 0 ? 0 : b > 255 ? 255 : b;
			argb[j * w + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
	(*env)->SetIntArrayRegion(env, pixels, 0, w * h, argb);
	free(argb);
	if (gray) {
		*gray = malloc((size_t)w * h);
		memcpy(*gray, yp, (size_t)w * h);
	}
	(*env)->ReleaseByteArrayElements(env, nv21, yuv, JNI_ABORT);
}

JNIEXPORT jboolean JNICALL JNI(NativeBindings, imageProcessing)(JNIEnv *env, jclass cls, jint w, jint h,
		jbyteArray nv21, jintArray pixels)
{
	nv21_to_argb(env, w, h, nv21, pixels, NULL);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI(NativeBindings, imageProcessing2)(JNIEnv *env, jclass cls, jint w, jint h,
		jbyteArray nv21, jintArray pixels, jfloatArray limits)
{
	unsigned char *gray;
	float out[8];
	nv21_to_argb(env, w, h, nv21, pixels, &gray);
	find_page(gray, w, h, out);
	free(gray);
	(*env)->SetFloatArrayRegion(env, limits, 0, 8, out);
	return JNI_TRUE;
}

/*
 * Called as createThumb(folder, pageId, width): from orig_color_NNNNN.jpg, the grey and
 * monochrome originals and the three thumbnails width pixels wide.
 */
JNIEXPORT void JNICALL JNI(NativeBindings, createThumb)(JNIEnv *env, jclass cls, jstring folder, jint id, jint width)
{
	const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
	char path[4096];
	sa_image variant[3];
	snprintf(path, sizeof path, "%s/orig_color_%05d.jpg", dir, id);
	if (sa_jpeg_read(path, &variant[0]) == 0 && variant[0].w > 0) {
		static const char *names[3] = { "color", "gray", "monochrome" };
		variant[1] = to_gray(&variant[0]);
		variant[2] = to_mono(&variant[0]);
		int height = (int)((double)variant[0].h * width / variant[0].w + 0.5);
		for (int k = 0; k < 3; k++) {
			if (k > 0) {
				snprintf(path, sizeof path, "%s/orig_%s_%05d.jpg", dir, names[k], id);
				sa_jpeg_write(path, &variant[k], 95);
			}
			snprintf(path, sizeof path, "%s/thumb_%s_%05d.jpg", dir, names[k], id);
			sa_image thumb = resize(&variant[k], width, height > 0 ? height : 1);
			if (k == 2)
				for (int i = 0; i < thumb.w * thumb.h; i++)
					thumb.px[i] = thumb.px[i] > 127 ? 255 : 0;
			save_as(path, thumb);
			free(variant[k].px);
		}
	}
	(*env)->ReleaseStringUTFChars(env, folder, dir);
}
