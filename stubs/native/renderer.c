/*
 * Stand-in for the GL renderer and the live camera engine (selfextui, arcsoft_mirror,
 * ArcSoftSpotlight3DStickerFaceShape, mpbase): nothing is drawn on screen or recorded; face
 * trackers report one face in the middle of the frame, processing leaves frames as they are,
 * and the engines' handles are kept and freed.
 */
#include "standin.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UI(cls, name) Java_arcsoft_aisg_selfextui_##cls##_##name
#define EA(cls, name) Java_arcsoft_pssg_engineapi_##cls##_##name

/* ---- selfextui: the GL image view's renderer ---- */

JNIEXPORT jboolean JNICALL UI(BaseMapLayer, setShareTex)(JNIEnv *env, jobject thiz, jint tex, jint maxDim,
                                                        jboolean reuse) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL UI(GLIVLayer, delGLRes)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL UI(GLIVLayer, objFree)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL UI(GLIVLayer, rawImgChanged)(JNIEnv *env, jobject thiz, jint type, jobject raw) {
}

JNIEXPORT void JNICALL UI(GLIVLayer, updateTexture)(JNIEnv *env, jobject thiz, jobject raw, jintArray rect) {
}

JNIEXPORT void JNICALL UI(GLRenderImpl, renderCreate)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL UI(GLRenderImpl, renderDelRes)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL UI(GLRenderImpl, renderDestroy)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL UI(GLRenderImpl, renderDraw)(JNIEnv *env, jobject thiz, jobject layers) {
}

/* Nothing is drawn, so the view does not cut the magnifier out. */
JNIEXPORT jboolean JNICALL UI(GLRenderImpl, drawMagnifier)(JNIEnv *env, jobject thiz, jobject layer,
                                                          jboolean refresh) {
    return JNI_FALSE;
}

/* ---- handles kept in a Java long field ---- */

static void create_in(JNIEnv *env, jobject thiz, const char *field, size_t size) {
    set_long_field(env, thiz, field, handle_new(size));
}

static void free_in(JNIEnv *env, jobject thiz, const char *field) {
    handle_free(get_long_field(env, thiz, field));
    set_long_field(env, thiz, field, 0);
}

/* ---- faces ---- */

typedef struct {
    int num, selected;
    int rect[4];
    float outline[452];
} Faces;

static Faces *faces_of(JNIEnv *env, jobject faceInfo) {
    return faceInfo != NULL ? (Faces *) (intptr_t) get_long_field(env, faceInfo, "mNativeInstance") : NULL;
}

/* One face in the middle of a w x h frame. */
static jlong track_face(JNIEnv *env, jobject faceInfo, int w, int h) {
    Faces *f = faces_of(env, faceInfo);
    if (f == NULL || w <= 0 || h <= 0) {
        return -1;
    }
    f->num = 1;
    f->selected = 0;
    face_box(w, h, f->rect);
    face_landmarks(f->rect, f->outline);
    return 0;
}

static int raw_size(JNIEnv *env, jobject raw, int *w, int *h) {
    Img *img = img_of(env, raw, 0);
    *w = img != NULL ? img->w : 0;
    *h = img != NULL ? img->h : 0;
    return img != NULL && img->px != NULL;
}

JNIEXPORT void JNICALL EA(FaceInfo, nativeCreate)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "mNativeInstance", sizeof(Faces));
}

