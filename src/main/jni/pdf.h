/* startpdf: a PDF writer whose pages stay in memory between calls. */
#ifndef STARTAPP_PDF_H
#define STARTAPP_PDF_H

#define SPDF_VERSION "startpdf 1.0"

/* Coordinates and sizes are 300-dpi pixels, origin bottom left; a page of w x h pixels is
 * w x h x 72 / 300 points. */
void spdf_reset(void);
int spdf_add_page(int w, int h);
void spdf_add_text(int page, const char *font, int x, int y, int size, const char *text);
/* The JPEG file is embedded as it is; one that can't be read is skipped. */
void spdf_add_image(int page, const char *path, int x, int y, int w, int h);
int spdf_write(const char *path);

#endif
