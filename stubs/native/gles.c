/*
 * Stand-in for the device's OpenGL ES 2.0 and EGL, which the JVM has no driver for: the natives of
 * Android's EGL10 (com.google.android.gles_jni.EGLImpl), GLES20 and GLUtils, and GPUImage's read-back
 * (GPUImageNativeLibrary.adjustBitmap in yuv-decoder) hand on to the host's Mesa (libEGL.so.1 and
 * libGLESv2.so.2, opened with dlopen), which renders into off-screen pbuffers. Only the calls the
 * app's GPU filters make are covered. Under Robolectric a native of android.* is bound under the name
 * $$robo$$<name>$nativeBinding, which the symbols below carry (ROBO); javax.microedition's EGL classes
 * stay with the JVM's own class loader, so JNI_OnLoad registers EGLImpl's natives there. Robolectric
 * calls the natives of GLES20 and GLUtils only under a shadow that asks for it (the tests' HostGl).
 */
#include "standin.h"

#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef void *EGLp;

/* The JNI name of a framework native as Robolectric binds it (GS: with an overload's signature). */
#define ROBO(cls, name) Java_##cls##__00024_00024robo_00024_00024##name##_00024nativeBinding

static void *lib_open(const char *name) {
    void *lib = dlopen(name, RTLD_NOW | RTLD_GLOBAL);
    if (lib == NULL) {
        fprintf(stderr, "gles stand-in: %s\n", dlerror());
    }
    return lib;
}

static void *egl_sym(const char *name) {
    static void *lib;
    if (lib == NULL) {
        lib = lib_open("libEGL.so.1");
    }
    return lib == NULL ? NULL : dlsym(lib, name);
}

static void *gl_sym(const char *name) {
    static void *lib;
    if (lib == NULL) {
        lib = lib_open("libGLESv2.so.2");
    }
    return lib == NULL ? NULL : dlsym(lib, name);
}

/* Declares p_<name>, the host function, looked up once. */
#define FN(lib, ret, name, params) \
    static ret(*p_##name) params; \
    if (p_##name == NULL) p_##name = (ret(*) params) lib##_sym(#name)

/* ---- Java objects ---- */

static jlong handle(JNIEnv *env, jobject obj, const char *field) {
    return obj == NULL ? 0 : get_long_field(env, obj, field);
}

#define DPY(o) ((EGLp) (intptr_t) handle(env, o, "mEGLDisplay"))
#define CFG(o) ((EGLp) (intptr_t) handle(env, o, "mEGLConfig"))
#define CTX(o) ((EGLp) (intptr_t) handle(env, o, "mEGLContext"))
#define SURF(o) ((EGLp) (intptr_t) handle(env, o, "mEGLSurface"))

/* An int[] attribute list, ending at EGL_NONE; extra (key, value) appended when the key is absent. */
static int *attribs(JNIEnv *env, jintArray list, int extraKey, int extraValue) {
    jsize n = list == NULL ? 0 : (*env)->GetArrayLength(env, list);
    int *out = calloc((size_t) n + 3, sizeof(int));
    if (n > 0) {
        (*env)->GetIntArrayRegion(env, list, 0, n, out);
    }
    int len = 0;
    int found = 0;
    while (len < n && out[len] != 0x3038) {
        if (out[len] == extraKey) {
            found = 1;
        }
        len += 2;
    }
    if (extraKey != 0 && !found) {
        out[len++] = extraKey;
        out[len++] = extraValue;
    }
    out[len] = 0x3038;
    return out;
}

/* A java.nio.Buffer's data from its position on: direct, or its backing array held in b. */
typedef struct {
    jarray array;
    void *elems;
} Held;

static void *buffer_at(JNIEnv *env, jobject buf, Held *held) {
    held->array = NULL;
    held->elems = NULL;
    if (buf == NULL) {
        return NULL;
    }
    static const char *kinds[] = {"java/nio/ByteBuffer", "java/nio/ShortBuffer", "java/nio/CharBuffer",
                                  "java/nio/IntBuffer", "java/nio/FloatBuffer", "java/nio/LongBuffer",
                                  "java/nio/DoubleBuffer"};
    static const int shifts[] = {0, 1, 1, 2, 2, 3, 3};
    int shift = 0;
    for (int i = 0; i < 7; i++) {
        if ((*env)->IsInstanceOf(env, buf, (*env)->FindClass(env, kinds[i]))) {
            shift = shifts[i];
        }
    }
    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    jint pos = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "position", "()I"));
    char *addr = (*env)->GetDirectBufferAddress(env, buf);
    if (addr != NULL) {
        return addr + ((size_t) pos << shift);
    }
    if (!(*env)->CallBooleanMethod(env, buf, (*env)->GetMethodID(env, cls, "hasArray", "()Z"))) {
        return NULL;
    }
    jint offset = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    held->array = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, cls, "array", "()Ljava/lang/Object;"));
    held->elems = (*env)->GetPrimitiveArrayCritical(env, held->array, NULL);
    return (char *) held->elems + ((size_t) (offset + pos) << shift);
}

