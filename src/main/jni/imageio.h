/* startappimageio: the one image that the library holds between calls. */
#ifndef STARTAPP_IMAGEIO_H
#define STARTAPP_IMAGEIO_H
#include "jpeg.h"

sa_image *sa_held(void);
/* A file that can't be read leaves the held image empty (0 x 0). */
int sa_load(const char *path);
/* An empty image writes nothing. */
int sa_save(const char *path);
/* The held image becomes img; the one held before is freed. */
void sa_replace(sa_image img);

#endif
