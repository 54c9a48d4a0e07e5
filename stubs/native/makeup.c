/*
 * Stand-in for the makeup, relight and skin-analysis engines (aplmakeupengine, aplmakeupprocess,
 * arcsoft_flawless_face, arcsoft_pichair, ArcSoftSpotlight, apllight, aplskinanalysis): face
 * detection reports one face in the middle of the image with 226 landmarks, masks are an ellipse
 * over the face (or the subject), and every processing step writes its source pixels into its
 * result image and answers success. No makeup is painted.
 */
#include "standin.h"

#include <stdlib.h>
#include <string.h>

#define MP(cls, name) Java_arcsoft_pssg_aplmakeupprocess_##cls##_##name

static const uint32_t MASK_ON = 0xffffffffu;   /* gray 255 */
static const uint32_t MASK_OFF = 0xff000000u;  /* gray 0 */

/* dst gets src's pixels (same image: nothing to do). */
static jboolean pass_through(JNIEnv *env, jobject src, jobject dst) {
    Img *s = img_of(env, src, 0);
    if (s == NULL || s->px == NULL || dst == NULL) {
        return JNI_FALSE;
    }
    return img_copy_into(env, dst, s) ? JNI_TRUE : JNI_FALSE;
}

static jboolean has_pixels(JNIEnv *env, jobject raw) {
    Img *img = img_of(env, raw, 0);
    return img != NULL && img->px != NULL;
}

static jobject new_face_outline(JNIEnv *env, const int rect[4]) {
    float pts[452];
    face_landmarks(rect, pts);
    jfloatArray arr = (*env)->NewFloatArray(env, 452);
    (*env)->SetFloatArrayRegion(env, arr, 0, 452, pts);
    return arr;
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, item);
}

/* ---- face detection ---- */

JNIEXPORT void JNICALL MP(process_APLFaceDetection, FDProcess)(JNIEnv *env, jclass cls, jobject src, jobject models,
                                                               jobject outlines, jobject context, jobject ud) {
    Img *img = img_of(env, src, 0);
    if (img == NULL || img->px == NULL || models == NULL || outlines == NULL) {
        return;
    }
    int r[4];
    face_box(img->w, img->h, r);
    jclass rectCls = (*env)->FindClass(env, "android/graphics/Rect");
    jobject rect = (*env)->NewObject(env, rectCls, (*env)->GetMethodID(env, rectCls, "<init>", "(IIII)V"),
                                     r[0], r[1], r[2], r[3]);
    jclass modelCls = (*env)->FindClass(env, "arcsoft/pssg/aplmakeupprocess/APLFaceModel");
    jobject model = (*env)->NewObject(env, modelCls,
            (*env)->GetMethodID(env, modelCls, "<init>", "(Landroid/graphics/Rect;I)V"), rect, 0);
    list_add(env, models, model);
    list_add(env, outlines, new_face_outline(env, r));
}

/* One outline per given face rect (four ints each). */
JNIEXPORT void JNICALL MP(process_APLFaceDetection, FaceOutline)(JNIEnv *env, jclass cls, jobject src,
                                                                 jintArray rects, jintArray rolls, jint faceNum,
                                                                 jobject outlines, jobject context, jobject ud) {
    if (rects == NULL || outlines == NULL || (*env)->GetArrayLength(env, rects) < faceNum * 4) {
        return;
    }
    for (int i = 0; i < faceNum; i++) {
        int r[4];
        (*env)->GetIntArrayRegion(env, rects, i * 4, 4, r);
        list_add(env, outlines, new_face_outline(env, r));
    }
}

/* ---- skin mask and flawless face ---- */

JNIEXPORT jlong JNICALL MP(process_APLMakeupProcessMgr, createFlfEngine)(JNIEnv *env, jclass cls) {
    return handle_new(sizeof(int));
}

JNIEXPORT void JNICALL MP(process_APLMakeupProcessMgr, destroyFlfEngine)(JNIEnv *env, jclass cls, jlong obj) {
    handle_free(obj);
}

