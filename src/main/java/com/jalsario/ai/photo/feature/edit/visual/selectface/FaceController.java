/*
 * Shows a photo's detected faces over a dimmed image so the user can pick one, then passes the
 * choice to the edit activity. Face boxes come in image pixels and are scaled into view
 * coordinates with a fit matrix before FaceView draws them. The flags set by the show calls,
 * fromGallery and hasImage, decide in onFaceOperated how the pick is applied; hide clears both, so
 * each show needs its own pick or back press.
 */
package com.jalsario.ai.photo.feature.edit.visual.selectface;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.edit.visual.EditActivity;
import com.jalsario.ai.photo.feature.edit.visual.selectface.FaceView.OnFaceOperatedListener;

import app.config.MakeupEngine;
import app.engine.ImageHistory;
import app.image.ImageUtils;

import java.util.List;

public class FaceController implements OnClickListener, OnFaceOperatedListener {

    private final EditActivity activity;
    private ViewGroup container;
    private ImageView imageView;
    private FaceView faceView;

    private boolean fromGallery = false;
    private boolean hasImage = false;
    private String imagePath;
    private Bitmap bitmap;
    private int selectedFaceIndex = -1;
    /**
     * Stays true until markNotFirst is called; while true, a back press on the visible picker
     * finishes the activity instead of hiding the picker.
     */
    private boolean isFirstScreen;

    public FaceController(EditActivity activity) {
        this.activity = activity;
        isFirstScreen = true;
        bindViews();
    }

    private <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * Takes the rect that ImageUtils.centerCropRect returns for this image inside an mvWidth by
     * mvHeight area, scales each axis by that rect's size over the image size, then moves the
     * origin to its top-left corner. For example, a returned rect 540 wide at left 0, top 200 for
     * a 1080-wide image gives an x scale of 0.5 and puts the image at (0, 200). Any size of zero
     * or less yields the identity matrix.
     */
    private Matrix computeFitMatrix(int imgWidth, int imgHeight, int mvWidth, int mvHeight) {
        Matrix matrix = new Matrix();

        if (mvWidth > 0 && mvHeight > 0 && imgWidth > 0 && imgHeight > 0) {
            Rect imgRect = new Rect(0, 0, mvWidth, mvHeight);
            imgRect = ImageUtils.centerCropRect(imgWidth, imgHeight, imgRect);
            matrix.postScale(imgRect.width() * 1.0f / imgWidth, imgRect.height() * 1.0f / imgHeight);
            matrix.postTranslate(imgRect.left, imgRect.top);
        }
        return matrix;
    }

    private void bindViews() {
        container = findViewById(R.id.rlyt_select_face);
        imageView = findViewById(R.id.iv_show_image);
        faceView = findViewById(R.id.face_view);
        faceView.setOnFaceOperatedListener(this);
        findViewById(R.id.titleLeftBack).setOnClickListener(this);
    }

    @Override
    public void onFaceOperated(int id) {
        selectedFaceIndex = id;
        // A photo set by showCapturedFaces goes to the activity together with its path; otherwise
        // the face applies to the engine's current image.
        if (hasImage) {
            activity.applySelection(imagePath, id);
        } else {
            // Outside the gallery, a pick starts an empty history step and resets the preview;
            // from the gallery, it only refreshes the current step and the toolbar.
            if (!fromGallery) {
                AIApplication.shared.setCurrentFace(id);

                ImageHistory.getInstance().pushEmpty();

                activity.resetPreview();
            } else {
                AIApplication.shared.setCurrentFace(id);

                ImageHistory.getInstance().current().refresh();

                activity.refreshToolbar();
            }
        }
        hide();
    }

    public void hide() {
        container.setVisibility(View.GONE);
        fromGallery = false;
        hasImage = false;
    }

    /**
     * Faces are keyed by their position in boundList and shown with nothing selected. The fit area
     * is the screen minus 78 dp. hasImage stays set until hide, so the next tap goes to
     * applySelection.
     */
    public void showCapturedFaces(String path, Bitmap bitmap, List<Rect> boundList) {
        hasImage = true;
        imagePath = path;
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        Matrix matrix = computeFitMatrix(imgWidth, imgHeight, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - DensityUtils.dpToPx(activity, 78));

        int count = boundList.size();
        SparseArray<RectF> faceRects = new SparseArray<>();
        for (int i = 0; i < count; ++i) {
            RectF rectF = new RectF(boundList.get(i));
            matrix.mapRect(rectF);
            faceRects.put(i, rectF);
        }

        Rect imgRect = new Rect(0, 0, imgWidth, imgHeight);
        RectF rectF = new RectF(imgRect);
        matrix.mapRect(rectF);

        faceView.setFaces(rectF, faceRects, -1);
    }

    /**
     * Redraws the faces from the engine's preview bitmap and the app's stored face rects, and
     * recycles any bitmap held from showCapturedFaces. selectedFaceIndex is reset first, so no
     * face is passed as selected; onBack saves and restores the index around this call. boundRects
     * must hold at least getFaceCount entries.
     */
    public void showFaces() {
        selectedFaceIndex = -1;
        imageView.setImageBitmap(MakeupEngine.previewBitmap);

        ImageUtils.recycleBitmap(bitmap);

        int imgWidth = MakeupEngine.previewBitmap.getWidth();
        int imgHeight = MakeupEngine.previewBitmap.getHeight();
        Matrix matrix = computeFitMatrix(imgWidth, imgHeight, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - DensityUtils.dpToPx(activity, 78));

        int numOfFace = MakeupEngine.getFaceCount();
        Rect[] boundRects = AIApplication.shared.getFaceRects();

        SparseArray<RectF> faceRects = new SparseArray<>();
        for (int i = 0; i < numOfFace; ++i) {
            RectF rectF = new RectF(boundRects[i]);
            matrix.mapRect(rectF);
            faceRects.put(i, rectF);
        }

        Rect imgRect = new Rect(0, 0, imgWidth, imgHeight);
        RectF rectF = new RectF(imgRect);
        matrix.mapRect(rectF);

        faceView.setFaces(rectF, faceRects, selectedFaceIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titleLeftBack) {
            onBack();
        }
    }

    /**
     * Returns true when the picker was visible and handled the press. On later screens, a
     * captured-photo view is swapped back to the preview faces and then hidden; on the first
     * screen the activity is finished.
     */
    public boolean onBack() {
        boolean finish = false;
        if (container.getVisibility() == View.VISIBLE) {
            if (!isFirstScreen) {
                if (hasImage) {
                    int tmp = selectedFaceIndex;
                    showFaces();
                    selectedFaceIndex = tmp;
                }
                hide();
            } else {
                activity.finish();
            }
            finish = true;
        }
        return finish;
    }

    public void markNotFirst() {
        isFirstScreen = false;
    }

    public void show(boolean fromGallery) {
        this.fromGallery = fromGallery;
        container.setVisibility(View.VISIBLE);
        if (fromGallery) {
            if (selectedFaceIndex != -1) {
                faceView.setSelectedFace(selectedFaceIndex);
            }
        }
    }
}
