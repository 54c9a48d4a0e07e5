/*
 * Loads three native libraries when the class initialises and exposes native routines for strings,
 * bitmap masking and asset-backed setup. initLib hands the asset manager and the app files path to
 * native code, then calls nativeInit and sets bIntial; freeLib calls nativeDone and clears it.
 * Each boolean getter chooses between an A and a B native variant.
 */
package com.jalsario.ai.app;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import app.state.AppInfo;

@Keep
public class Flawless {
    public static String TAG = Flawless.class.getSimpleName();

    static {
        // A library that fails to load throws UnsatisfiedLinkError here, and the class then fails
        // to initialise.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("dataprovider");
        System.loadLibrary("Flawless");
    }
    /**
     * Set by initLib and cleared by freeLib; AIApplication reads it before calling initLib.
     */
    public static boolean bIntial = false;

    private static native void nativeInit();
    private static native void nativeDone();
    private static native void nativeSetAssetManager(AssetManager mgr, String eMlkPath);

    private static native void nativeDecryptData(byte[] buf, int keyoffset);

    public static native void nativeSetMaskBitmapColor(Bitmap bitmap, int color);

    public static native String nativeBaseString(byte[] buf);

    public static native String nativeSecretString();

    public static native String printFormativeLog();

    public static native String guestYSA();
    public static native String guestMMA();
    public static native String guestCMMA();
    public static native String guestCYSA();
    public static native String guestXYSA();
    public static native String guestXMMA();

    public static native String guestYSB();
    public static native String guestMMB();
    public static native String guestCMMB();
    public static native String guestCYSB();
    public static native String guestXYSB();
    public static native String guestXMMB();


    /**
     * true selects the A variant and false the B variant, so guestYS(false) returns guestYSB().
     */
    public static String guestYS(boolean user) {
        return user ? guestYSA() : guestYSB();

    }

    public static String guestMM(boolean user) {
        return user ? guestMMA() : guestMMB();

    }
    public static String guestCMM(boolean user) {
        return user ? guestCMMA() : guestCMMB();

    }

    public static String guestCYS(boolean user) {
        return user ? guestCYSA() : guestCYSB();

    }
    public static String guestXYS(boolean user) {
        return user ? guestXYSA() : guestXYSB();

    }


    public static String guestXMM(boolean user) {
        return user ? guestXMMA() : guestXMMB();

    }

    public static String guestME() {
        return printFormativeLog();
    }

    public static void initLib(AssetManager mgr) {
        String emlkPath = AppInfo.INSTANCE.getFilesPath();
        // The asset manager and files path must reach native code before nativeInit, and AppInfo
        // must already hold the files path.
        nativeSetAssetManager(mgr, emlkPath);

        nativeInit();

        bIntial = true;

    }

    public static void freeLib() {
        nativeDone();

        bIntial = false;
    }

}