static void buffer_done(JNIEnv *env, Held *held) {
    if (held->elems != NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, held->array, held->elems, 0);
    }
}

/* ---- EGL10 ---- */

#define EI(name) Java_com_google_android_gles_1jni_EGLImpl_##name

JNIEXPORT void JNICALL EI(_1nativeClassInit)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL EI(_1eglGetDisplay)(JNIEnv *env, jobject thiz, jobject nativeDisplay) {
    FN(egl, EGLp, eglGetDisplay, (void *));
    FN(egl, EGLp, eglGetPlatformDisplay, (unsigned, void *, const intptr_t *));
    if (p_eglGetDisplay == NULL || gl_sym("glDrawArrays") == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsupportedOperationException"),
                         "no OpenGL ES on this host (libEGL.so.1, libGLESv2.so.2)");
        return 0;
    }
    /* Mesa's surfaceless platform: no window system, pbuffers only. */
    EGLp display = p_eglGetPlatformDisplay == NULL ? NULL : p_eglGetPlatformDisplay(0x31DD, NULL, NULL);
    return (jlong) (intptr_t) (display != NULL ? display : p_eglGetDisplay(NULL));
}

JNIEXPORT jboolean JNICALL EI(eglInitialize)(JNIEnv *env, jobject thiz, jobject display, jintArray version) {
    FN(egl, unsigned, eglInitialize, (EGLp, int *, int *));
    int v[2] = {0, 0};
    if (p_eglInitialize == NULL || !p_eglInitialize(DPY(display), &v[0], &v[1])) {
        return JNI_FALSE;
    }
    if (version != NULL && (*env)->GetArrayLength(env, version) >= 2) {
        (*env)->SetIntArrayRegion(env, version, 0, 2, v);
    }
    return JNI_TRUE;
}