JNIEXPORT void JNICALL EA(FaceInfo, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT jboolean JNICALL EA(FaceInfo, nativeCopy)(JNIEnv *env, jobject thiz, jlong src) {
    Faces *f = faces_of(env, thiz);
    if (f == NULL || src == 0) {
        return JNI_FALSE;
    }
    memcpy(f, (Faces *) (intptr_t) src, sizeof(Faces));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL EA(FaceInfo, nativeReset)(JNIEnv *env, jobject thiz) {
    Faces *f = faces_of(env, thiz);
    if (f != NULL) {
        f->num = 0;
    }
}

JNIEXPORT jint JNICALL EA(FaceInfo, nativeGetFaceNum)(JNIEnv *env, jobject thiz) {
    Faces *f = faces_of(env, thiz);
    return f != NULL ? f->num : 0;
}

JNIEXPORT jint JNICALL EA(FaceInfo, nativeGetSelectedFaceIndex)(JNIEnv *env, jobject thiz) {
    Faces *f = faces_of(env, thiz);
    return f != NULL ? f->selected : 0;
}

JNIEXPORT void JNICALL EA(FaceInfo, setSelectedFaceIndex)(JNIEnv *env, jobject thiz, jint index) {
    Faces *f = faces_of(env, thiz);
    if (f != NULL && index >= 0 && index < f->num) {
        f->selected = index;
    }
}

/* Roll, yaw and pitch: the reported face looks straight ahead. */
JNIEXPORT jboolean JNICALL EA(FaceInfo, nativeGetFaceAngle)(JNIEnv *env, jobject thiz, jfloatArray out) {
    Faces *f = faces_of(env, thiz);
    if (f == NULL || f->num <= 0 || out == NULL || (*env)->GetArrayLength(env, out) < 3) {
        return JNI_FALSE;
    }
    jfloat zero[3] = {0, 0, 0};
    (*env)->SetFloatArrayRegion(env, out, 0, 3, zero);
    return JNI_TRUE;
}

static jboolean outline_of(JNIEnv *env, jobject thiz, jfloatArray out, int index) {
    Faces *f = faces_of(env, thiz);
    if (f == NULL || index < 0 || index >= f->num || out == NULL || (*env)->GetArrayLength(env, out) < 452) {
        return JNI_FALSE;
    }
    (*env)->SetFloatArrayRegion(env, out, 0, 452, f->outline);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL EA(FaceInfo, nativeGetFaceOutline)(JNIEnv *env, jobject thiz, jfloatArray out) {
    Faces *f = faces_of(env, thiz);
    return outline_of(env, thiz, out, f != NULL ? f->selected : 0);
}

JNIEXPORT jboolean JNICALL EA(FaceInfo, nativeGetFaceOutlineWith)(JNIEnv *env, jobject thiz, jfloatArray out,
                                                                 jint index) {
    return outline_of(env, thiz, out, index);
}

JNIEXPORT jlong JNICALL EA(FaceInfo, nativeGetFaces)(JNIEnv *env, jobject thiz, jintArray rects, jintArray modes) {
    Faces *f = faces_of(env, thiz);
    if (f == NULL || rects == NULL || (*env)->GetArrayLength(env, rects) < f->num * 4) {
        return -1;
    }
    for (int i = 0; i < f->num; i++) {
        (*env)->SetIntArrayRegion(env, rects, i * 4, 4, f->rect);
    }
    return 0;
}

/* Equal when both hold as many faces, each side of the rects within threshold pixels. */
JNIEXPORT jboolean JNICALL EA(FaceInfo, approximateEqual)(JNIEnv *env, jclass cls, jobject a, jobject b,
                                                         jint threshold) {
    Faces *fa = faces_of(env, a), *fb = faces_of(env, b);
    if (fa == NULL || fb == NULL || fa->num != fb->num) {
        return JNI_FALSE;
    }
    for (int i = 0; i < 4 && fa->num > 0; i++) {
        if (abs(fa->rect[i] - fb->rect[i]) > threshold) {
            return JNI_FALSE;
        }
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL EA(FaceInfo, getSOVerStrList)(JNIEnv *env, jclass cls, jobject list) {
    return 0;
}

JNIEXPORT void JNICALL EA(FaceDetector, nativeCreate)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "mNativeInstance", sizeof(int));
}

JNIEXPORT void JNICALL EA(FaceDetector, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT jlong JNICALL EA(FaceDetector, nativeInit)(JNIEnv *env, jobject thiz, jint w, jint h) {
    return 0;
}

JNIEXPORT void JNICALL EA(FaceDetector, nativeUninit)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(FaceDetector, nativeReset)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jlong JNICALL EA(FaceDetector, nativeProcess)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h,
                                                       jint stride, jobject faceInfo) {
    return track_face(env, faceInfo, w, h);
}

JNIEXPORT jlong JNICALL EA(FaceDetector, rawNativeProcess)(JNIEnv *env, jobject thiz, jobject raw, jobject faceInfo) {
    int w, h;
    return raw_size(env, raw, &w, &h) ? track_face(env, faceInfo, w, h) : -1;
}

JNIEXPORT void JNICALL EA(OutlineDetector, nativeCreate)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "mNativeInstance", sizeof(int));
}

JNIEXPORT void JNICALL EA(OutlineDetector, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT jlong JNICALL EA(OutlineDetector, nativeInit)(JNIEnv *env, jobject thiz, jint mode, jlong data,
                                                       jobject context) {
    return 0;
}

JNIEXPORT void JNICALL EA(OutlineDetector, nativeUninit)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jlong JNICALL EA(OutlineDetector, nativeProcess)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h,
                                                          jint format, jint orientation, jobject faceInfo) {
    return track_face(env, faceInfo, w, h);
}

JNIEXPORT jlong JNICALL EA(OutlineDetector, rawNativeProcess)(JNIEnv *env, jobject thiz, jobject raw,
                                                             jint orientation, jobject faceInfo) {
    int w, h;
    return raw_size(env, raw, &w, &h) ? track_face(env, faceInfo, w, h) : -1;
}

/* ---- effects on live frames: the frame stays as it is ---- */

JNIEXPORT void JNICALL EA(Spotlight, nativeCreate)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "mNativeInstance", sizeof(int));
}