/* The mask has the image's size. */
JNIEXPORT jboolean JNICALL MP(process_APLMakeupProcessMgr, getSkinMaskInfo)(JNIEnv *env, jclass cls, jobject im,
                                                                            jintArray rect, jint angle,
                                                                            jfloatArray shape, jintArray maskSize,
                                                                            jlong obj) {
    Img *img = img_of(env, im, 0);
    if (img == NULL || img->px == NULL || maskSize == NULL || (*env)->GetArrayLength(env, maskSize) < 2) {
        return JNI_FALSE;
    }
    jint size[2] = {img->w, img->h};
    (*env)->SetIntArrayRegion(env, maskSize, 0, 2, size);
    return JNI_TRUE;
}

/* Skin is the ellipse inscribed in the face rect, scaled to the mask. */
JNIEXPORT void JNICALL MP(process_APLMakeupProcessMgr, doSkinMask)(JNIEnv *env, jclass cls, jobject im,
                                                                   jintArray rect, jint angle, jfloatArray shape,
                                                                   jobject mask, jlong obj) {
    Img *img = img_of(env, im, 0), *m = img_of(env, mask, 0);
    if (img == NULL || img->w <= 0 || m == NULL || m->px == NULL || rect == NULL
        || (*env)->GetArrayLength(env, rect) < 4) {
        return;
    }
    int r[4];
    (*env)->GetIntArrayRegion(env, rect, 0, 4, r);
    img_fill_ellipse(m, r[0] * m->w / img->w, r[1] * m->h / img->h, r[2] * m->w / img->w, r[3] * m->h / img->h,
                     px_as(MASK_ON, m->fmt), px_as(MASK_OFF, m->fmt));
}

JNIEXPORT jboolean JNICALL MP(process_processStep_APLProcessStepFlawlessFace, doFlf)(JNIEnv *env, jclass cls,
        jobject input, jintArray rect, jint roll, jfloatArray keyPoints, jobject params, jobject output, jlong engine) {
    return pass_through(env, input, output);
}

JNIEXPORT jboolean JNICALL MP(process_processStep_APLProcessStepFacePaint, doFp)(JNIEnv *env, jclass cls,
        jobject input, jintArray rect, jint roll, jintArray points, jobject params, jobject output, jobject ud) {
    return pass_through(env, input, output);
}

JNIEXPORT jboolean JNICALL MP(process_processStep_APLProcessStepTextureStick, doFp)(JNIEnv *env, jclass cls,
        jobject input, jintArray rect, jint roll, jintArray points, jobject params, jobject output, jobject ud) {
    return pass_through(env, input, output);
}

JNIEXPORT jboolean JNICALL MP(process_processStep_APLProcessStepWrinkleReduction, doProcess)(JNIEnv *env, jclass cls,
        jobject input, jintArray rect, jfloatArray outline, jobject output, jint intensity) {
    return pass_through(env, input, output);
}

/* In place: the image stays as it is. */
JNIEXPORT jboolean JNICALL MP(APLContourEngine, callAlg)(JNIEnv *env, jclass cls, jobject raw, jintArray rect,
        jint roll, jintArray points, jobject param, jobject patchParam, jobject model, jboolean highlight,
        jboolean vertical) {
    return has_pixels(env, raw);
}

JNIEXPORT jboolean JNICALL MP(imageEffectProcess_APLImageEditEngine, process)(JNIEnv *env, jclass cls, jobject out,
                                                                              jint intensity, jint type) {
    return has_pixels(env, out);
}

/* ---- mole removal ---- */

JNIEXPORT jlong JNICALL MP(APLMoleRemoveEngine, createAFSEngine)(JNIEnv *env, jclass cls) {
    return handle_new(sizeof(int));
}

JNIEXPORT void JNICALL MP(APLMoleRemoveEngine, destroyAFSEngine)(JNIEnv *env, jclass cls, jlong engine) {
    handle_free(engine);
}

JNIEXPORT jboolean JNICALL MP(APLMoleRemoveEngine, process)(JNIEnv *env, jclass cls, jlong engine, jobject raw,
                                                            jobject fillRect, jobject mask) {
    return engine != 0 && has_pixels(env, raw);
}

/* ---- filter ---- */

typedef struct {
    int type, intensity;
} Filter;

