/*
 * Stand-in for the engine's image and data libraries (dataprovider): RawImage and UserData.
 * A RawImage's native image is a plain pixel buffer (standin.h); reading, resampling and
 * copying move real pixels, decoding goes through Android's BitmapFactory, and every buffer
 * handed in is kept and freed. No image enhancement is done.
 */
#include "standin.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RI(name) Java_arcsoft_aisg_dataprovider_RawImage_##name
#define UD(name) Java_arcsoft_aisg_dataprovider_UserData_##name

/* ---- handles and fields ---- */

jlong handle_new(size_t size) {
    return (jlong) (intptr_t) calloc(1, size);
}

void handle_free(jlong handle) {
    free((void *) (intptr_t) handle);
}

jlong get_long_field(JNIEnv *env, jobject obj, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "J");
    return (*env)->GetLongField(env, obj, f);
}

void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong value) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "J");
    (*env)->SetLongField(env, obj, f, value);
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, jint value) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    (*env)->SetIntField(env, obj, f, value);
}

/* ---- pixels ---- */

static int is_gray(int fmt) {
    return fmt == FMT_GRAY;
}

static int has_alpha(int fmt) {
    return fmt == FMT_RGBA || fmt == FMT_BGRA || fmt == FMT_ARGB || fmt == FMT_ABGR || fmt == 0;
}

/* The pixel's value as a gray level (gray images) or its alpha (colour images: the mask value). */
int px_value(uint32_t c, int fmt) {
    return is_gray(fmt) ? (int) ((c >> 16) & 0xff) : (int) (c >> 24);
}

static uint32_t gray_px(int g) {
    return 0xff000000u | ((uint32_t) g * 0x010101u);
}