JNIEXPORT void JNICALL EA(Spotlight, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT jlong JNICALL EA(Spotlight, nativeInit)(JNIEnv *env, jobject thiz, jint device, jobject context,
                                                 jobject ud) {
    return 0;
}

JNIEXPORT void JNICALL EA(Spotlight, nativeUninit)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jlong JNICALL EA(Spotlight, nativeProcess)(JNIEnv *env, jobject thiz, jobject frame, jobject faceInfo) {
    int w, h;
    return raw_size(env, frame, &w, &h) ? 0 : -1;
}

JNIEXPORT void JNICALL EA(Spotlight2DSticker, nativeCreate)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "mNativeInstance", sizeof(int));
}

JNIEXPORT void JNICALL EA(Spotlight2DSticker, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT jlong JNICALL EA(Spotlight2DSticker, nativeInit)(JNIEnv *env, jobject thiz, jobject context, jint threads,
                                                          jboolean video, jint w, jint h) {
    return 0;
}

JNIEXPORT void JNICALL EA(Spotlight2DSticker, nativeUninit)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(Spotlight2DSticker, nativeSetTemplatePath)(JNIEnv *env, jobject thiz, jstring path) {
}

JNIEXPORT jint JNICALL EA(Spotlight2DSticker, nativeProcess)(JNIEnv *env, jobject thiz, jobject frame,
                                                            jobject faceInfo) {
    int w, h;
    return raw_size(env, frame, &w, &h) ? 0 : -1;
}

/* The texture drawn into is the one given. */
JNIEXPORT jint JNICALL EA(Spotlight2DSticker, nativeGLProcess)(JNIEnv *env, jobject thiz, jint texture, jint type,
                                                              jint format, jobject faceInfo) {
    return texture;
}

JNIEXPORT jint JNICALL EA(Spotlight2DSticker, nativeResetEngineTexture)(JNIEnv *env, jobject thiz, jint texture) {
    return 0;
}

typedef struct {
    int brightness;
} Brightness;

JNIEXPORT jlong JNICALL EA(BriContrast, nativeCreate)(JNIEnv *env, jclass cls) {
    return handle_new(sizeof(Brightness));
}

JNIEXPORT void JNICALL EA(BriContrast, nativeDestroy)(JNIEnv *env, jclass cls, jlong engine) {
    handle_free(engine);
}

JNIEXPORT jlong JNICALL EA(BriContrast, nativeProcess)(JNIEnv *env, jclass cls, jlong engine, jbyteArray data, jint w,
                                                      jint h, jint stride) {
    return engine != 0 && data != NULL ? 0 : -1;
}

JNIEXPORT jlong JNICALL EA(BriContrast, rawNativeProcess)(JNIEnv *env, jclass cls, jlong engine, jobject raw) {
    int w, h;
    return engine != 0 && raw_size(env, raw, &w, &h) ? 0 : -1;
}

JNIEXPORT void JNICALL EA(BriContrast, nativeSetBrightness)(JNIEnv *env, jclass cls, jlong engine, jint brightness) {
    if (engine != 0) {
        ((Brightness *) (intptr_t) engine)->brightness = brightness;
    }
}

JNIEXPORT jint JNICALL EA(BriContrast, nativeGetBrightness)(JNIEnv *env, jclass cls, jlong engine) {
    return engine != 0 ? ((Brightness *) (intptr_t) engine)->brightness : 0;
}

JNIEXPORT void JNICALL EA(FlawlessEngine, objInit)(JNIEnv *env, jobject thiz, jint modelSrc) {
    create_in(env, thiz, "m_nativeDataObj", sizeof(int));
}

JNIEXPORT void JNICALL EA(FlawlessEngine, objFree)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "m_nativeDataObj");
}

