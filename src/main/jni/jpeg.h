/* startappjpeg: JPEG files to pixels and back, over libjpeg. */
#ifndef STARTAPP_JPEG_H
#define STARTAPP_JPEG_H

/* Pixels row by row, comps bytes each: 1 for grey, 3 for RGB. */
typedef struct {
	int w, h, comps;
	unsigned char *px;
} sa_image;

/* Each returns 0 on success, -1 when the file can't be read or written. */
int sa_jpeg_read(const char *path, sa_image *img);
int sa_jpeg_write(const char *path, const sa_image *img, int quality);
int sa_jpeg_info(const char *path, int *w, int *h, int *comps);

#endif
