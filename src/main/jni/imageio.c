#include <stdlib.h>
#include "imageio.h"

static sa_image held;

sa_image *sa_held(void)
{
	return &held;
}

void sa_replace(sa_image img)
{
	if (img.px != held.px)
		free(held.px);
	held = img;
}

int sa_load(const char *path)
{
	sa_image img;
	int rc = sa_jpeg_read(path, &img);
	sa_replace(img);
	return rc;
}

int sa_save(const char *path)
{
	return sa_jpeg_write(path, &held, 95);
}