JNIEXPORT jboolean JNICALL MP(filter_engine_APLFilter, createNativeFilterEngine)(JNIEnv *env, jobject thiz,
                                                                                 jboolean live) {
    set_long_field(env, thiz, "mEnginePtr", handle_new(sizeof(Filter)));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL MP(filter_engine_APLFilter, destroyNativeFilterEngine)(JNIEnv *env, jobject thiz) {
    handle_free(get_long_field(env, thiz, "mEnginePtr"));
    set_long_field(env, thiz, "mEnginePtr", 0);
}

JNIEXPORT jboolean JNICALL MP(filter_engine_APLFilter, processNativeFilter)(JNIEnv *env, jobject thiz, jobject src,
                                                                            jobject dst) {
    return pass_through(env, src, dst);
}

JNIEXPORT jboolean JNICALL MP(filter_engine_APLFilter, setNativeFilterEngineType)(JNIEnv *env, jobject thiz,
                                                                                  jint type) {
    Filter *f = (Filter *) (intptr_t) get_long_field(env, thiz, "mEnginePtr");
    if (f == NULL) {
        return JNI_FALSE;
    }
    f->type = type;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MP(filter_engine_APLFilter, setNativeFilterEngineIntensity)(JNIEnv *env, jobject thiz,
                                                                                       jint intensity) {
    Filter *f = (Filter *) (intptr_t) get_long_field(env, thiz, "mEnginePtr");
    if (f == NULL) {
        return JNI_FALSE;
    }
    f->intensity = intensity;
    return JNI_TRUE;
}

/* ---- matting: the subject is an ellipse in the middle of a square model-sized mask ---- */

#define MATTE_SIZE 512

JNIEXPORT jlong JNICALL MP(background_Matting, createMattingEngine)(JNIEnv *env, jclass cls) {
    return handle_new(sizeof(int));
}

JNIEXPORT void JNICALL MP(background_Matting, destroyMattingEngine)(JNIEnv *env, jclass cls, jlong engine) {
    handle_free(engine);
}

JNIEXPORT jboolean JNICALL MP(background_Matting, getMattingImageWidthHeightChannel)(JNIEnv *env, jclass cls,
                                                                                     jintArray sizes, jlong engine) {
    if (engine == 0 || sizes == NULL || (*env)->GetArrayLength(env, sizes) < 3) {
        return JNI_FALSE;
    }
    jint s[3] = {MATTE_SIZE, MATTE_SIZE, 1};
    (*env)->SetIntArrayRegion(env, sizes, 0, 3, s);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MP(background_Matting, process)(JNIEnv *env, jclass cls, jobject src, jobject alpha,
                                                           jlong w, jlong h, jlong channel, jboolean upsideDown,
                                                           jlong engine) {
    Img *m = img_of(env, alpha, 0);
    if (engine == 0 || !has_pixels(env, src) || m == NULL || m->px == NULL) {
        return JNI_FALSE;
    }
    img_fill_ellipse(m, m->w / 6, m->h / 8, m->w - m->w / 6, m->h - m->h / 8,
                     px_as(MASK_ON, m->fmt), px_as(MASK_OFF, m->fmt));
    return JNI_TRUE;
}

/* ---- real hair: the hair is the area over the top of the face ---- */

JNIEXPORT jboolean JNICALL MP(APLRealHairEngine, rhEngineCreate)(JNIEnv *env, jobject thiz, jstring modelPath) {
    set_long_field(env, thiz, "m_rhEngineNativePtr", handle_new(sizeof(int)));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL MP(APLRealHairEngine, rhEngineDestroy)(JNIEnv *env, jobject thiz) {
    handle_free(get_long_field(env, thiz, "m_rhEngineNativePtr"));
    set_long_field(env, thiz, "m_rhEngineNativePtr", 0);
}

JNIEXPORT jboolean JNICALL MP(APLRealHairEngine, setRoiInfo)(JNIEnv *env, jobject thiz, jintArray rects,
                                                             jobjectArray points, jint faceIndex) {
    return rects != NULL;
}

JNIEXPORT jboolean JNICALL MP(APLRealHairEngine, setMask)(JNIEnv *env, jobject thiz, jobject mask) {
    return has_pixels(env, mask);
}

/* rects hold five ints a face: left, top, right, bottom, roll. */
JNIEXPORT jboolean JNICALL MP(APLRealHairEngine, detectMask)(JNIEnv *env, jobject thiz, jobject ud, jintArray rects,
                                                             jobjectArray points, jint faceIndex, jboolean cache,
                                                             jobject mask) {
    Img *m = img_of(env, mask, 0);
    if (m == NULL || m->px == NULL || rects == NULL || (*env)->GetArrayLength(env, rects) < (faceIndex + 1) * 5) {
        return JNI_FALSE;
    }
    int r[4];
    (*env)->GetIntArrayRegion(env, rects, faceIndex * 5, 4, r);
    int fw = r[2] - r[0], fh = r[3] - r[1];
    img_fill_ellipse(m, r[0] - fw / 4, r[1] - fh / 2, r[2] + fw / 4, r[1] + fh / 4,
                     px_as(MASK_ON, m->fmt), px_as(MASK_OFF, m->fmt));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL MP(APLRealHairEngine, process)(JNIEnv *env, jobject thiz, jobject original,
        jboolean roiChanged, jobject mask, jint colorType, jobject colorImage, jobject colorAlphaImage,
        jfloat light, jfloat realLight, jobject output, jboolean cache) {
    return pass_through(env, original, output);
}

/* Pen strokes on the mask: points are x, y pairs; type 2 (brush) paints, 1 (eraser) clears. */
JNIEXPORT jboolean JNICALL MP(APLRealHairEngine, buildMaskByPoints)(JNIEnv *env, jobject thiz, jintArray points,
                                                                    jint type, jfloat penWidth, jobject gray) {
    Img *m = img_of(env, gray, 0);
    if (m == NULL || m->px == NULL || points == NULL || (type != 1 && type != 2)) {
        return JNI_FALSE;
    }
    jsize n = (*env)->GetArrayLength(env, points) / 2;
    jint *pts = (*env)->GetIntArrayElements(env, points, NULL);
    uint32_t value = px_as(type == 2 ? MASK_ON : MASK_OFF, m->fmt);
    int radius = (int) (penWidth / 2.0f);
    radius = radius < 1 ? 1 : radius;
    for (jsize i = 0; i < n; i++) {
        int cx = pts[2 * i], cy = pts[2 * i + 1];
        for (int y = cy - radius; y <= cy + radius; y++) {
            for (int x = cx - radius; x <= cx + radius; x++) {
                if (x >= 0 && y >= 0 && x < m->w && y < m->h
                    && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                    m->px[(size_t) y * m->w + x] = value;
                }
            }
        }
    }
    (*env)->ReleaseIntArrayElements(env, points, pts, JNI_ABORT);
    return JNI_TRUE;
}

/* ---- hair piece (wig): keeps the photo and the template's control points ---- */

typedef struct {
    Img input;
    jint *tplPts, *pts;
    jsize count;
} HairPiece;

static HairPiece *hair_piece(JNIEnv *env, jobject thiz) {
    return (HairPiece *) (intptr_t) get_long_field(env, thiz, "m_hpEngineNativePtr");
}

JNIEXPORT jboolean JNICALL MP(APLHairPieceEngine, hpEngineCreate)(JNIEnv *env, jobject thiz) {
    jlong h = handle_new(sizeof(HairPiece));
    set_long_field(env, thiz, "m_hpEngineNativePtr", h);
    return h != 0;
}

JNIEXPORT void JNICALL MP(APLHairPieceEngine, hpEngineDestroy)(JNIEnv *env, jobject thiz) {
    HairPiece *hp = hair_piece(env, thiz);
    if (hp != NULL) {
        free(hp->input.px);
        free(hp->tplPts);
        free(hp->pts);
        free(hp);
        set_long_field(env, thiz, "m_hpEngineNativePtr", 0);
    }
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, setFaceInfo)(JNIEnv *env, jobject thiz, jint l, jint t, jint r, jint b,
                                                           jint angle, jintArray outline) {
    return hair_piece(env, thiz) != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, setInputImage)(JNIEnv *env, jobject thiz, jobject content) {
    HairPiece *hp = hair_piece(env, thiz);
    Img *img = img_of(env, content, 0);
    if (hp == NULL || img == NULL || img->px == NULL) {
        return -1;
    }
    size_t n = (size_t) img->w * img->h * sizeof(uint32_t);
    uint32_t *px = malloc(n);
    if (px == NULL) {
        return -1;
    }
    memcpy(px, img->px, n);
    free(hp->input.px);
    hp->input = *img;
    hp->input.px = px;
    return 0;
}

static jint *copy_ints(JNIEnv *env, jintArray arr, jsize *n) {
    *n = arr != NULL ? (*env)->GetArrayLength(env, arr) : 0;
    jint *out = malloc((size_t) (*n > 0 ? *n : 1) * sizeof(jint));
    if (out != NULL && *n > 0) {
        (*env)->GetIntArrayRegion(env, arr, 0, *n, out);
    }
    return out;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, setHairTemplate)(JNIEnv *env, jobject thiz, jobject hair, jobject mask,
                                                               jintArray ctrl, jintArray contour, jintArray bound,
                                                               jint w, jint h) {
    HairPiece *hp = hair_piece(env, thiz);
    if (hp == NULL || ctrl == NULL) {
        return -1;
    }
    free(hp->tplPts);
    free(hp->pts);
    hp->tplPts = copy_ints(env, ctrl, &hp->count);
    hp->pts = copy_ints(env, ctrl, &hp->count);
    return hp->tplPts != NULL && hp->pts != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, setHairColor)(JNIEnv *env, jobject thiz, jobject color, jint intensity,
                                                            jint light) {
    return hair_piece(env, thiz) != NULL ? 0 : -1;
}

JNIEXPORT jintArray JNICALL MP(APLHairPieceEngine, getControlPoints)(JNIEnv *env, jobject thiz) {
    HairPiece *hp = hair_piece(env, thiz);
    if (hp == NULL || hp->pts == NULL) {
        return NULL;
    }
    jintArray out = (*env)->NewIntArray(env, hp->count);
    (*env)->SetIntArrayRegion(env, out, 0, hp->count, hp->pts);
    return out;
}

/* null goes back to the template's points. */
JNIEXPORT jint JNICALL MP(APLHairPieceEngine, setControlPoints)(JNIEnv *env, jobject thiz, jintArray controls) {
    HairPiece *hp = hair_piece(env, thiz);
    if (hp == NULL || hp->tplPts == NULL) {
        return -1;
    }
    if (controls == NULL) {
        memcpy(hp->pts, hp->tplPts, (size_t) hp->count * sizeof(jint));
        return 0;
    }
    if ((*env)->GetArrayLength(env, controls) != hp->count) {
        return -1;
    }
    (*env)->GetIntArrayRegion(env, controls, 0, hp->count, hp->pts);
    return 0;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, adjustHair)(JNIEnv *env, jobject thiz, jint x, jint y, jint state) {
    HairPiece *hp = hair_piece(env, thiz);
    return hp != NULL && hp->pts != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, panHair)(JNIEnv *env, jobject thiz, jint dx, jint dy) {
    HairPiece *hp = hair_piece(env, thiz);
    if (hp == NULL || hp->pts == NULL) {
        return -1;
    }
    for (jsize i = 0; i + 1 < hp->count; i += 2) {
        hp->pts[i] += dx;
        hp->pts[i + 1] += dy;
    }
    return 0;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, zoomHairTouch)(JNIEnv *env, jobject thiz, jint tx, jint ty, jint rx,
                                                             jint ry) {
    HairPiece *hp = hair_piece(env, thiz);
    return hp != NULL && hp->pts != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, zoomHairMove)(JNIEnv *env, jobject thiz, jint x, jint y) {
    HairPiece *hp = hair_piece(env, thiz);
    return hp != NULL && hp->pts != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL MP(APLHairPieceEngine, makeResultImg)(JNIEnv *env, jobject thiz, jobject result) {
    HairPiece *hp = hair_piece(env, thiz);
    if (hp == NULL || hp->input.px == NULL || result == NULL) {
        return -1;
    }
    return img_copy_into(env, result, &hp->input) ? 0 : -1;
}

/* The template data is opaque: a template with data gets its image's corners as points. */
JNIEXPORT jint JNICALL MP(APLHairParameter, readCtrlPtCount)(JNIEnv *env, jclass cls, jlong handle) {
    Data *d = (Data *) (intptr_t) handle;
    return d != NULL && d->len > 0 ? 4 : 0;
}

JNIEXPORT void JNICALL MP(APLHairParameter, makeDataFor)(JNIEnv *env, jclass cls, jobject param, jlong handle) {
    Data *d = (Data *) (intptr_t) handle;
    jclass pc = (*env)->GetObjectClass(env, param);
    jobject hair = (*env)->GetObjectField(env, param,
            (*env)->GetFieldID(env, pc, "m_hairImage", "Larcsoft/aisg/dataprovider/RawImage;"));
    Img *img = img_of(env, hair, 0);
    if (d == NULL || d->len == 0 || img == NULL || img->px == NULL) {
        return;
    }
    int w = img->w, h = img->h;
    jint corners[8] = {0, 0, w, 0, w, h, 0, h};
    jint bound[2] = {0, 1};
    jintArray ctrl = (*env)->NewIntArray(env, 8), contour = (*env)->NewIntArray(env, 8);
    jintArray idx = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, ctrl, 0, 8, corners);
    (*env)->SetIntArrayRegion(env, contour, 0, 8, corners);
    (*env)->SetIntArrayRegion(env, idx, 0, 2, bound);
    (*env)->SetObjectField(env, param, (*env)->GetFieldID(env, pc, "m_controlPoints", "[I"), ctrl);
    (*env)->SetObjectField(env, param, (*env)->GetFieldID(env, pc, "m_contourPoints", "[I"), contour);
    (*env)->SetObjectField(env, param, (*env)->GetFieldID(env, pc, "m_hairBoundEndPtIdx", "[I"), idx);
    jclass pointCls = (*env)->FindClass(env, "android/graphics/Point");
    jobject size = (*env)->NewObject(env, pointCls, (*env)->GetMethodID(env, pointCls, "<init>", "(II)V"), w, h);
    (*env)->SetObjectField(env, param, (*env)->GetFieldID(env, pc, "m_hairSize", "Landroid/graphics/Point;"), size);
}

/* ---- relight (apllight) ---- */

JNIEXPORT jlong JNICALL Java_com_jalsario_apllight_engine_APLPrivinex_createEngine(JNIEnv *env, jclass cls,
                                                                                  jobject ud) {
    return handle_new(sizeof(int));
}

JNIEXPORT void JNICALL Java_com_jalsario_apllight_engine_APLPrivinex_destroyEngine(JNIEnv *env, jclass cls,
                                                                                  jlong engine) {
    handle_free(engine);
}

JNIEXPORT jboolean JNICALL Java_com_jalsario_apllight_engine_APLPrivinex_processImage(JNIEnv *env, jclass cls,
        jobject src, jobject faceInfo, jobject mask, jobject param, jobject out, jlong engine) {
    return engine != 0 && pass_through(env, src, out);
}

/* ---- skin analysis (aplskinanalysis): a plain age and gender ---- */

#define STANDIN_AGE 30
#define STANDIN_GENDER 1

JNIEXPORT jlong JNICALL Java_com_jalsario_aplskinanalysis_engine_APLFaceAttribution_createNativeEngine(JNIEnv *env,
        jclass cls, jboolean genderMode) {
    return handle_new(sizeof(int));
}

JNIEXPORT void JNICALL Java_com_jalsario_aplskinanalysis_engine_APLFaceAttribution_destroyNativeEngine(JNIEnv *env,
        jclass cls, jlong engine) {
    handle_free(engine);
}

JNIEXPORT jboolean JNICALL Java_com_jalsario_aplskinanalysis_engine_APLFaceAttribution_processGenderAge(JNIEnv *env,
        jclass cls, jobject raw, jfloat rotation, jfloatArray bounds, jfloatArray landmarks, jintArray out,
        jlong engine) {
    if (engine == 0 || !has_pixels(env, raw) || out == NULL || (*env)->GetArrayLength(env, out) < 2) {
        return JNI_FALSE;
    }
    jint result[2] = {STANDIN_AGE, STANDIN_GENDER};
    (*env)->SetIntArrayRegion(env, out, 0, 2, result);
    return JNI_TRUE;
}
