/*
 * A contract for a GL-backed image view. It takes a RawImage with a rect, switches between
 * still-image and video display, exposes its EGL context and an image-to-view matrix, and updates
 * foreground or shared textures.
 */
package arcsoft.aisg.selfextui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import javax.microedition.khronos.egl.EGLContext;

public interface GLBaseView {
    RawImage RawImageObj();

    void clearImageObj();

    void forStillImgShow();

    void forVideoShow();

    Context getContext();

    EGLContext getCurGLContext();

    Matrix makeImg2ViewMatrix(Matrix matrix);

    void recycleData();

    void refreshByRect(Rect rect);

    void setImageObj(RawImage rawImage, Rect rect);

    void setMinShowType(GLImageView.GLIVMinShowType minShowType);

    void setOnDrawEndListener(GLImageView.OnDrawEndListener onDrawEndListener);

    void updateForeTexture(RawImage rawImage, int textureId);

    int updateShareTexture(RawImage rawImage, int sharedTexId, int maxTexDim, boolean reuseNewBinding);
}
