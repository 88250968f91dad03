#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>
#include "jpeg.h"

/* libjpeg's own error exit ends the process: errors jump back here instead. */
typedef struct {
	struct jpeg_error_mgr mgr;
	jmp_buf jump;
} error_mgr;

static void on_error(j_common_ptr cinfo)
{
	longjmp(((error_mgr *)cinfo->err)->jump, 1);
}

static int open_read(const char *path, FILE **f, struct jpeg_decompress_struct *cinfo, error_mgr *err)
{
	if (!(*f = fopen(path, "rb")))
		return -1;
	cinfo->err = jpeg_std_error(&err->mgr);
	err->mgr.error_exit = on_error;
	jpeg_create_decompress(cinfo);
	jpeg_stdio_src(cinfo, *f);
	return 0;
}

int sa_jpeg_info(const char *path, int *w, int *h, int *comps)
{
	struct jpeg_decompress_struct cinfo;
	error_mgr err;
	FILE *f;
	int rc = -1;
	if (open_read(path, &f, &cinfo, &err))
		return -1;
	if (!setjmp(err.jump) && jpeg_read_header(&cinfo, TRUE) == JPEG_HEADER_OK) {
		*w = cinfo.image_width;
		*h = cinfo.image_height;
		*comps = cinfo.num_components;
		rc = 0;
	}
	jpeg_destroy_decompress(&cinfo);
	fclose(f);
	return rc;
}

int sa_jpeg_read(const char *path, sa_image *img)
{
	struct jpeg_decompress_struct cinfo;
	error_mgr err;
	FILE *f;
	unsigned char *volatile px = NULL;
	img->w = img->h = img->comps = 0;
	img->px = NULL;
	if (open_read(path, &f, &cinfo, &err))
		return -1;
	if (setjmp(err.jump)) {
		free(px);
		jpeg_destroy_decompress(&cinfo);
		fclose(f);
		return -1;
	}
	jpeg_read_header(&cinfo, TRUE);
	cinfo.out_color_space = cinfo.jpeg_color_space == JCS_GRAYSCALE ? JCS_GRAYSCALE : JCS_RGB;
	jpeg_start_decompress(&cinfo);
	int stride = cinfo.output_width * cinfo.output_components;
	px = malloc((size_t)stride * cinfo.output_height);
	while (cinfo.output_scanline < cinfo.output_height) {
		JSAMPROW row = px + (size_t)cinfo.output_scanline * stride;
		jpeg_read_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_decompress(&cinfo);
	img->w = cinfo.output_width;
	img->h = cinfo.output_height;
	img->comps = cinfo.output_components;
	img->px = px;
	jpeg_destroy_decompress(&cinfo);
	fclose(f);
	return 0;
}

int sa_jpeg_write(const char *path, const sa_image *img, int quality)
{
	struct jpeg_compress_struct cinfo;
	error_mgr err;
	FILE *f;
	if (!img->px || img->w <= 0 || img->h <= 0 || !(f = fopen(path, "wb")))
		return -1;
	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = on_error;
	if (setjmp(err.jump)) {
		jpeg_destroy_compress(&cinfo);
		fclose(f);
		return -1;
	}
	jpeg_create_compress(&cinfo);
	jpeg_stdio_dest(&cinfo, f);
	cinfo.image_width = img->w;
	cinfo.image_height = img->h;
	cinfo.input_components = img->comps;
	cinfo.in_color_space = img->comps == 1 ? JCS_GRAYSCALE : JCS_RGB;
	jpeg_set_defaults(&cinfo);
	jpeg_set_quality(&cinfo, quality, TRUE);
	jpeg_start_compress(&cinfo, TRUE);
	while (cinfo.next_scanline < cinfo.image_height) {
		JSAMPROW row = img->px + (size_t)cinfo.next_scanline * img->w * img->comps;
		jpeg_write_scanlines(&cinfo, &row, 1);
	}
	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	fclose(f);
	return 0;
}
