/*
 * Stand-in for the Flawless library (Flawless, stlport_shared): the key getters hold no keys;
 * each returns the plain value set for it in the stand-in settings file, stubs/standin.properties
 * (or the file the Java system property "standin.properties" names). Nothing is decoded.
 */
#include "standin.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FL(name) Java_com_jalsario_ai_app_Flawless_##name

static const char *DEFAULT_SETTINGS = "stubs/standin.properties";

/* The value of key=value in the settings file; "" when the file or the key is missing. */
static jstring setting(JNIEnv *env, const char *key) {
    char path[4096];
    snprintf(path, sizeof(path), "%s", DEFAULT_SETTINGS);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring name = (*env)->NewStringUTF(env, "standin.properties");
    jstring given = (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), name);
    if (given != NULL) {
        const char *p = (*env)->GetStringUTFChars(env, given, NULL);
        snprintf(path, sizeof(path), "%s", p);
        (*env)->ReleaseStringUTFChars(env, given, p);
    }
    char value[1024] = "";
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        char line[1200];
        size_t keyLen = strlen(key);
        while (fgets(line, sizeof(line), f) != NULL) {
            if (strncmp(line, key, keyLen) == 0 && line[keyLen] == '=') {
                snprintf(value, sizeof(value), "%s", line + keyLen + 1);
                value[strcspn(value, "\r\n")] = '\0';
                break;
            }
        }
        fclose(f);
    } else {
        fprintf(stderr, "native stand-in: no settings file %s\n", path);
    }
    return (*env)->NewStringUTF(env, value);
}

#define GETTER(name) \
    JNIEXPORT jstring JNICALL FL(name)(JNIEnv *env, jclass cls) { return setting(env, #name); }

GETTER(guestYSA)
GETTER(guestMMA)
GETTER(guestCMMA)
GETTER(guestCYSA)
GETTER(guestXYSA)
GETTER(guestXMMA)
GETTER(guestYSB)
GETTER(guestMMB)
GETTER(guestCMMB)
GETTER(guestCYSB)
GETTER(guestXYSB)
GETTER(guestXMMB)
GETTER(nativeSecretString)
GETTER(printFormativeLog)

JNIEXPORT jstring JNICALL FL(nativeBaseString)(JNIEnv *env, jclass cls, jbyteArray buf) {
    return setting(env, "nativeBaseString");
}

/* Leaves the buffer as it is. */
JNIEXPORT void JNICALL FL(nativeDecryptData)(JNIEnv *env, jclass cls, jbyteArray buf, jint keyOffset) {
}

JNIEXPORT void JNICALL FL(nativeInit)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL FL(nativeDone)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL FL(nativeSetAssetManager)(JNIEnv *env, jclass cls, jobject assetMgr, jstring path) {
}

/* Every pixel of the mask takes the colour, keeping its own alpha. */
JNIEXPORT void JNICALL FL(nativeSetMaskBitmapColor)(JNIEnv *env, jclass cls, jobject bmp, jint color) {
    int w, h;
    uint32_t *px = bmp_read(env, bmp, &w, &h);
    if (px == NULL) {
        return;
    }
    for (size_t i = 0; i < (size_t) w * h; i++) {
        px[i] = (px[i] & 0xff000000u) | ((uint32_t) color & 0xffffffu);
    }
    bmp_write(env, bmp, px, w, h, FMT_RGBA);
    free(px);
}