static int luma(uint32_t c) {
    return (int) ((((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8);
}

/* A colour converted to what an image of fmt can hold. */
uint32_t px_as(uint32_t c, int fmt) {
    if (is_gray(fmt)) {
        return gray_px(luma(c));
    }
    return has_alpha(fmt) ? c : (c | 0xff000000u);
}

void img_scale(const uint32_t *src, int srcStride, int sx, int sy, int sw, int sh,
               uint32_t *dst, int dw, int dh) {
    for (int y = 0; y < dh; y++) {
        const uint32_t *row = src + (size_t) (sy + (int) ((int64_t) y * sh / dh)) * srcStride + sx;
        for (int x = 0; x < dw; x++) {
            dst[(size_t) y * dw + x] = row[(int64_t) x * sw / dw];
        }
    }
}

static void img_free_pixels(Img *img) {
    free(img->px);
    img->px = NULL;
    img->w = img->h = 0;
}

Img *img_of(JNIEnv *env, jobject raw, int create) {
    if (raw == NULL) {
        return NULL;
    }
    Img *img = (Img *) (intptr_t) get_long_field(env, raw, "m_nativeImgObj");
    if (img == NULL && create) {
        img = (Img *) (intptr_t) handle_new(sizeof(Img));
        set_long_field(env, raw, "m_nativeImgObj", (jlong) (intptr_t) img);
    }
    return img;
}

Img *img_make(JNIEnv *env, jobject raw, int w, int h, int fmt) {
    Img *img = img_of(env, raw, 1);
    if (img == NULL || w <= 0 || h <= 0) {
        return NULL;
    }
    uint32_t *px = calloc((size_t) w * h, sizeof(uint32_t));
    if (px == NULL) {
        return NULL;
    }
    uint32_t blank = px_as(0, fmt);
    if (blank != 0) {
        for (size_t i = 0; i < (size_t) w * h; i++) {
            px[i] = blank;
        }
    }
    free(img->px);
    img->px = px;
    img->w = w;
    img->h = h;
    img->fmt = fmt;
    set_int_field(env, raw, "m_nImgWidth", w);
    set_int_field(env, raw, "m_nImgHeight", h);
    return img;
}

int img_copy_into(JNIEnv *env, jobject dst, const Img *src) {
    if (src == NULL || src->px == NULL) {
        return 0;
    }
    Img *cur = img_of(env, dst, 0);
    int fmt = (cur != NULL && cur->px != NULL) ? cur->fmt : src->fmt;
    if (cur == src) {
        return 1;
    }
    Img *out = img_make(env, dst, src->w, src->h, fmt);
    if (out == NULL) {
        return 0;
    }
    for (size_t i = 0; i < (size_t) src->w * src->h; i++) {
        out->px[i] = px_as(src->px[i], fmt);
    }
    return 1;
}

/* Copies src (any size) onto dst's current size, converting to dst's format. */
static void img_fit_into(Img *dst, const Img *src) {
    img_scale(src->px, src->w, 0, 0, src->w, src->h, dst->px, dst->w, dst->h);
    for (size_t i = 0; i < (size_t) dst->w * dst->h; i++) {
        dst->px[i] = px_as(dst->px[i], dst->fmt);
    }
}

/* Rotates a w x h buffer clockwise by 90, 180 or 270 degrees; *w and *h become the new size. */
static uint32_t *rotate_cw(uint32_t *px, int *w, int *h, int degree) {
    int sw = *w, sh = *h;
    if (degree != 90 && degree != 180 && degree != 270) {
        return px;
    }
    uint32_t *out = malloc((size_t) sw * sh * sizeof(uint32_t));
    if (out == NULL) {
        return px;
    }
    for (int y = 0; y < sh; y++) {
        for (int x = 0; x < sw; x++) {
            uint32_t c = px[(size_t) y * sw + x];
            if (degree == 90) {
                out[(size_t) x * sh + (sh - 1 - y)] = c;
            } else if (degree == 180) {
                out[(size_t) (sh - 1 - y) * sw + (sw - 1 - x)] = c;
            } else {
                out[(size_t) (sw - 1 - x) * sh + y] = c;
            }
        }
    }
    free(px);
    if (degree != 180) {
        *w = sh;
        *h = sw;
    }
    return out;
}

static void mirror(uint32_t *px, int w, int h, int horizontal, int vertical) {
    for (int y = 0; horizontal && y < h; y++) {
        for (int x = 0; x < w / 2; x++) {
            uint32_t t = px[(size_t) y * w + x];
            px[(size_t) y * w + x] = px[(size_t) y * w + w - 1 - x];
            px[(size_t) y * w + w - 1 - x] = t;
        }
    }
    for (int y = 0; vertical && y < h / 2; y++) {
        for (int x = 0; x < w; x++) {
            uint32_t t = px[(size_t) y * w + x];
            px[(size_t) y * w + x] = px[(size_t) (h - 1 - y) * w + x];
            px[(size_t) (h - 1 - y) * w + x] = t;
        }
    }
}

/* The size a srcW x srcH image is read at for a maxW x maxH box, as RawImage.cacuFitSize
   computes it: fitMode 0 fits inside the box, any other shrinks by a whole factor; sides even. */
static void fit_size(int srcW, int srcH, int maxW, int maxH, int fitMode, int *w, int *h) {
    *w = srcW;
    *h = srcH;
    if (maxW <= 0 || maxH <= 0) {
        return;
    }
    if (fitMode != 0) {
        float zoom = fminf((float) srcW / maxW, (float) srcH / maxH);
        int z = (int) zoom;
        if (z > 1) {
            *w = srcW / z;
            *h = srcH / z;
        }
    } else {
        float zoom = fmaxf((float) srcW / maxW, (float) srcH / maxH);
        if (zoom > 1.0f) {
            *w = (int) (srcW / zoom);
            *h = (int) (srcH / zoom);
        }
    }
    *w &= ~1;
    *h &= ~1;
}

/* ---- byte layouts ---- */

static int bytes_per_pixel(int fmt) {
    switch (fmt) {
        case FMT_RGB: case FMT_BGR: return 3;
        case FMT_GRAY: return 1;
        case FMT_565: case FMT_YUYV: case FMT_YVYU: return 2;
        case FMT_NV21: case FMT_NV12: return 1;
        default: return 4;
    }
}

static size_t data_size(const Img *img) {
    size_t n = (size_t) img->w * img->h;
    if (img->fmt == FMT_NV21 || img->fmt == FMT_NV12) {
        return n * 3 / 2;
    }
    return n * bytes_per_pixel(img->fmt);
}

static uint8_t clamp8(int v) {
    return (uint8_t) (v < 0 ? 0 : v > 255 ? 255 : v);
}

static uint32_t yuv_px(int y, int u, int v) {
    int c = y - 16, d = u - 128, e = v - 128;
    int r = (298 * c + 409 * e + 128) >> 8;
    int g = (298 * c - 100 * d - 208 * e + 128) >> 8;
    int b = (298 * c + 516 * d + 128) >> 8;
    return 0xff000000u | ((uint32_t) clamp8(r) << 16) | ((uint32_t) clamp8(g) << 8) | clamp8(b);
}

/* Unpacks w x h pixels of fmt from data (rows pitch bytes apart; uvPitch for the NV chroma). */
static int decode_bytes(const uint8_t *d, size_t len, int w, int h, int fmt, int pitch, int uvPitch,
                        uint32_t *out) {
    int bpp = bytes_per_pixel(fmt);
    if (pitch <= 0) {
        pitch = w * bpp;
    }
    if (uvPitch <= 0) {
        uvPitch = w;
    }
    size_t need = (size_t) pitch * (h - 1) + (size_t) w * bpp;
    if (fmt == FMT_NV21 || fmt == FMT_NV12) {
        need = (size_t) pitch * h + (size_t) uvPitch * (h / 2);
    }
    if (len < need) {
        return 0;
    }
    for (int y = 0; y < h; y++) {
        const uint8_t *row = d + (size_t) y * pitch;
        for (int x = 0; x < w; x++) {
            const uint8_t *p = row + (size_t) x * bpp;
            uint32_t c;
            switch (fmt) {
                case FMT_BGRA: c = (uint32_t) p[3] << 24 | (uint32_t) p[2] << 16 | (uint32_t) p[1] << 8 | p[0]; break;
                case FMT_ARGB: c = (uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3]; break;
                case FMT_ABGR: c = (uint32_t) p[0] << 24 | (uint32_t) p[3] << 16 | (uint32_t) p[2] << 8 | p[1]; break;
                case FMT_RGB: c = 0xff000000u | (uint32_t) p[0] << 16 | (uint32_t) p[1] << 8 | p[2]; break;
                case FMT_BGR: c = 0xff000000u | (uint32_t) p[2] << 16 | (uint32_t) p[1] << 8 | p[0]; break;
                case FMT_GRAY: c = gray_px(p[0]); break;
                case FMT_565: {
                    int v = p[0] | p[1] << 8;
                    c = 0xff000000u | (uint32_t) ((v >> 11) * 255 / 31) << 16
                        | (uint32_t) (((v >> 5) & 63) * 255 / 63) << 8 | (uint32_t) ((v & 31) * 255 / 31);
                    break;
                }
                case FMT_YUYV: case FMT_YVYU: {
                    const uint8_t *q = row + (size_t) (x & ~1) * 2;
                    int u = fmt == FMT_YUYV ? q[1] : q[3], v = fmt == FMT_YUYV ? q[3] : q[1];
                    c = yuv_px(q[(x & 1) * 2], u, v);
                    break;
                }
                case FMT_NV21: case FMT_NV12: {
                    const uint8_t *uv = d + (size_t) pitch * h + (size_t) (y / 2) * uvPitch + (x & ~1);
                    c = fmt == FMT_NV21 ? yuv_px(row[x], uv[1], uv[0]) : yuv_px(row[x], uv[0], uv[1]);
                    break;
                }
                default: c = (uint32_t) p[3] << 24 | (uint32_t) p[0] << 16 | (uint32_t) p[1] << 8 | p[2]; break;
            }
            out[(size_t) y * w + x] = c;
        }
    }
    return 1;
}

/* Decodes a Java byte array into raw as a w x h image of fmt. */
static Img *assign_bytes(JNIEnv *env, jobject raw, jbyteArray data, int w, int h, int fmt, int pitch,
                         int uvPitch) {
    if (data == NULL || w <= 0 || h <= 0) {
        return NULL;
    }
    uint32_t *px = malloc((size_t) w * h * sizeof(uint32_t));
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = px != NULL && decode_bytes((const uint8_t *) bytes, (size_t) len, w, h, fmt, pitch, uvPitch, px);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    Img *img = ok ? img_make(env, raw, w, h, fmt) : NULL;
    if (img != NULL) {
        memcpy(img->px, px, (size_t) w * h * sizeof(uint32_t));
    }
    free(px);
    return img;
}

/* ---- Android bitmaps ---- */

static int bmp_is_alpha8(JNIEnv *env, jobject bmp) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jobject config = (*env)->CallObjectMethod(env, bmp,
            (*env)->GetMethodID(env, cls, "getConfig", "()Landroid/graphics/Bitmap$Config;"));
    if (config == NULL) {
        return 0;
    }
    jstring name = (*env)->CallObjectMethod(env, config,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, config), "name", "()Ljava/lang/String;"));
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int alpha = strcmp(s, "ALPHA_8") == 0;
    (*env)->ReleaseStringUTFChars(env, name, s);
    return alpha;
}

