/*
 * Shows the MakeupEngine face session's image in a GLImageView and keeps an ImageView overlay
 * holding the preview bitmap aligned with it. bindImageView waits for a laid-out view and a live
 * session, loads the image and sizes the overlay. After that, every show-matrix change runs
 * refreshOverlay, which either resets the overlay or copies the view's scale and offset onto it.
 * The remaining methods free RawImages that MakeupEngine and RelightHelper no longer reference.
 * All of this reads shared static fields, and most methods return early while
 * MakeupEngine.faceSession is null.
 */
package app.base;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalsario.ai.R;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.makeup.MakeupSessionBase;
import app.relight.RelightHelper;

/**
 * Base activity that provides common GLImageView setup and overlay sizing and transform
 */
public abstract class GLImageActivity extends BaseActivity {
    private void refreshOverlay(GLImageView glView, ImageView previewView) {
        updateOverlayTransform(glView, previewView);
    }

    // Fade out when the activity finishes
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so it applies to this close; an enter animation of 0
        // leaves the revealed screen unanimated.
        this.overridePendingTransition(0, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass drops fullscreen on displays with a cutout.
        clearDisplayCutoutFlag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the subscription check and banner binding repeat every time the
        // screen comes back.
        setupAdView();
    }

    /**
     * Fades over 500 ms while speeding up. At the end the view is hidden and emptied, because the
     * animation does not keep its final alpha and the text would otherwise reappear.
     */
    public void fadeOutText(final TextView tv) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                tv.setVisibility(View.GONE);
                tv.setText("");
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        tv.startAnimation(fadeOut);
    }

    // Shows both views while the button is pressed and hides them on release
    @SuppressLint("ClickableViewAccessibility")
    protected void attachTouchToggle(int buttonId, View glView, View previewView) {
        findViewById(buttonId).setOnTouchListener((v, event) -> handleOverlayTouch(glView, previewView, v, event));
    }

    /**
     * Returns true for every action so the button keeps receiving the gesture through ACTION_UP or
     * ACTION_CANCEL; as a result, its click listeners do not fire. previewView may be null, but
     * glView may not.
     */
    private static boolean handleOverlayTouch(View glView, View previewView, View button, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                glView.setVisibility(View.VISIBLE);
                if (previewView != null) {
                    previewView.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                glView.setVisibility(View.GONE);
                if (previewView != null) {
                    previewView.setVisibility(View.GONE);
                }
                break;
            default:
        }
        return true;
    }

    // Bind the preview ImageView to the GLImageView draw cycle
    protected void bindImageView(final GLImageView glView, final ImageView previewView) {
        glView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Until the view has a non-zero size, the activity is not finishing and a session
                // exists, the listener returns true and stays registered, retrying on the next
                // frame.
                if (glView.getWidth() > 0 && glView.getHeight() > 0 && !isFinishing() && MakeupEngine.faceSession != null) {
                    Rect region = new Rect(0, 0, glView.getWidth(), glView.getHeight());
                    glView.setTargetRegion(region, false);
                    // Removed before loading so the setup runs only once.
                    glView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Shows the edited output when there is one, otherwise the untouched input.
                    if (MakeupEngine.faceSession.getOutputImage() == null) {
                        ImageViewHelper.setImage(glView, MakeupEngine.faceSession.getInputImage());
                    } else {
                        ImageViewHelper.setImage(glView, MakeupEngine.faceSession.getOutputImage());
                    }
                    previewView.setImageBitmap(MakeupEngine.previewBitmap);
                    resizeOverlayLayout(glView, previewView);
                    // Returning false cancels this draw pass, so the next frame draws with the new
                    // image and overlay size.
                    return false;
                }
                return true;
            }
        });
        // Keeps the overlay in step with every later zoom or pan.
        glView.addShowMatrixChangedListener(() -> refreshOverlay(glView, previewView));
    }

    // Adjust preview image view layout params to match image bounds
    protected void resizeOverlayLayout(GLImageView glView, ImageView previewView) {
        if (glView == null || glView.RawImageObj() == null) {
            return;
        }
        // The overlay must sit in a ConstraintLayout, or this cast fails.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) previewView.getLayoutParams();
        // When the session image and the view's image differ in size, the overlay spans the whole
        // view. Otherwise it takes the raw image size, for example 1080x1440, and applyImageMatrix
        // scales and moves it onto the screen.
        if (hasImageSizeChanged(glView)) {
            lp.width = glView.getWidth();
            lp.height = glView.getHeight();
        } else {
            lp.width = glView.RawImageObj().imageWidth();
            lp.height = glView.RawImageObj().imageHeight();
        }
        previewView.setLayoutParams(lp);
    }

    // Apply translation/scale of the preview ImageView to match GLImageView zoom/pan
    protected void applyImageMatrix(GLImageView glView, View previewView) {
        if (glView == null || glView.RawImageObj() == null) {
            return;
        }

        // Translation comes from the image-to-view matrix and scale from the world matrix. With
        // the pivot at 0,0, scaling grows from the same top-left corner the translation places.
        // Example: zoom 2 and offset (40, 100) draw a 1080-wide overlay 2160 px wide, starting 40
        // px from the left.
        Matrix matrix = glView.makeImg2ViewMatrix(null);
        Matrix zoomMatrix = glView.getWorldMatrix();

        float[] zoom = new float[9];
        zoomMatrix.getValues(zoom);

        float[] matValues = new float[9];
        matrix.getValues(matValues);

        // A zero scale entry leaves the previous scale in place, while translation is still
        // applied.
        if (zoom[Matrix.MSCALE_X] != 0 && zoom[Matrix.MSCALE_Y] != 0) {
            previewView.setPivotX(0);
            previewView.setPivotY(0);
            previewView.setScaleX(zoom[Matrix.MSCALE_X]);
            previewView.setScaleY(zoom[Matrix.MSCALE_Y]);
        }
        previewView.setTranslationX(matValues[Matrix.MTRANS_X]);
        previewView.setTranslationY(matValues[Matrix.MTRANS_Y]);
    }

    // Update overlay transform, reset to identity when image size changes
    protected void updateOverlayTransform(GLImageView glView, ImageView previewView) {
        if (glView == null || glView.RawImageObj() == null) {
            return;
        }
        if (MakeupEngine.faceSession == null) {
            return;
        }
        // A size mismatch means resizeOverlayLayout stretched the overlay over the whole view, so
        // it gets the identity transform instead of the image matrix.
        if (hasImageSizeChanged(glView)) {
            previewView.setPivotX(0);
            previewView.setPivotY(0);
            previewView.setScaleX(1);
            previewView.setScaleY(1);
            previewView.setTranslationX(0);
            previewView.setTranslationY(0);
        } else {
            applyImageMatrix(glView, previewView);
        }
    }

    // Whether the session's image size differs from the GLImageView's image size by more than 8 px
    protected boolean hasImageSizeChanged(GLImageView glView) {
        // Returns false with no session; callers check RawImageObj() for null before calling.
        if (MakeupEngine.faceSession == null) {
            return false;
        }
        int viewWidth = glView.RawImageObj().imageWidth();
        int viewHeight = glView.RawImageObj().imageHeight();
        int imgWidth = MakeupEngine.faceSession.getImageWidth();
        int imgHeight = MakeupEngine.faceSession.getImageHeight();
        // Tolerance of 8 px: a view image 1080 wide against a session image 1086 wide counts as
        // unchanged (difference 6), against 1100 as changed (difference 20).
        return Math.abs(viewHeight - imgHeight) > 8 || Math.abs(viewWidth - imgWidth) > 8;
    }

    // Whether image is no longer used by makeup engine paths
    protected boolean isImageUnused(RawImage image) {
        // Null or already freed images count as in use, so callers never free them twice; with no
        // session nothing counts as unused.
        if (image == null || image.isDestroyNativeData()) {
            return false;
        }
        MakeupSessionBase s = MakeupEngine.faceSession;
        // Unused means it is not the session input, not the makeup session's pure result (fetched
        // without waiting) and not the relight result; the session output is not among these
        // checks.
        return s != null && image != s.getInputImage() && image != MakeupEngine.makeupSession.getPureResultNoWait(true) && image != RelightHelper.resultImage;
    }

    // A result that arrives after the screen closed is never shown: its image is freed unless it
    // is the shown one or otherwise in use
    protected void freeUnshownResult(Object result, RawImage shown) {
        // Results that are not RawImages are ignored, and the shown image is kept even when
        // nothing else references it.
        if (result instanceof RawImage && result != shown && isImageUnused((RawImage) result)) {
            ((RawImage) result).destroyData();
        }
    }

    // Replace the session's output image, destroying the old one if nothing else uses it
    protected void releaseImage(RawImage image) {
        // Does nothing for a null or already freed image, or when there is no session. Otherwise
        // the old output is freed when isImageUnused allows it, and the new image takes its place.
        if (image != null && !image.isDestroyNativeData()) {
            MakeupSessionBase s = MakeupEngine.faceSession;
            if (s != null) {
                if (isImageUnused(s.getOutputImage())) {
                    MakeupEngine.faceSession.getOutputImage().destroyData();
                }
                MakeupEngine.faceSession.setOutputImage(image);
            }
        }
    }
}