JNIEXPORT jboolean JNICALL EA(FlawlessEngine, paramObjProcess)(JNIEnv *env, jclass cls, jobject raw, jobject faceInfo,
        jobject params, jboolean a, jlong b, jboolean c, jlong d) {
    int w, h;
    return raw_size(env, raw, &w, &h);
}

JNIEXPORT void JNICALL EA(FlawlessParams, objInit)(JNIEnv *env, jobject thiz, jint len) {
    create_in(env, thiz, "m_nativeDataObj", sizeof(int));
}

JNIEXPORT void JNICALL EA(FlawlessParams, objFree)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "m_nativeDataObj");
}

JNIEXPORT void JNICALL EA(FlawlessParams, savePrevInfo)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jboolean JNICALL EA(FlawlessParams, swapParamObj)(JNIEnv *env, jobject thiz, jobject param) {
    return param != NULL;
}

JNIEXPORT jboolean JNICALL EA(ContourEngine, paramObjProcess)(JNIEnv *env, jclass cls, jobject raw, jobject faceInfo,
        jobject param, jobject patchParam, jobject model, jboolean highlight) {
    int w, h;
    return raw_size(env, raw, &w, &h);
}

JNIEXPORT void JNICALL EA(RealHairEngine, objInit)(JNIEnv *env, jobject thiz, jstring cachePath) {
    create_in(env, thiz, "m_rhEngineNativePtr", sizeof(int));
}

JNIEXPORT void JNICALL EA(RealHairEngine, objFree)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "m_rhEngineNativePtr");
}