static void bmp_size(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
}

/* The bitmap's pixels (malloc'd); an ALPHA_8 bitmap reads as gray levels of its alpha. */
uint32_t *bmp_read(JNIEnv *env, jobject bmp, int *w, int *h) {
    if (bmp == NULL) {
        return NULL;
    }
    bmp_size(env, bmp, w, h);
    if (*w <= 0 || *h <= 0) {
        return NULL;
    }
    int alpha8 = bmp_is_alpha8(env, bmp);
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    if (arr == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "getPixels", "([IIIIIII)V"),
            arr, 0, *w, 0, 0, *w, *h);
    uint32_t *px = NULL;
    if (!(*env)->ExceptionCheck(env)) {
        px = malloc((size_t) *w * *h * sizeof(uint32_t));
        if (px != NULL) {
            (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, (jint *) px);
            if (alpha8) {
                for (size_t i = 0; i < (size_t) *w * *h; i++) {
                    px[i] = gray_px((int) (px[i] >> 24));
                }
            }
        }
    }
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

/* Writes w x h pixels of an image of fmt into the bitmap (same size); an ALPHA_8 bitmap gets the
   pixel values (gray level or alpha) as alpha. */
int bmp_write(JNIEnv *env, jobject bmp, const uint32_t *px, int w, int h, int fmt) {
    int alpha8 = bmp_is_alpha8(env, bmp);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL) {
        return 0;
    }
    jint *out = (*env)->GetIntArrayElements(env, arr, NULL);
    for (size_t i = 0; i < (size_t) w * h; i++) {
        out[i] = (jint) (alpha8 ? (uint32_t) px_value(px[i], fmt) << 24 : px[i]);
    }
    (*env)->ReleaseIntArrayElements(env, arr, out, 0);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "setPixels", "([IIIIIII)V"),
            arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
    return !(*env)->ExceptionCheck(env);
}

/* Gives raw the bitmap's pixels at its size in fmt. */
static Img *img_from_bitmap(JNIEnv *env, jobject raw, jobject bmp, int fmt) {
    int w, h;
    uint32_t *px = bmp_read(env, bmp, &w, &h);
    if (px == NULL) {
        return NULL;
    }
    Img *img = img_make(env, raw, w, h, fmt);
    if (img != NULL) {
        for (size_t i = 0; i < (size_t) w * h; i++) {
            img->px[i] = px_as(px[i], fmt);
        }
    }
    free(px);
    return img;
}

static jobject decode_byte_array(JNIEnv *env, jbyteArray data, jint len) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jmethodID m = (*env)->GetStaticMethodID(env, factory, "decodeByteArray", "([BII)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, factory, m, data, 0, len);
}

static jobject decode_file(JNIEnv *env, jstring path) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jmethodID m = (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, factory, m, path);
}

/* Opens an asset; NULL (with the exception cleared) when it is missing. */
static jobject open_asset(JNIEnv *env, jobject assetMgr, jstring path) {
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assetMgr), "open",
                                         "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assetMgr, open, path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return in;
}

static void close_stream(JNIEnv *env, jobject in) {
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "close", "()V"));
    (*env)->ExceptionClear(env);
}

/* A decoded bitmap read into raw: turned by degree, fitted into the box, stored in fmt. */
static jboolean store_decoded(JNIEnv *env, jobject raw, jobject bmp, int dstW, int dstH, int fmt, int degree,
                              int fitMode) {
    int w, h, fw, fh;
    uint32_t *px = bmp_read(env, bmp, &w, &h);
    if (px == NULL) {
        return JNI_FALSE;
    }
    px = rotate_cw(px, &w, &h, degree);
    fit_size(w, h, dstW, dstH, fitMode, &fw, &fh);
    Img *img = fw > 0 && fh > 0 ? img_make(env, raw, fw, fh, fmt) : NULL;
    if (img != NULL) {
        img_scale(px, w, 0, 0, w, h, img->px, fw, fh);
        for (size_t i = 0; i < (size_t) fw * fh; i++) {
            img->px[i] = px_as(img->px[i], fmt);
        }
    }
    free(px);
    return img != NULL;
}

