#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "jpeg.h"
#include "pdf.h"

typedef struct {
	int w, h, comps;
	long size;
	unsigned char *data;
} image;

typedef struct {
	int w, h;
	char *content;
	size_t length;
	char **fonts;
	int nfonts;
	image *images;
	int nimages;
} page;

static page *pages;
static int npages;

void spdf_reset(void)
{
	for (int i = 0; i < npages; i++) {
		for (int k = 0; k < pages[i].nfonts; k++)
			free(pages[i].fonts[k]);
		for (int k = 0; k < pages[i].nimages; k++)
			free(pages[i].images[k].data);
		free(pages[i].fonts);
		free(pages[i].images);
		free(pages[i].content);
	}
	free(pages);
	pages = NULL;
	npages = 0;
}

int spdf_add_page(int w, int h)
{
	pages = realloc(pages, (npages + 1) * sizeof(page));
	memset(&pages[npages], 0, sizeof(page));
	pages[npages].w = w;
	pages[npages].h = h;
	return npages++;
}

static void append(page *p, const char *format, ...)
{
	va_list args;
	va_start(args, format);
	int n = vsnprintf(NULL, 0, format, args);
	va_end(args);
	p->content = realloc(p->content, p->length + n + 1);
	va_start(args, format);
	vsnprintf(p->content + p->length, n + 1, format, args);
	va_end(args);
	p->length += n;
}

void spdf_add_text(int index, const char *font, int x, int y, int size, const char *text)
{
	if (index < 0 || index >= npages)
		return;
	page *p = &pages[index];
	int f = 0;
	while (f < p->nfonts && strcmp(p->fonts[f], font))
		f++;
	if (f == p->nfonts) {
		p->fonts = realloc(p->fonts, (p->nfonts + 1) * sizeof(char *));
		p->fonts[p->nfonts++] = strdup(font);
	}
	append(p, "BT /F%d %d Tf %d %d Td (", f + 1, size, x, y);
	for (const char *c = text; *c; c++)
		append(p, strchr("()\\", *c) ? "\\%c" : "%c", *c);
	append(p, ") Tj ET\n");
}

void spdf_add_image(int index, const char *path, int x, int y, int w, int h)
{
	image img;
	FILE *f;
	if (index < 0 || index >= npages || sa_jpeg_info(path, &img.w, &img.h, &img.comps) || !(f = fopen(path, "rb")))
		return;
	fseek(f, 0, SEEK_END);
	img.size = ftell(f);
	rewind(f);
	img.data = malloc(img.size);
	if (fread(img.data, 1, img.size, f) != (size_t)img.size) {
		free(img.data);
		fclose(f);
		return;
	}
	fclose(f);
	page *p = &pages[index];
	p->images = realloc(p->images, (p->nimages + 1) * sizeof(image));
	p->images[p->nimages++] = img;
	append(p, "q %d 0 0 %d %d %d cm /Im%d Do Q\n", w, h, x, y, p->nimages);
}

int spdf_write(const char *path)
{
	FILE *f = fopen(path, "wb");
	if (!f)
		return -1;
	/* Object numbers: 1 catalog, 2 page tree, then each page, its contents, fonts and images. */
	int count = 3;
	for (int i = 0; i < npages; i++)
		count += 2 + pages[i].nfonts + pages[i].nimages;
	long *offset = calloc(count, sizeof(long));
	int obj = 1;
	fputs("%PDF-1.4\n%\xE2\xE3\xCF\xD3\n", f);
	offset[obj++] = ftell(f);
	fputs("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n", f);
	offset[obj++] = ftell(f);
	fprintf(f, "2 0 obj\n<< /Type /Pages /Count %d /Kids [", npages);
	for (int i = 0, n = 3; i < npages; n += 2 + pages[i].nfonts + pages[i].nimages, i++)
		fprintf(f, " %d 0 R", n);
	fputs(" ] >>\nendobj\n", f);
	for (int i = 0; i < npages; i++) {
		page *p = &pages[i];
		int self = obj, first = obj + 2;
		offset[obj++] = ftell(f);
		fprintf(f, "%d 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f] /Resources << /Font <<",
			self, p->w * 72.0 / 300, p->h * 72.0 / 300);
		for (int k = 0; k < p->nfonts; k++)
			fprintf(f, " /F%d %d 0 R", k + 1, first + k);
		fputs(" >> /XObject <<", f);
		for (int k = 0; k < p->nimages; k++)
			fprintf(f, " /Im%d %d 0 R", k + 1, first + p->nfonts + k);
		fprintf(f, " >> >> /Contents %d 0 R >>\nendobj\n", self + 1);
		/* All drawing is in 300-dpi pixels: the contents start by scaling them to points. */
		const char *scale = "0.24 0 0 0.24 0 0 cm\n";
		offset[obj++] = ftell(f);
		fprintf(f, "%d 0 obj\n<< /Length %zu >>\nstream\n%s", self + 1, strlen(scale) + p->length, scale);
		if (p->length)
			fwrite(p->content, 1, p->length, f);
		fputs("\nendstream\nendobj\n", f);
		for (int k = 0; k < p->nfonts; k++) {
			offset[obj] = ftell(f);
			fprintf(f, "%d 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /%s /Encoding /WinAnsiEncoding >>\nendobj\n",
				obj, p->fonts[k]);
			obj++;
		}
		for (int k = 0; k < p->nimages; k++) {
			image *img = &p->images[k];
			offset[obj] = ftell(f);
			fprintf(f, "%d 0 obj\n<< /Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace /%s"
				" /BitsPerComponent 8 /Filter /DCTDecode /Length %ld >>\nstream\n", obj, img->w, img->h,
				img->comps == 1 ? "DeviceGray" : img->comps == 4 ? "DeviceCMYK" : "DeviceRGB", img->size);
			fwrite(img->data, 1, img->size, f);
			fputs("\nendstream\nendobj\n", f);
			obj++;
		}
	}
	long xref = ftell(f);
	fprintf(f, "xref\n0 %d\n0000000000 65535 f \n", count);
	for (int i = 1; i < count; i++)
		fprintf(f, "%010ld 00000 n \n", offset[i]);
	fprintf(f, "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", count, xref);
	free(offset);
	return fclose(f);
}