/* Off screen only pbuffers exist, so configs are asked for with EGL_SURFACE_TYPE = EGL_PBUFFER_BIT. */
JNIEXPORT jboolean JNICALL EI(eglChooseConfig)(JNIEnv *env, jobject thiz, jobject display, jintArray attribList,
                                               jobjectArray configs, jint size, jintArray numConfig) {
    FN(egl, unsigned, eglChooseConfig, (EGLp, const int *, EGLp *, int, int *));
    int *list = attribs(env, attribList, 0x3033, 0x0001);
    int capacity = configs == NULL ? 0 : size;
    EGLp *found = calloc((size_t) capacity + 1, sizeof(EGLp));
    int n = 0;
    unsigned ok = p_eglChooseConfig(DPY(display), list, configs == NULL ? NULL : found, capacity, &n);
    if (ok && configs != NULL) {
        jclass cls = (*env)->FindClass(env, "com/google/android/gles_jni/EGLConfigImpl");
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
        for (int i = 0; i < n; i++) {
            (*env)->SetObjectArrayElement(env, configs, i, (*env)->NewObject(env, cls, init, (jlong) (intptr_t) found[i]));
        }
    }
    if (ok && numConfig != NULL) {
        (*env)->SetIntArrayRegion(env, numConfig, 0, 1, &n);
    }
    free(found);
    free(list);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL EI(eglGetConfigAttrib)(JNIEnv *env, jobject thiz, jobject display, jobject config,
                                                  jint attribute, jintArray value) {
    FN(egl, unsigned, eglGetConfigAttrib, (EGLp, EGLp, int, int *));
    int v = 0;
    unsigned ok = p_eglGetConfigAttrib(DPY(display), CFG(config), attribute, &v);
    if (ok) {
        (*env)->SetIntArrayRegion(env, value, 0, 1, &v);
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL EI(_1eglCreateContext)(JNIEnv *env, jobject thiz, jobject display, jobject config,
                                               jobject share, jintArray attribList) {
    FN(egl, EGLp, eglCreateContext, (EGLp, EGLp, EGLp, const int *));
    int *list = attribs(env, attribList, 0, 0);
    EGLp ctx = p_eglCreateContext(DPY(display), CFG(config), CTX(share), list);
    free(list);
    return (jlong) (intptr_t) ctx;
}

JNIEXPORT jlong JNICALL EI(_1eglCreatePbufferSurface)(JNIEnv *env, jobject thiz, jobject display, jobject config,
                                                      jintArray attribList) {
    FN(egl, EGLp, eglCreatePbufferSurface, (EGLp, EGLp, const int *));
    int *list = attribs(env, attribList, 0, 0);
    EGLp surface = p_eglCreatePbufferSurface(DPY(display), CFG(config), list);
    free(list);
    return (jlong) (intptr_t) surface;
}

static EGLp current_context(void) {
    FN(egl, EGLp, eglGetCurrentContext, (void));
    return p_eglGetCurrentContext();
}

JNIEXPORT jboolean JNICALL EI(eglMakeCurrent)(JNIEnv *env, jobject thiz, jobject display, jobject draw, jobject read,
                                              jobject context) {
    FN(egl, unsigned, eglMakeCurrent, (EGLp, EGLp, EGLp, EGLp));
    return p_eglMakeCurrent(DPY(display), SURF(draw), SURF(read), CTX(context)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL EI(eglDestroySurface)(JNIEnv *env, jobject thiz, jobject display, jobject surface) {
    FN(egl, unsigned, eglDestroySurface, (EGLp, EGLp));
    return p_eglDestroySurface(DPY(display), SURF(surface)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL EI(eglDestroyContext)(JNIEnv *env, jobject thiz, jobject display, jobject context) {
    FN(egl, unsigned, eglDestroyContext, (EGLp, EGLp));
    return p_eglDestroyContext(DPY(display), CTX(context)) ? JNI_TRUE : JNI_FALSE;
}

/* The host display stays initialised for the process, since other threads may still render on it. */
JNIEXPORT jboolean JNICALL EI(eglTerminate)(JNIEnv *env, jobject thiz, jobject display) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL EI(eglGetError)(JNIEnv *env, jobject thiz) {
    FN(egl, int, eglGetError, (void));
    return p_eglGetError == NULL ? 0x3001 : p_eglGetError();
}

JNIEXPORT jboolean JNICALL EI(eglSwapBuffers)(JNIEnv *env, jobject thiz, jobject display, jobject surface) {
    FN(egl, unsigned, eglSwapBuffers, (EGLp, EGLp));
    return p_eglSwapBuffers(DPY(display), SURF(surface)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL EI(_1eglGetCurrentContext)(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) current_context();
}

/* EGLImpl and GLImpl as the JVM's class loader holds them (javax.microedition.khronos.egl.EGLContext
   makes them there); loading the class does not initialise it. */
static void register_on(JNIEnv *env, const char *name, const JNINativeMethod *methods, int count) {
    jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject loader = (*env)->CallStaticObjectMethod(env, loaderClass, (*env)->GetStaticMethodID(env, loaderClass,
            "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jclass cls = (*env)->CallObjectMethod(env, loader, (*env)->GetMethodID(env, loaderClass, "loadClass",
            "(Ljava/lang/String;)Ljava/lang/Class;"), (*env)->NewStringUTF(env, name));
    if ((*env)->ExceptionCheck(env) || cls == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    for (int i = 0; i < count; i++) {
        if ((*env)->RegisterNatives(env, cls, &methods[i], 1) != 0) {
            (*env)->ExceptionClear(env);
        }
    }
}

#define D "Ljavax/microedition/khronos/egl/EGLDisplay;"
#define C "Ljavax/microedition/khronos/egl/EGLConfig;"
#define X "Ljavax/microedition/khronos/egl/EGLContext;"
#define S "Ljavax/microedition/khronos/egl/EGLSurface;"

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_VERSION_1_6;
    }
    const JNINativeMethod egl[] = {
            {"_nativeClassInit", "()V", (void *) EI(_1nativeClassInit)},
            {"_eglGetDisplay", "(Ljava/lang/Object;)J", (void *) EI(_1eglGetDisplay)},
            {"eglInitialize", "(" D "[I)Z", (void *) EI(eglInitialize)},
            {"eglChooseConfig", "(" D "[I[" C "I[I)Z", (void *) EI(eglChooseConfig)},
            {"eglGetConfigAttrib", "(" D C "I[I)Z", (void *) EI(eglGetConfigAttrib)},
            {"_eglCreateContext", "(" D C X "[I)J", (void *) EI(_1eglCreateContext)},
            {"_eglCreatePbufferSurface", "(" D C "[I)J", (void *) EI(_1eglCreatePbufferSurface)},
            {"eglMakeCurrent", "(" D S S X ")Z", (void *) EI(eglMakeCurrent)},
            {"eglDestroySurface", "(" D S ")Z", (void *) EI(eglDestroySurface)},
            {"eglDestroyContext", "(" D X ")Z", (void *) EI(eglDestroyContext)},
            {"eglTerminate", "(" D ")Z", (void *) EI(eglTerminate)},
            {"eglGetError", "()I", (void *) EI(eglGetError)},
            {"eglSwapBuffers", "(" D S ")Z", (void *) EI(eglSwapBuffers)},
            {"_eglGetCurrentContext", "()J", (void *) EI(_1eglGetCurrentContext)},
    };
    const JNINativeMethod gl[] = {
            {"_nativeClassInit", "()V", (void *) Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit},
    };
    register_on(env, "com.google.android.gles_jni.EGLImpl", egl, sizeof(egl) / sizeof(egl[0]));
    register_on(env, "com.google.android.gles_jni.GLImpl", gl, 1);
    return JNI_VERSION_1_6;
}

/* ---- GLES20 ---- */

#define G(name) ROBO(android_opengl_GLES20, name)
#define GS(name, sig) Java_android_opengl_GLES20__00024_00024robo_00024_00024##name##_00024nativeBinding##sig

JNIEXPORT void JNICALL G(_1nativeClassInit)(JNIEnv *env, jclass cls) {
}

/* Calls that only pass numbers on. */
#define PASS1(name, t1) \
    JNIEXPORT void JNICALL G(name)(JNIEnv *env, jclass cls, t1 a) { FN(gl, void, name, (t1)); p_##name(a); }
#define PASS2(name, t1, t2) \
    JNIEXPORT void JNICALL G(name)(JNIEnv *env, jclass cls, t1 a, t2 b) { FN(gl, void, name, (t1, t2)); p_##name(a, b); }
#define PASS3(name, t1, t2, t3) \
    JNIEXPORT void JNICALL G(name)(JNIEnv *env, jclass cls, t1 a, t2 b, t3 c) { \
        FN(gl, void, name, (t1, t2, t3)); p_##name(a, b, c); }
#define PASS4(name, t1, t2, t3, t4) \
    JNIEXPORT void JNICALL G(name)(JNIEnv *env, jclass cls, t1 a, t2 b, t3 c, t4 d) { \
        FN(gl, void, name, (t1, t2, t3, t4)); p_##name(a, b, c, d); }

JNIEXPORT jint JNICALL G(glCreateShader)(JNIEnv *env, jclass cls, jint type) {
    FN(gl, unsigned, glCreateShader, (unsigned));
    return (jint) p_glCreateShader(type);
}

JNIEXPORT jint JNICALL G(glCreateProgram)(JNIEnv *env, jclass cls) {
    FN(gl, unsigned, glCreateProgram, (void));
    return (jint) p_glCreateProgram();
}

JNIEXPORT jint JNICALL G(glCheckFramebufferStatus)(JNIEnv *env, jclass cls, jint target) {
    FN(gl, unsigned, glCheckFramebufferStatus, (unsigned));
    return (jint) p_glCheckFramebufferStatus(target);
}

/* glGenTextures, glGenFramebuffers, glGetShaderiv and glGetProgramiv into an int[] from offset. */
static void ints_out(JNIEnv *env, int kind, jint a, jint b, jintArray array, jint offset) {
    FN(gl, void, glGenTextures, (int, unsigned *));
    FN(gl, void, glGenFramebuffers, (int, unsigned *));
    FN(gl, void, glGetShaderiv, (unsigned, unsigned, int *));
    FN(gl, void, glGetProgramiv, (unsigned, unsigned, int *));
    jint *out = (*env)->GetIntArrayElements(env, array, NULL);
    switch (kind) {
        case 0: p_glGenTextures(a, (unsigned *) out + offset); break;
        case 1: p_glGenFramebuffers(a, (unsigned *) out + offset); break;
        case 2: p_glGetShaderiv(a, b, out + offset); break;
        default: p_glGetProgramiv(a, b, out + offset); break;
    }
    (*env)->ReleaseIntArrayElements(env, array, out, 0);
}

JNIEXPORT void JNICALL GS(glGenTextures, __I_3II)(JNIEnv *env, jclass cls, jint n, jintArray ids, jint offset) {
    ints_out(env, 0, n, 0, ids, offset);
}

JNIEXPORT void JNICALL GS(glGenFramebuffers, __I_3II)(JNIEnv *env, jclass cls, jint n, jintArray ids, jint offset) {
    ints_out(env, 1, n, 0, ids, offset);
}

JNIEXPORT void JNICALL GS(glGetShaderiv, __II_3II)(JNIEnv *env, jclass cls, jint shader, jint name, jintArray v,
                                                   jint offset) {
    ints_out(env, 2, shader, name, v, offset);
}

JNIEXPORT void JNICALL GS(glGetProgramiv, __II_3II)(JNIEnv *env, jclass cls, jint program, jint name, jintArray v,
                                                    jint offset) {
    ints_out(env, 3, program, name, v, offset);
}

JNIEXPORT void JNICALL G(glShaderSource)(JNIEnv *env, jclass cls, jint shader, jstring source) {
    FN(gl, void, glShaderSource, (unsigned, int, const char *const *, const int *));
    const char *src = (*env)->GetStringUTFChars(env, source, NULL);
    p_glShaderSource(shader, 1, &src, NULL);
    (*env)->ReleaseStringUTFChars(env, source, src);
}

/* A shader that does not compile is reported on stderr too. */
JNIEXPORT void JNICALL G(glCompileShader)(JNIEnv *env, jclass cls, jint shader) {
    FN(gl, void, glCompileShader, (unsigned));
    FN(gl, void, glGetShaderiv, (unsigned, unsigned, int *));
    FN(gl, void, glGetShaderInfoLog, (unsigned, int, int *, char *));
    p_glCompileShader(shader);
    int ok = 0;
    p_glGetShaderiv(shader, 0x8B81, &ok);
    if (!ok) {
        char log[2048] = "";
        p_glGetShaderInfoLog(shader, sizeof(log), NULL, log);
        fprintf(stderr, "gles stand-in: shader does not compile: %s\n", log);
    }
}

JNIEXPORT jstring JNICALL G(glGetShaderInfoLog)(JNIEnv *env, jclass cls, jint shader) {
    FN(gl, void, glGetShaderInfoLog, (unsigned, int, int *, char *));
    char log[2048] = "";
    p_glGetShaderInfoLog(shader, sizeof(log), NULL, log);
    return (*env)->NewStringUTF(env, log);
}

PASS1(glDeleteShader, jint)
PASS2(glAttachShader, jint, jint)
PASS1(glLinkProgram, jint)
PASS1(glUseProgram, jint)
PASS1(glDeleteProgram, jint)

static jint location(JNIEnv *env, jint program, jstring name, int attribute) {
    FN(gl, int, glGetAttribLocation, (unsigned, const char *));
    FN(gl, int, glGetUniformLocation, (unsigned, const char *));
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    jint result = attribute ? p_glGetAttribLocation(program, s) : p_glGetUniformLocation(program, s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return result;
}

JNIEXPORT jint JNICALL G(glGetAttribLocation)(JNIEnv *env, jclass cls, jint program, jstring name) {
    return location(env, program, name, 1);
}

JNIEXPORT jint JNICALL G(glGetUniformLocation)(JNIEnv *env, jclass cls, jint program, jstring name) {
    return location(env, program, name, 0);
}

PASS1(glActiveTexture, jint)
PASS2(glBindFramebuffer, jint, jint)
PASS2(glBindTexture, jint, jint)
PASS2(glBlendFunc, jint, jint)
PASS1(glClear, jint)
PASS4(glClearColor, jfloat, jfloat, jfloat, jfloat)
PASS1(glDisable, jint)
PASS1(glEnable, jint)
PASS1(glDisableVertexAttribArray, jint)
PASS1(glEnableVertexAttribArray, jint)
PASS3(glDrawArrays, jint, jint, jint)
PASS2(glPixelStorei, jint, jint)
PASS3(glTexParameterf, jint, jint, jfloat)
PASS3(glTexParameteri, jint, jint, jint)
PASS2(glUniform1f, jint, jfloat)
PASS2(glUniform1i, jint, jint)
PASS3(glUniform2f, jint, jfloat, jfloat)
PASS4(glUniform3f, jint, jfloat, jfloat, jfloat)
PASS4(glViewport, jint, jint, jint, jint)

JNIEXPORT void JNICALL G(glUniform4f)(JNIEnv *env, jclass cls, jint loc, jfloat x, jfloat y, jfloat z, jfloat w) {
    FN(gl, void, glUniform4f, (int, float, float, float, float));
    p_glUniform4f(loc, x, y, z, w);
}

JNIEXPORT void JNICALL G(glFramebufferTexture2D)(JNIEnv *env, jclass cls, jint target, jint attachment,
                                                 jint textarget, jint texture, jint level) {
    FN(gl, void, glFramebufferTexture2D, (int, int, int, int, int));
    p_glFramebufferTexture2D(target, attachment, textarget, texture, level);
}

JNIEXPORT void JNICALL G(glFinish)(JNIEnv *env, jclass cls) {
    FN(gl, void, glFinish, (void));
    p_glFinish();
}

JNIEXPORT void JNICALL G(glFlush)(JNIEnv *env, jclass cls) {
    FN(gl, void, glFlush, (void));
    p_glFlush();
}

JNIEXPORT jint JNICALL G(glGetError)(JNIEnv *env, jclass cls) {
    FN(gl, int, glGetError, (void));
    return p_glGetError();
}

static void delete_names(JNIEnv *env, jint n, jintArray array, jint offset, int framebuffers) {
    FN(gl, void, glDeleteTextures, (int, const int *));
    FN(gl, void, glDeleteFramebuffers, (int, const int *));
    jint *ids = (*env)->GetIntArrayElements(env, array, NULL);
    if (framebuffers) {
        p_glDeleteFramebuffers(n, ids + offset);
    } else {
        p_glDeleteTextures(n, ids + offset);
    }
    (*env)->ReleaseIntArrayElements(env, array, ids, JNI_ABORT);
}

JNIEXPORT void JNICALL GS(glDeleteTextures, __I_3II)(JNIEnv *env, jclass cls, jint n, jintArray ids, jint offset) {
    delete_names(env, n, ids, offset, 0);
}

JNIEXPORT void JNICALL GS(glDeleteFramebuffers, __I_3II)(JNIEnv *env, jclass cls, jint n, jintArray ids, jint offset) {
    delete_names(env, n, ids, offset, 1);
}

/* glUniform{1,2,3,4}fv and glUniformMatrix{3,4}fv, from a float[] or a FloatBuffer. */
static void uniform_fv(JNIEnv *env, int kind, jint loc, jint count, jboolean transpose, jfloatArray array, jint offset,
                       jobject buffer) {
    FN(gl, void, glUniform1fv, (int, int, const float *));
    FN(gl, void, glUniform2fv, (int, int, const float *));
    FN(gl, void, glUniform3fv, (int, int, const float *));
    FN(gl, void, glUniform4fv, (int, int, const float *));
    FN(gl, void, glUniformMatrix3fv, (int, int, unsigned char, const float *));
    FN(gl, void, glUniformMatrix4fv, (int, int, unsigned char, const float *));
    Held held = {NULL, NULL};
    jfloat *elems = NULL;
    const float *v;
    if (array != NULL) {
        elems = (*env)->GetFloatArrayElements(env, array, NULL);
        v = elems + offset;
    } else {
        v = buffer_at(env, buffer, &held);
    }
    switch (kind) {
        case 1: p_glUniform1fv(loc, count, v); break;
        case 2: p_glUniform2fv(loc, count, v); break;
        case 3: p_glUniform3fv(loc, count, v); break;
        case 4: p_glUniform4fv(loc, count, v); break;
        case 9: p_glUniformMatrix3fv(loc, count, transpose, v); break;
        default: p_glUniformMatrix4fv(loc, count, transpose, v); break;
    }
    if (elems != NULL) {
        (*env)->ReleaseFloatArrayElements(env, array, elems, JNI_ABORT);
    }
    buffer_done(env, &held);
}

#define UNIFORM_FV(n, kind) \
    JNIEXPORT void JNICALL GS(glUniform##n##fv, __II_3FI)(JNIEnv *env, jclass cls, jint loc, jint count, \
                                                       jfloatArray v, jint offset) { \
        uniform_fv(env, kind, loc, count, JNI_FALSE, v, offset, NULL); } \
    JNIEXPORT void JNICALL GS(glUniform##n##fv, __IILjava_nio_FloatBuffer_2)(JNIEnv *env, jclass cls, jint loc, \
                                                                         jint count, jobject v) { \
        uniform_fv(env, kind, loc, count, JNI_FALSE, NULL, 0, v); }

UNIFORM_FV(1, 1)
UNIFORM_FV(2, 2)
UNIFORM_FV(3, 3)
UNIFORM_FV(4, 4)

JNIEXPORT void JNICALL GS(glUniformMatrix3fv, __IIZ_3FI)(JNIEnv *env, jclass cls, jint loc, jint count, jboolean t,
                                                       jfloatArray v, jint offset) {
    uniform_fv(env, 9, loc, count, t, v, offset, NULL);
}

JNIEXPORT void JNICALL GS(glUniformMatrix4fv, __IIZ_3FI)(JNIEnv *env, jclass cls, jint loc, jint count, jboolean t,
                                                       jfloatArray v, jint offset) {
    uniform_fv(env, 16, loc, count, t, v, offset, NULL);
}

/* The vertex data must stay where it is until the draw, so only direct buffers are taken, as on a device. */
JNIEXPORT void JNICALL G(glVertexAttribPointerBounds)(JNIEnv *env, jclass cls, jint index, jint size, jint type,
                                                      jboolean normalized, jint stride, jobject buffer, jint remaining) {
    FN(gl, void, glVertexAttribPointer, (unsigned, int, unsigned, unsigned char, int, const void *));
    Held held;
    const void *p = buffer_at(env, buffer, &held);
    buffer_done(env, &held);
    p_glVertexAttribPointer(index, size, type, normalized, stride, held.elems != NULL ? NULL : p);
}

JNIEXPORT void JNICALL G(glTexImage2D)(JNIEnv *env, jclass cls, jint target, jint level, jint internalformat,
                                       jint width, jint height, jint border, jint format, jint type, jobject pixels) {
    FN(gl, void, glTexImage2D, (int, int, int, int, int, int, int, int, const void *));
    Held held;
    const void *p = buffer_at(env, pixels, &held);
    p_glTexImage2D(target, level, internalformat, width, height, border, format, type, p);
    buffer_done(env, &held);
}

JNIEXPORT void JNICALL G(glTexSubImage2D)(JNIEnv *env, jclass cls, jint target, jint level, jint x, jint y,
                                          jint width, jint height, jint format, jint type, jobject pixels) {
    FN(gl, void, glTexSubImage2D, (int, int, int, int, int, int, int, int, const void *));
    Held held;
    const void *p = buffer_at(env, pixels, &held);
    p_glTexSubImage2D(target, level, x, y, width, height, format, type, p);
    buffer_done(env, &held);
}

JNIEXPORT void JNICALL G(glReadPixels)(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height, jint format,
                                       jint type, jobject pixels) {
    FN(gl, void, glReadPixels, (int, int, int, int, int, int, void *));
    Held held;
    void *p = buffer_at(env, pixels, &held);
    p_glReadPixels(x, y, width, height, format, type, p);
    buffer_done(env, &held);
}

/* ---- GLUtils: a bitmap as a texture, premultiplied like Android's upload; ALPHA_8 as GL_ALPHA ---- */

static int is_alpha8(JNIEnv *env, jobject bmp) {
    jobject config = (*env)->CallObjectMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp),
            "getConfig", "()Landroid/graphics/Bitmap$Config;"));
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject alpha8 = (*env)->GetStaticObjectField(env, cls, (*env)->GetStaticFieldID(env, cls, "ALPHA_8",
            "Landroid/graphics/Bitmap$Config;"));
    return config != NULL && (*env)->IsSameObject(env, config, alpha8);
}

static jint upload(JNIEnv *env, jint target, jint level, jint x, jint y, jobject bmp, int sub) {
    FN(gl, void, glTexImage2D, (int, int, int, int, int, int, int, int, const void *));
    FN(gl, void, glTexSubImage2D, (int, int, int, int, int, int, int, int, const void *));
    FN(gl, void, glPixelStorei, (int, int));
    int w, h;
    uint32_t *px = bmp_read(env, bmp, &w, &h);
    if (px == NULL) {
        return -1;
    }
    int alpha = is_alpha8(env, bmp);
    uint8_t *data = malloc((size_t) w * h * 4);
    for (size_t i = 0; i < (size_t) w * h; i++) {
        uint32_t c = px[i];
        uint32_t a = c >> 24;
        if (alpha) {
            data[i] = (uint8_t) (c & 0xff);
        } else {
            data[i * 4] = (uint8_t) (((c >> 16) & 0xff) * a / 255);
            data[i * 4 + 1] = (uint8_t) (((c >> 8) & 0xff) * a / 255);
            data[i * 4 + 2] = (uint8_t) ((c & 0xff) * a / 255);
            data[i * 4 + 3] = (uint8_t) a;
        }
    }
    int format = alpha ? 0x1906 : 0x1908;
    p_glPixelStorei(0x0CF5, alpha ? 1 : 4);
    if (sub) {
        p_glTexSubImage2D(target, level, x, y, w, h, format, 0x1401, data);
    } else {
        p_glTexImage2D(target, level, format, w, h, 0, format, 0x1401, data);
    }
    free(data);
    free(px);
    return 0;
}

JNIEXPORT jint JNICALL ROBO(android_opengl_GLUtils, native_1texImage2D)(JNIEnv *env, jclass cls, jint target, jint level,
                                                                     jint internalformat, jobject bmp, jint type,
                                                                     jint border) {
    return upload(env, target, level, 0, 0, bmp, 0);
}

JNIEXPORT jint JNICALL ROBO(android_opengl_GLUtils, native_1texSubImage2D)(JNIEnv *env, jclass cls, jint target,
                                                                        jint level, jint x, jint y, jobject bmp,
                                                                        jint format, jint type) {
    return upload(env, target, level, x, y, bmp, 1);
}

/* ---- GPUImage's read-back: the drawn frame into the bitmap, rows flipped as GL counts from the bottom ---- */

JNIEXPORT void JNICALL Java_jp_co_cyberagent_android_gpuimage_GPUImageNativeLibrary_adjustBitmap(JNIEnv *env, jclass cls,
                                                                                                 jobject bmp) {
    FN(gl, void, glReadPixels, (int, int, int, int, int, int, void *));
    jclass bc = (*env)->GetObjectClass(env, bmp);
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    uint8_t *rgba = malloc((size_t) w * h * 4);
    uint32_t *px = malloc((size_t) w * h * sizeof(uint32_t));
    p_glReadPixels(0, 0, w, h, 0x1908, 0x1401, rgba);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            const uint8_t *c = rgba + ((size_t) (h - 1 - y) * w + x) * 4;
            uint32_t a = c[3];
            uint32_t r = a == 0 ? 0 : (c[0] * 255 + a / 2) / a;
            uint32_t g = a == 0 ? 0 : (c[1] * 255 + a / 2) / a;
            uint32_t b = a == 0 ? 0 : (c[2] * 255 + a / 2) / a;
            px[(size_t) y * w + x] = a << 24 | (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
        }
    }
    bmp_write(env, bmp, px, w, h, FMT_ARGB);
    free(px);
    free(rgba);
}