JNIEXPORT jint JNICALL EA(RealHairEngine, glProcess)(JNIEnv *env, jclass cls, jobject input, jobject faceInfo, jint w,
                                                    jobject ud, jlong engine) {
    return engine != 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL EA(RealHairEngine, handleRealhairResult)(JNIEnv *env, jclass cls, jobject input, jint result,
                                                               jlong engine) {
    return engine != 0 ? 0 : -1;
}

JNIEXPORT jboolean JNICALL EA(RealHairEngine, process)(JNIEnv *env, jclass cls, jobject input, jobject faceInfo,
                                                      jobject ud, jlong engine) {
    return engine != 0;
}

JNIEXPORT jboolean JNICALL EA(RealHairEngine, createMask)(JNIEnv *env, jclass cls, jobject input, jobject faceInfo,
                                                         jobject ud, jlong engine) {
    return engine != 0;
}

JNIEXPORT jboolean JNICALL EA(RealHairEngine, setParam)(JNIEnv *env, jclass cls, jint type, jobject color,
                                                       jobject colorAlpha, jfloat shade, jfloat light, jlong engine) {
    return engine != 0;
}

JNIEXPORT jboolean JNICALL EA(RealHairEngine, resetRecolor)(JNIEnv *env, jclass cls, jlong engine) {
    return engine != 0;
}

/* ---- GL thread of the live view ---- */

static jint s_nextTexId = 1;

JNIEXPORT void JNICALL EA(LiveGLAlgThread, renderCreate)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(LiveGLAlgThread, renderDelRes)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(LiveGLAlgThread, renderDestroy)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(LiveGLAlgThread, createFP3DEngine)(JNIEnv *env, jobject thiz, jobject ud, jobject context) {
}

JNIEXPORT jint JNICALL EA(LiveGLAlgThread, makeTexId)(JNIEnv *env, jobject thiz, jint w, jint h, jboolean facePaint) {
    return __sync_fetch_and_add(&s_nextTexId, 1);
}

JNIEXPORT void JNICALL EA(LiveGLAlgThread, delTexId)(JNIEnv *env, jobject thiz, jint texId) {
}

JNIEXPORT jboolean JNICALL EA(LiveGLAlgThread, takeTexData)(JNIEnv *env, jobject thiz, jobject img, jint texId) {
    int w, h;
    return raw_size(env, img, &w, &h);
}

JNIEXPORT jboolean JNICALL EA(LiveGLAlgThread, fp3dProcess)(JNIEnv *env, jobject thiz, jobject input, jobject a,
        jint b, jobject c, jint d, jobject faceInfo, jobject res, jint e, jint f, jint g) {
    int w, h;
    return raw_size(env, input, &w, &h);
}

JNIEXPORT void JNICALL EA(LiveGLAlgThread, drawToSurface)(JNIEnv *env, jobject thiz, jint texId, jobject data,
                                                         jboolean flipY) {
}

JNIEXPORT jlong JNICALL EA(APLRawImageConvertTexture, createContext)(JNIEnv *env, jclass cls, jint w, jint h,
                                                                    jobject context) {
    return handle_new(sizeof(int));
}

JNIEXPORT void JNICALL EA(APLRawImageConvertTexture, nativeDestroy)(JNIEnv *env, jobject thiz, jlong context) {
    handle_free(context);
}

JNIEXPORT jboolean JNICALL EA(APLRawImageConvertTexture, nativeRenderRawImage)(JNIEnv *env, jobject thiz, jobject raw,
                                                                              jlong context, jint texture) {
    int w, h;
    return context != 0 && raw_size(env, raw, &w, &h);
}

JNIEXPORT void JNICALL EA(FPaint3DCoordsMaterial, objAlloc)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "m_nativeClsObjPtr", sizeof(int));
}

JNIEXPORT void JNICALL EA(FPaint3DCoordsMaterial, objFree)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "m_nativeClsObjPtr");
}

JNIEXPORT void JNICALL EA(FPaint3DCoordsMaterial, asCubeTex)(JNIEnv *env, jobject thiz, jboolean cube) {
}

JNIEXPORT void JNICALL EA(FPaint3DCoordsMaterial, cleanVertex)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(FPaint3DStickerRes, createResFromFile)(JNIEnv *env, jobject thiz, jstring path) {
}

/* The sticker's texture data saved as it is. */
JNIEXPORT jboolean JNICALL EA(FPaint3DStickerRes, writeToFile)(JNIEnv *env, jclass cls, jobject texData,
                                                              jstring path) {
    if (texData == NULL || path == NULL) {
        return JNI_FALSE;
    }
    Data *d = (Data *) (intptr_t) get_long_field(env, texData, "mNativeHandle");
    if (d == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return JNI_FALSE;
    }
    int ok = d->len == 0 || fwrite(d->data, 1, d->len, f) == d->len;
    return fclose(f) == 0 && ok;
}

/* ---- still capture and recording ---- */

static int s_colorTable;

JNIEXPORT jlong JNICALL EA(BeautyShot, nativeInit)(JNIEnv *env, jobject thiz, jint queueCount, jobject context,
                                                  jobject ud) {
    return (jlong) (intptr_t) &s_colorTable;
}

JNIEXPORT void JNICALL EA(BeautyShot, nativeUninit)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(BeautyShot, nativeCreate)(JNIEnv *env, jobject thiz, jlong colorTable) {
    create_in(env, thiz, "mNativeInstance", sizeof(int));
}