static int rect_of(JNIEnv *env, jobject rect, const Img *img, int *x, int *y, int *w, int *h) {
    *x = 0;
    *y = 0;
    *w = img->w;
    *h = img->h;
    if (rect == NULL) {
        return 1;
    }
    jclass cls = (*env)->GetObjectClass(env, rect);
    int l = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"));
    int t = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"));
    int r = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I"));
    int b = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I"));
    l = l < 0 ? 0 : l;
    t = t < 0 ? 0 : t;
    r = r > img->w ? img->w : r;
    b = b > img->h ? img->h : b;
    if (r <= l || b <= t) {
        return 0;
    }
    *x = l;
    *y = t;
    *w = r - l;
    *h = b - t;
    return 1;
}

/* ---- RawImage ---- */

JNIEXPORT void JNICALL RI(setsysver)(JNIEnv *env, jclass cls, jint sdk) {
}

JNIEXPORT void JNICALL RI(objInit)(JNIEnv *env, jobject thiz) {
    img_of(env, thiz, 1);
}

JNIEXPORT void JNICALL RI(objFree)(JNIEnv *env, jobject thiz) {
    Img *img = img_of(env, thiz, 0);
    if (img != NULL) {
        img_free_pixels(img);
        free(img);
        set_long_field(env, thiz, "m_nativeImgObj", 0);
    }
}

JNIEXPORT void JNICALL RI(dataDestroy)(JNIEnv *env, jobject thiz) {
    RI(objFree)(env, thiz);
}

JNIEXPORT jboolean JNICALL RI(allocData)(JNIEnv *env, jobject thiz, jint w, jint h, jint type) {
    return img_make(env, thiz, w, h, type) != NULL;
}

JNIEXPORT jint JNICALL RI(objImgWidth)(JNIEnv *env, jobject thiz, jlong handle) {
    Img *img = (Img *) (intptr_t) handle;
    return img != NULL ? img->w : 0;
}

JNIEXPORT jint JNICALL RI(objImgHeight)(JNIEnv *env, jobject thiz, jlong handle) {
    Img *img = (Img *) (intptr_t) handle;
    return img != NULL ? img->h : 0;
}

JNIEXPORT jlong JNICALL RI(dataSize)(JNIEnv *env, jobject thiz) {
    Img *img = img_of(env, thiz, 0);
    return img != NULL && img->px != NULL ? (jlong) data_size(img) : 0;
}

/* The Java buffer is delegated: it is kept in m_jDataObj with its pitches until detached. */
JNIEXPORT jboolean JNICALL RI(assignData)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h, jint type,
                                          jint pitchA, jint pitchB) {
    if (assign_bytes(env, thiz, data, w, h, type, pitchA, pitchB) == NULL) {
        return JNI_FALSE;
    }
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_jDataObj", "[B");
    (*env)->SetObjectField(env, thiz, f, data);
    set_int_field(env, thiz, "m_nDataYPitch", pitchA);
    set_int_field(env, thiz, "m_nDataUVPitch", pitchB);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL RI(detachDelegateData)(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_jDataObj", "[B");
    (*env)->SetObjectField(env, thiz, f, NULL);
    set_int_field(env, thiz, "m_nDataYPitch", 0);
    set_int_field(env, thiz, "m_nDataUVPitch", 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL RI(copyData)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h, jint type,
                                        jint pitchA, jint pitchB, jint mirrorFlag) {
    Img *img = assign_bytes(env, thiz, data, w, h, type, pitchA, pitchB);
    if (img != NULL && mirrorFlag) {
        mirror(img->px, img->w, img->h, 1, 0);
    }
    return img != NULL;
}

JNIEXPORT jboolean JNICALL RI(readAssertByBuffer)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h,
                                                  jint type, jint mode, jint rotation, jint index) {
    Img *img = assign_bytes(env, thiz, data, w, h, type, 0, 0);
    if (img == NULL) {
        return JNI_FALSE;
    }
    int rw = img->w, rh = img->h;
    uint32_t *px = malloc((size_t) rw * rh * sizeof(uint32_t));
    if (px == NULL) {
        return JNI_FALSE;
    }
    memcpy(px, img->px, (size_t) rw * rh * sizeof(uint32_t));
    px = rotate_cw(px, &rw, &rh, rotation);
    img = img_make(env, thiz, rw, rh, type);
    if (img != NULL) {
        memcpy(img->px, px, (size_t) rw * rh * sizeof(uint32_t));
    }
    free(px);
    return img != NULL;
}

JNIEXPORT jboolean JNICALL RI(resizeFromData)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h, jint type,
                                              jint pitchA, jint pitchB, jint outW, jint outH, jint hMirror,
                                              jint vMirror) {
    if (data == NULL || w <= 0 || h <= 0 || outW <= 0 || outH <= 0) {
        return JNI_FALSE;
    }
    uint32_t *px = malloc((size_t) w * h * sizeof(uint32_t));
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = px != NULL && decode_bytes((const uint8_t *) bytes, (size_t) len, w, h, type, pitchA, pitchB, px);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    Img *img = ok ? img_make(env, thiz, outW, outH, type) : NULL;
    if (img != NULL) {
        img_scale(px, w, 0, 0, w, h, img->px, outW, outH);
        mirror(img->px, outW, outH, hMirror != 0, vMirror != 0);
    }
    free(px);
    return img != NULL;
}

JNIEXPORT jboolean JNICALL RI(jpgFile)(JNIEnv *env, jobject thiz, jbyteArray data, jint size) {
    if (data == NULL || size < 3 || (*env)->GetArrayLength(env, data) < 3) {
        return JNI_FALSE;
    }
    jbyte head[3];
    (*env)->GetByteArrayRegion(env, data, 0, 3, head);
    return (uint8_t) head[0] == 0xff && (uint8_t) head[1] == 0xd8 && (uint8_t) head[2] == 0xff;
}

JNIEXPORT jboolean JNICALL RI(readGeneralByRawdata)(JNIEnv *env, jobject thiz, jbyteArray data, jint size, jint dstW,
                                                    jint dstH, jint fmt, jint degree, jint fitMode) {
    jobject bmp = decode_byte_array(env, data, size);
    return bmp != NULL && store_decoded(env, thiz, bmp, dstW, dstH, fmt, degree, fitMode);
}

JNIEXPORT jboolean JNICALL RI(readGeneral)(JNIEnv *env, jobject thiz, jstring path, jint dstW, jint dstH, jint fmt,
                                           jint degree) {
    jobject bmp = path != NULL ? decode_file(env, path) : NULL;
    return bmp != NULL && store_decoded(env, thiz, bmp, dstW, dstH, fmt, degree, 0);
}

JNIEXPORT jboolean JNICALL RI(readAsset)(JNIEnv *env, jobject thiz, jobject assetMgr, jstring path, jint dstW,
                                         jint dstH, jint fmt, jint degree) {
    if (assetMgr == NULL || path == NULL) {
        return JNI_FALSE;
    }
    jobject in = open_asset(env, assetMgr, path);
    if (in == NULL) {
        return JNI_FALSE;
    }
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jobject bmp = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "decodeStream", "(Ljava/io/InputStream;)Landroid/graphics/Bitmap;"), in);
    close_stream(env, in);
    return bmp != NULL && store_decoded(env, thiz, bmp, dstW, dstH, fmt, degree, 0);
}

