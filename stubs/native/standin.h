/* Stand-in for the makeup engine's native libraries: shared declarations (see rawimage.c). */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stddef.h>
#include <stdint.h>

#define HIDDEN __attribute__((visibility("hidden")))

/* RawImage formats (RawImage.IMAGE_DATA_FMT_*) */
enum { FMT_NV21 = 3, FMT_NV12 = 4, FMT_YUYV = 5, FMT_YVYU = 6, FMT_RGB = 7, FMT_ABGR = 8, FMT_BGRA = 9,
       FMT_BGR = 16, FMT_ARGB = 17, FMT_RGBA = 18, FMT_GRAY = 19, FMT_565 = 20 };

/* A RawImage's pixels, whatever its format, kept as Android colours (0xAARRGGBB); a gray
   image keeps its value in R, G and B with alpha 255. */
typedef struct {
    int w, h, fmt;
    uint32_t *px;
} Img;

/* The RawImage's native image; with create, an empty one is made when it has none. */
HIDDEN Img *img_of(JNIEnv *env, jobject raw, int create);
/* Gives raw an image of w x h in fmt (pixels cleared) and sets its Java size fields. */
HIDDEN Img *img_make(JNIEnv *env, jobject raw, int w, int h, int fmt);
/* Makes dst a copy of src: same size, pixels converted to dst's format (src's when dst has none). */
HIDDEN int img_copy_into(JNIEnv *env, jobject dst, const Img *src);
/* Nearest-neighbour copy of the src rect (sx, sy, sw, sh) onto all of dst. */
HIDDEN void img_scale(const uint32_t *src, int srcStride, int sx, int sy, int sw, int sh,
                      uint32_t *dst, int dw, int dh);
HIDDEN uint32_t px_as(uint32_t c, int fmt);
HIDDEN int px_value(uint32_t c, int fmt);

/* A bitmap's pixels (malloc'd; ALPHA_8 reads as gray levels), and pixels of an image of fmt
   written into a bitmap of the same size. */
HIDDEN uint32_t *bmp_read(JNIEnv *env, jobject bmp, int *w, int *h);
HIDDEN int bmp_write(JNIEnv *env, jobject bmp, const uint32_t *px, int w, int h, int fmt);
/* The image as JPEG bytes. */
HIDDEN jbyteArray img_to_jpeg(JNIEnv *env, const Img *img);

/* The face the stand-in reports: one box in the middle of a w x h image ({l, t, r, b}). */
HIDDEN void face_box(int w, int h, int rect[4]);
/* 226 landmarks (x, y) spread over the face box on three rings. */
HIDDEN void face_landmarks(const int rect[4], float out[452]);
/* Writes inside into the ellipse inscribed in the rect, outside elsewhere. */
HIDDEN void img_fill_ellipse(Img *img, int l, int t, int r, int b, uint32_t inside, uint32_t outside);

/* UserData's bytes, behind its handle. */
typedef struct {
    size_t len;
    uint8_t *data;
} Data;

/* Engine state behind a long handle. */
HIDDEN jlong handle_new(size_t size);
HIDDEN void handle_free(jlong handle);
HIDDEN jlong get_long_field(JNIEnv *env, jobject obj, const char *name);
HIDDEN void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong value);

#endif