JNIEXPORT void JNICALL EA(BeautyShot, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT void JNICALL EA(BeautyShot, nativeSetAnimation)(JNIEnv *env, jobject thiz, jstring name, jobjectArray frames,
                                                         jlong duration) {
}

JNIEXPORT void JNICALL EA(BeautyShot, nativeSetFrame)(JNIEnv *env, jobject thiz, jintArray pixels, jint w, jint h,
                                                     jint a, jint b, jint c) {
}

JNIEXPORT void JNICALL EA(BeautyShot, set2DStickInfo)(JNIEnv *env, jobject thiz, jstring path, jobject context) {
}

JNIEXPORT void JNICALL EA(BeautyShot, nativeSetBrightness)(JNIEnv *env, jobject thiz, jint brightness) {
}

JNIEXPORT void JNICALL EA(BeautyShot, setFilterParam)(JNIEnv *env, jobject thiz, jint intensity, jint type) {
}

JNIEXPORT void JNICALL EA(BeautyShot, setRHParam)(JNIEnv *env, jobject thiz, jobject color, jfloat a, jfloat b,
                                                 jobject ud, jobject thread) {
}

JNIEXPORT void JNICALL EA(BeautyShot, setFP3DStickerInfo)(JNIEnv *env, jobject thiz, jobject thread, jobject ud,
                                                         jobject a, jobject res, jint b, jobject c, jint d) {
}

/* The captured JPEG comes back as it went in. */
JNIEXPORT jbyteArray JNICALL EA(BeautyShot, nativeProcessImageForJpegData)(JNIEnv *env, jobject thiz,
        jbyteArray input, jint len, jint w, jint h, jint rotation, jint format, jboolean camera, jboolean frameId,
        jobject params, jstring cachePath) {
    if (input == NULL || len <= 0 || len > (*env)->GetArrayLength(env, input)) {
        return NULL;
    }
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL EA(BeautyShot, nativeProcessImageForPreview)(JNIEnv *env, jobject thiz, jobject raw,
        jobject faceInfo, jint format, jboolean camera, jboolean frameId, jint h, jstring cachePath) {
    return img_to_jpeg(env, img_of(env, raw, 0));
}

JNIEXPORT jbyteArray JNICALL EA(BeautyShot, nativeProcessImageWith2DStickForPreview)(JNIEnv *env, jobject thiz,
        jobject raw, jobject faceInfo, jint rotation, jint degree) {
    return img_to_jpeg(env, img_of(env, raw, 0));
}

JNIEXPORT void JNICALL EA(Recorder, nativeCreate)(JNIEnv *env, jobject thiz) {
    create_in(env, thiz, "mNativeInstance", sizeof(int));
}

JNIEXPORT void JNICALL EA(Recorder, nativeDestroy)(JNIEnv *env, jobject thiz) {
    free_in(env, thiz, "mNativeInstance");
}

JNIEXPORT jlong JNICALL EA(Recorder, nativeOpen)(JNIEnv *env, jobject thiz, jstring file, jint w, jint h, jint fps,
                                                jint bitrate, jboolean rotate) {
    return get_long_field(env, thiz, "mNativeInstance") != 0 ? 0 : -1;
}

JNIEXPORT void JNICALL EA(Recorder, nativeSetFrame)(JNIEnv *env, jobject thiz, jintArray pixels, jint stride, jint w,
                                                   jint h) {
}

JNIEXPORT jlong JNICALL EA(Recorder, nativeAddFrame)(JNIEnv *env, jobject thiz, jbyteArray data, jint w, jint h,
                                                    jint format, jlong time, jboolean keyframe) {
    return data != NULL ? 0 : -1;
}

JNIEXPORT jlong JNICALL EA(Recorder, rawNativeAddFrame)(JNIEnv *env, jobject thiz, jobject frame, jint w, jlong time,
                                                       jboolean keyframe) {
    int fw, fh;
    return raw_size(env, frame, &fw, &fh) ? 0 : -1;
}

JNIEXPORT void JNICALL EA(Recorder, nativeClose)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL EA(Recorder, nativeBufferFree)(JNIEnv *env, jobject thiz) {
}