/* The Java side has already fitted and turned the bitmap. */
JNIEXPORT jboolean JNICALL RI(readGeneralByBitmap)(JNIEnv *env, jobject thiz, jobject bmp, jint fmt, jint dstW,
                                                   jint dstH, jint degree, jint fitMode, jboolean enhance) {
    return img_from_bitmap(env, thiz, bmp, fmt) != NULL;
}

JNIEXPORT jboolean JNICALL RI(copyFromBitmap)(JNIEnv *env, jobject thiz, jobject bmp, jint fmt) {
    return img_from_bitmap(env, thiz, bmp, fmt) != NULL;
}

/* An image that has a size takes the bitmap resampled to it; an empty one takes the bitmap's size. */
JNIEXPORT jboolean JNICALL RI(copyAdaptively)(JNIEnv *env, jobject thiz, jobject bmp) {
    Img *img = img_of(env, thiz, 1);
    if (img == NULL || img->px == NULL) {
        return img_from_bitmap(env, thiz, bmp, img != NULL && img->fmt != 0 ? img->fmt : FMT_RGBA) != NULL;
    }
    int w, h;
    uint32_t *px = bmp_read(env, bmp, &w, &h);
    if (px == NULL) {
        return JNI_FALSE;
    }
    Img src = {w, h, FMT_RGBA, px};
    img_fit_into(img, &src);
    free(px);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL RI(resample2Raw)(JNIEnv *env, jobject thiz, jobject newRaw, jobject bmp) {
    Img *img = img_of(env, thiz, 0);
    return newRaw != NULL && img_from_bitmap(env, newRaw, bmp, img != NULL ? img->fmt : FMT_RGBA) != NULL;
}

JNIEXPORT jboolean JNICALL RI(resample2bmp)(JNIEnv *env, jobject thiz, jobject bmp, jobject partialRect) {
    Img *img = img_of(env, thiz, 0);
    int x, y, w, h, bw, bh;
    if (img == NULL || img->px == NULL || bmp == NULL || !rect_of(env, partialRect, img, &x, &y, &w, &h)) {
        return JNI_FALSE;
    }
    bmp_size(env, bmp, &bw, &bh);
    uint32_t *out = bw > 0 && bh > 0 ? malloc((size_t) bw * bh * sizeof(uint32_t)) : NULL;
    if (out == NULL) {
        return JNI_FALSE;
    }
    img_scale(img->px, img->w, x, y, w, h, out, bw, bh);
    int ok = bmp_write(env, bmp, out, bw, bh, img->fmt);
    free(out);
    return ok;
}

/* The source (or its part) resampled onto this image's size, or copied when this one is empty. */
JNIEXPORT jboolean JNICALL RI(resampleByRaw)(JNIEnv *env, jobject thiz, jobject src, jobject partialRect) {
    Img *s = img_of(env, src, 0);
    Img *img = img_of(env, thiz, 1);
    int x, y, w, h;
    if (s == NULL || s->px == NULL || img == NULL || !rect_of(env, partialRect, s, &x, &y, &w, &h)) {
        return JNI_FALSE;
    }
    if (img->px == NULL && img_make(env, thiz, w, h, s->fmt) == NULL) {
        return JNI_FALSE;
    }
    img_scale(s->px, s->w, x, y, w, h, img->px, img->w, img->h);
    for (size_t i = 0; i < (size_t) img->w * img->h; i++) {
        img->px[i] = px_as(img->px[i], img->fmt);
    }
    return JNI_TRUE;
}

static jboolean copy_from(JNIEnv *env, jobject dst, jobject src, int formatOnly) {
    Img *s = img_of(env, src, 0);
    if (s == NULL || s->px == NULL || dst == NULL) {
        return JNI_FALSE;
    }
    if (formatOnly) {
        return img_make(env, dst, s->w, s->h, s->fmt) != NULL;
    }
    Img *d = img_of(env, dst, 1);
    if (d == s) {
        return JNI_TRUE;
    }
    Img *out = img_make(env, dst, s->w, s->h, s->fmt);
    if (out == NULL) {
        return JNI_FALSE;
    }
    memcpy(out->px, s->px, (size_t) s->w * s->h * sizeof(uint32_t));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL RI(copyFrom)(JNIEnv *env, jobject thiz, jobject src, jboolean formatOnly) {
    return copy_from(env, thiz, src, formatOnly);
}

JNIEXPORT jboolean JNICALL RI(cloneData)(JNIEnv *env, jobject thiz, jobject dst, jint formatOnly) {
    return copy_from(env, dst, thiz, formatOnly != 0);
}

JNIEXPORT void JNICALL RI(cleanData)(JNIEnv *env, jobject thiz) {
    Img *img = img_of(env, thiz, 0);
    if (img != NULL && img->px != NULL) {
        for (size_t i = 0; i < (size_t) img->w * img->h; i++) {
            img->px[i] = px_as(0, img->fmt);
        }
    }
}

/* This image shown at the given rate over aFaceImg: rate 1 keeps this, 0 gives aFaceImg. */
JNIEXPORT jboolean JNICALL RI(mixRawImageByRaw)(JNIEnv *env, jobject thiz, jobject other, jfloat rate) {
    Img *img = img_of(env, thiz, 0), *o = img_of(env, other, 0);
    if (img == NULL || img->px == NULL || o == NULL || o->px == NULL) {
        return JNI_FALSE;
    }
    uint32_t *op = malloc((size_t) img->w * img->h * sizeof(uint32_t));
    if (op == NULL) {
        return JNI_FALSE;
    }
    img_scale(o->px, o->w, 0, 0, o->w, o->h, op, img->w, img->h);
    int a = (int) (rate * 256.0f);
    for (size_t i = 0; i < (size_t) img->w * img->h; i++) {
        uint32_t c = img->px[i], d = op[i], r = 0;
        for (int s = 0; s < 32; s += 8) {
            int v = ((int) ((c >> s) & 0xff) * a + (int) ((d >> s) & 0xff) * (256 - a)) >> 8;
            r |= (uint32_t) v << s;
        }
        img->px[i] = r;
    }
    free(op);
    return JNI_TRUE;
}

/* raw drawn over this image through its alpha. */
JNIEXPORT void JNICALL RI(combineImg)(JNIEnv *env, jobject thiz, jobject raw) {
    Img *img = img_of(env, thiz, 0), *o = img_of(env, raw, 0);
    if (img == NULL || img->px == NULL || o == NULL || o->px == NULL) {
        return;
    }
    uint32_t *op = malloc((size_t) img->w * img->h * sizeof(uint32_t));
    if (op == NULL) {
        return;
    }
    img_scale(o->px, o->w, 0, 0, o->w, o->h, op, img->w, img->h);
    for (size_t i = 0; i < (size_t) img->w * img->h; i++) {
        int a = (int) (op[i] >> 24);
        uint32_t c = img->px[i], r = c & 0xff000000u;
        for (int s = 0; s < 24; s += 8) {
            int v = ((int) ((op[i] >> s) & 0xff) * a + (int) ((c >> s) & 0xff) * (255 - a)) / 255;
            r |= (uint32_t) v << s;
        }
        img->px[i] = px_as(r, img->fmt);
    }
    free(op);
}

JNIEXPORT jboolean JNICALL RI(splitRGBAImageToBGRImageGrayImage)(JNIEnv *env, jobject thiz, jobject bgr,
                                                                jobject gray) {
    Img *img = img_of(env, thiz, 0);
    if (img == NULL || img->px == NULL) {
        return JNI_FALSE;
    }
    int w = img->w, h = img->h;
    Img *b = img_make(env, bgr, w, h, FMT_BGR);
    Img *g = b != NULL ? img_make(env, gray, w, h, FMT_GRAY) : NULL;
    if (g == NULL) {
        return JNI_FALSE;
    }
    for (size_t i = 0; i < (size_t) w * h; i++) {
        b->px[i] = img->px[i] | 0xff000000u;
        g->px[i] = gray_px((int) (img->px[i] >> 24));
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL RI(combine2RGBAImage)(JNIEnv *env, jobject thiz, jobject bgr, jobject gray) {
    Img *b = img_of(env, bgr, 0), *g = img_of(env, gray, 0);
    if (b == NULL || b->px == NULL || g == NULL || g->px == NULL) {
        return JNI_FALSE;
    }
    int w = b->w, h = b->h;
    uint32_t *mask = malloc((size_t) w * h * sizeof(uint32_t));
    if (mask == NULL) {
        return JNI_FALSE;
    }
    img_scale(g->px, g->w, 0, 0, g->w, g->h, mask, w, h);
    uint32_t *rgb = malloc((size_t) w * h * sizeof(uint32_t));
    if (rgb != NULL) {
        memcpy(rgb, b->px, (size_t) w * h * sizeof(uint32_t));
    }
    Img *img = rgb != NULL ? img_make(env, thiz, w, h, FMT_RGBA) : NULL;
    if (img != NULL) {
        for (size_t i = 0; i < (size_t) w * h; i++) {
            img->px[i] = (rgb[i] & 0xffffffu) | (uint32_t) px_value(mask[i], g->fmt) << 24;
        }
    }
    free(rgb);
    free(mask);
    return img != NULL;
}

/* Bounds {left, top, right, bottom} of the pixels with a value above zero. */
JNIEXPORT jintArray JNICALL RI(getOriginalMaskRect)(JNIEnv *env, jobject thiz) {
    Img *img = img_of(env, thiz, 0);
    jint r[4] = {0, 0, 0, 0};
    if (img != NULL && img->px != NULL) {
        int l = img->w, t = img->h, rr = -1, b = -1;
        for (int y = 0; y < img->h; y++) {
            for (int x = 0; x < img->w; x++) {
                if (px_value(img->px[(size_t) y * img->w + x], img->fmt) > 0) {
                    l = x < l ? x : l;
                    rr = x > rr ? x : rr;
                    t = y < t ? y : t;
                    b = y > b ? y : b;
                }
            }
        }
        if (rr >= 0) {
            r[0] = l;
            r[1] = t;
            r[2] = rr + 1;
            r[3] = b + 1;
        }
    }
    jintArray out = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, out, 0, 4, r);
    return out;
}

/* The image as NV21 bytes, as much as buff holds. */
JNIEXPORT void JNICALL RI(nv21Data)(JNIEnv *env, jobject thiz, jbyteArray buff, jint buffLen) {
    Img *img = img_of(env, thiz, 0);
    if (img == NULL || img->px == NULL || buff == NULL) {
        return;
    }
    size_t w = (size_t) img->w, h = (size_t) img->h, n = w * h * 3 / 2;
    size_t len = (size_t) (*env)->GetArrayLength(env, buff);
    uint8_t *out = calloc(n, 1);
    if (out == NULL) {
        return;
    }
    for (size_t y = 0; y < h; y++) {
        for (size_t x = 0; x < w; x++) {
            uint32_t c = img->px[y * w + x];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            out[y * w + x] = clamp8(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if ((y & 1) == 0 && (x & 1) == 0) {
                uint8_t *uv = out + w * h + (y / 2) * w + x;
                uv[0] = clamp8(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                uv[1] = clamp8(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            }
        }
    }
    (*env)->SetByteArrayRegion(env, buff, 0, (jsize) (n < len ? n : len), (const jbyte *) out);
    free(out);
}

/* The whole image kept in a file: "RIMG", width, height, format, orientation, then the pixels. */
JNIEXPORT jboolean JNICALL RI(saveSelf)(JNIEnv *env, jobject thiz, jstring path, jint degree) {
    Img *img = img_of(env, thiz, 0);
    if (img == NULL || img->px == NULL || path == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return JNI_FALSE;
    }
    int32_t head[4] = {img->w, img->h, img->fmt, degree};
    size_t n = (size_t) img->w * img->h;
    int ok = fwrite("RIMG", 1, 4, f) == 4 && fwrite(head, sizeof(head), 1, f) == 1
             && fwrite(img->px, sizeof(uint32_t), n, f) == n;
    return fclose(f) == 0 && ok;
}

JNIEXPORT jboolean JNICALL RI(readSelf)(JNIEnv *env, jobject thiz, jstring path, jintArray degree) {
    if (path == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return JNI_FALSE;
    }
    char magic[4];
    int32_t head[4];
    Img *img = NULL;
    if (fread(magic, 1, 4, f) == 4 && memcmp(magic, "RIMG", 4) == 0 && fread(head, sizeof(head), 1, f) == 1
        && head[0] > 0 && head[1] > 0 && head[0] <= 65536 && head[1] <= 65536) {
        img = img_make(env, thiz, head[0], head[1], head[2]);
        size_t n = (size_t) head[0] * head[1];
        if (img != NULL && fread(img->px, sizeof(uint32_t), n, f) != n) {
            img = NULL;
        }
    }
    fclose(f);
    if (img != NULL && degree != NULL && (*env)->GetArrayLength(env, degree) > 0) {
        (*env)->SetIntArrayRegion(env, degree, 0, 1, &head[3]);
    }
    return img != NULL;
}

/* The pixels in their format's byte layout. */
JNIEXPORT jboolean JNICALL RI(saveData)(JNIEnv *env, jobject thiz, jstring path) {
    Img *img = img_of(env, thiz, 0);
    if (img == NULL || img->px == NULL || path == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return JNI_FALSE;
    }
    int ok = 1;
    for (size_t i = 0; i < (size_t) img->w * img->h && ok; i++) {
        uint32_t c = img->px[i];
        uint8_t v[4] = {(uint8_t) (c >> 16), (uint8_t) (c >> 8), (uint8_t) c, (uint8_t) (c >> 24)};
        ok = is_gray(img->fmt) ? fwrite(v, 1, 1, f) == 1 : fwrite(v, 1, has_alpha(img->fmt) ? 4 : 3, f) > 0;
    }
    return fclose(f) == 0 && ok;
}

/* An ARGB bitmap holding the image. */
static jobject img_to_bitmap(JNIEnv *env, const Img *img) {
    jclass bmpCls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, cfgCls,
            (*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bmp = (*env)->CallStaticObjectMethod(env, bmpCls,
            (*env)->GetStaticMethodID(env, bmpCls, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            img->w, img->h, argb);
    return bmp != NULL && bmp_write(env, bmp, img->px, img->w, img->h, img->fmt) ? bmp : NULL;
}

static jboolean compress(JNIEnv *env, jobject bmp, int jpeg, jobject out) {
    jclass fmtCls = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject format = (*env)->GetStaticObjectField(env, fmtCls,
            (*env)->GetStaticFieldID(env, fmtCls, jpeg ? "JPEG" : "PNG", "Landroid/graphics/Bitmap$CompressFormat;"));
    return (*env)->CallBooleanMethod(env, bmp,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "compress",
                                "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"),
            format, 100, out);
}

jbyteArray img_to_jpeg(JNIEnv *env, const Img *img) {
    jobject bmp = img != NULL && img->px != NULL ? img_to_bitmap(env, img) : NULL;
    if (bmp == NULL) {
        return NULL;
    }
    jclass bosCls = (*env)->FindClass(env, "java/io/ByteArrayOutputStream");
    jobject bos = (*env)->NewObject(env, bosCls, (*env)->GetMethodID(env, bosCls, "<init>", "()V"));
    if (!compress(env, bmp, 1, bos)) {
        return NULL;
    }
    return (*env)->CallObjectMethod(env, bos, (*env)->GetMethodID(env, bosCls, "toByteArray", "()[B"));
}

/* Saved through an ARGB bitmap: JPEG when the name holds "jpg" or "jpeg", else PNG. */
JNIEXPORT jboolean JNICALL RI(saveRawDataToImg)(JNIEnv *env, jobject thiz, jstring path) {
    Img *img = img_of(env, thiz, 0);
    jobject bmp = img != NULL && img->px != NULL && path != NULL ? img_to_bitmap(env, img) : NULL;
    if (bmp == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int jpeg = strstr(p, "jpg") != NULL || strstr(p, "jpeg") != NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    jclass fosCls = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject fos = (*env)->NewObject(env, fosCls, (*env)->GetMethodID(env, fosCls, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jboolean ok = compress(env, bmp, jpeg, fos);
    close_stream(env, fos);
    return ok;
}

/* Sets the pixel at (x, y) of the bitmap to val. */
JNIEXPORT void JNICALL RI(setRGBInBmp)(JNIEnv *env, jclass cls, jobject bmp, jint x, jint y, jint val) {
    int w, h;
    if (bmp == NULL) {
        return;
    }
    bmp_size(env, bmp, &w, &h);
    if (x >= 0 && y >= 0 && x < w && y < h) {
        (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "setPixel", "(III)V"),
                x, y, val);
    }
}

/* ---- shared with the other stand-in files ---- */

void face_box(int w, int h, int rect[4]) {
    rect[0] = w / 4;
    rect[1] = h / 4;
    rect[2] = w - w / 4;
    rect[3] = h - h / 4;
}

void face_landmarks(const int rect[4], float out[452]) {
    float cx = (rect[0] + rect[2]) / 2.0f, cy = (rect[1] + rect[3]) / 2.0f;
    float rx = (rect[2] - rect[0]) / 2.0f, ry = (rect[3] - rect[1]) / 2.0f;
    for (int i = 0; i < 226; i++) {
        float ring = 0.3f + 0.3f * (float) (i % 3);
        float angle = 2.0f * (float) M_PI * (float) i / 226.0f;
        out[2 * i] = cx + rx * ring * cosf(angle);
        out[2 * i + 1] = cy + ry * ring * sinf(angle);
    }
}

void img_fill_ellipse(Img *img, int l, int t, int r, int b, uint32_t inside, uint32_t outside) {
    float cx = (l + r) / 2.0f, cy = (t + b) / 2.0f, rx = (r - l) / 2.0f, ry = (b - t) / 2.0f;
    for (int y = 0; y < img->h; y++) {
        for (int x = 0; x < img->w; x++) {
            float dx = rx > 0 ? (x + 0.5f - cx) / rx : 2.0f, dy = ry > 0 ? (y + 0.5f - cy) / ry : 2.0f;
            img->px[(size_t) y * img->w + x] = dx * dx + dy * dy <= 1.0f ? inside : outside;
        }
    }
}

/* ---- UserData ---- */

static void data_set(Data *d, uint8_t *bytes, size_t len) {
    free(d->data);
    d->data = bytes;
    d->len = len;
}

JNIEXPORT jlong JNICALL UD(nativeCreate)(JNIEnv *env, jclass cls) {
    return handle_new(sizeof(Data));
}

JNIEXPORT void JNICALL UD(nativeDestroy)(JNIEnv *env, jclass cls, jlong handle) {
    Data *d = (Data *) (intptr_t) handle;
    if (d != NULL) {
        free(d->data);
        free(d);
    }
}

JNIEXPORT jint JNICALL UD(nativeDataSize)(JNIEnv *env, jclass cls, jlong handle) {
    Data *d = (Data *) (intptr_t) handle;
    return d != NULL ? (jint) d->len : 0;
}

/* Reads the asset (or, without an asset manager, the file) into the data; 0 on success. */
JNIEXPORT jlong JNICALL UD(nativeReadData)(JNIEnv *env, jclass cls, jlong handle, jobject assetMgr, jstring path) {
    Data *d = (Data *) (intptr_t) handle;
    if (d == NULL || path == NULL) {
        return -1;
    }
    if (assetMgr != NULL) {
        jobject in = open_asset(env, assetMgr, path);
        if (in == NULL) {
            return -1;
        }
        jbyteArray all = (*env)->CallObjectMethod(env, in,
                (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "readAllBytes", "()[B"));
        close_stream(env, in);
        if ((*env)->ExceptionCheck(env) || all == NULL) {
            (*env)->ExceptionClear(env);
            return -1;
        }
        jsize len = (*env)->GetArrayLength(env, all);
        uint8_t *bytes = malloc(len > 0 ? (size_t) len : 1);
        if (bytes == NULL) {
            return -1;
        }
        (*env)->GetByteArrayRegion(env, all, 0, len, (jbyte *) bytes);
        data_set(d, bytes, (size_t) len);
        return 0;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return -1;
    }
    uint8_t *bytes = NULL;
    size_t len = 0, cap = 0, n;
    uint8_t buf[65536];
    while ((n = fread(buf, 1, sizeof(buf), f)) > 0) {
        if (len + n > cap) {
            cap = (len + n) * 2;
            uint8_t *more = realloc(bytes, cap);
            if (more == NULL) {
                free(bytes);
                fclose(f);
                return -1;
            }
            bytes = more;
        }
        memcpy(bytes + len, buf, n);
        len += n;
    }
    fclose(f);
    data_set(d, bytes, len);
    return 0;
}

JNIEXPORT jlong JNICALL UD(nativeSetUserData)(JNIEnv *env, jclass cls, jlong handle, jbyteArray data) {
    Data *d = (Data *) (intptr_t) handle;
    if (d == NULL || data == NULL) {
        return -1;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    uint8_t *bytes = malloc(len > 0 ? (size_t) len : 1);
    if (bytes == NULL) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) bytes);
    data_set(d, bytes, (size_t) len);
    return 0;
}
