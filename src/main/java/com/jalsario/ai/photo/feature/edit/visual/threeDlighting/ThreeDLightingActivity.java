/*
 * Screen for adjusting 3D lighting on a detected face, rendering previews off the main thread and
 * committing the result to the shared image history. initData keeps a base copy of the source
 * image in RelightHelper.resultImage and builds an edit session from the current history entry.
 * Mirror drags and seek-bar changes write into lightingParams, and refreshPreview starts a thread
 * that renders the base image with those settings. ResultHandler shows only the newest render on
 * the main thread. Confirm runs the EffectPipeline background step and pushes the session. Editing
 * controls require an active subscription; without one the subscribe screen opens.
 */
package com.jalsario.ai.photo.feature.edit.visual.threeDlighting;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.ai.photo.widgets.hintseekbar.SimpleVerticalSeekBarLayout;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;

import listener.SeekBarLayoutListener;
import app.permission.SubscriptionManager;
import app.relight.RelightHelper;
import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.state.ImageFormat;
import app.edit2.CropState;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.loading.SimpleLoadingDialog;
import app.router.Navigator;
import params.BlurParams;

import java.lang.ref.WeakReference;

@Route(path = "/feature/photo/threedlighting")
public class ThreeDLightingActivity extends GLImageActivity implements SeekBarLayoutListener, MirrorView.MirrorListener {
	private TemplateButton lightingButton;
	private TemplateButton brightnessButton;
	private TemplateButton temperatureButton;
	private TemplateButton softnessButton;
	private SimpleVerticalSeekBarLayout intensitySeekBar;
	private VerticalSeekBarExLayout intensityExSeekBar;
	private TextView intensityValueText;
	private GLImageView glImageView;
	private MirrorView mirrorView;
	/**
	 * Image currently shown as the GL foreground texture; each accepted render replaces it, and
	 * the previous one is destroyed when unused and not the shared base image.
	 */
	private RawImage resultImage;
	private SimpleLoadingDialog loadingDialog;
	private ResultHandler resultHandler;
	private BlurParams editSession;
	private CropState lightingParams;
	/**
	 * Set once the final render starts; release then leaves editSession to onRenderDone instead of
	 * releasing it itself.
	 */
	private boolean renderStarted = false;
	private boolean mirrorReady = false;
	/**
	 * True from the first preview request until its result is handled; while set, confirm is
	 * ignored.
	 */
	private boolean previewReady = false;
	private boolean subscribeLaunched = false;
	/**
	 * Preview renders requested but not yet handled, touched only on the main thread. Three quick
	 * requests raise it to 3; the first two results bring it to 2 and 1 and are dropped, and the
	 * third reaches 0 and is shown.
	 */
	private int pendingRenders = 0;

	/**
	 * State 1 with a subscription hides the value label and re-renders; state 0 without one opens
	 * the subscribe screen; state 1 without one does nothing.
	 */
	@Override
	public void onStateChanged(int i, int i1) {
		if (i1 == 1) {
			if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
				return;
			}
			fadeOutText(intensityValueText);
			refreshPreview();
		} else if (i1 == 0 && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
			onLicenseInvalid();
		}
	}

	/**
	 * Only stores the value in the field of the checked button; no render happens here, it follows
	 * when the state callback reports 1.
	 */
	@Override
	public void onProgressChanged(int id, int progress, int x, int y) {
		if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
			return;
		}
		intensityValueText.clearAnimation();
		intensityValueText.setVisibility(View.VISIBLE);
		intensityValueText.setText(String.valueOf(progress));
		if (temperatureButton.isChecked()) {
			lightingParams.setPageCount(progress);
		} else if (brightnessButton.isChecked()) {
			lightingParams.setFrameIndex(progress);
		} else if (softnessButton.isChecked()) {
			lightingParams.setPhotoCount(progress);
		}
	}

	@Override
	public void onLicenseInvalid() {
		// Stops repeated triggers from stacking several subscribe screens; onResume clears the
		// flag when the user comes back.
		if (subscribeLaunched) {
			return;
		}

		// Open subscription activity
		new Navigator.NavigationBuilder("/feature/photo/subscribe")
				.withInt("extra_from_where", 31).build()
				.navigateFrom(this);

		subscribeLaunched = true;
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	protected void initData() {
		if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected() || MakeupEngine.faceSession.getImage() == null) {
			finish();
		} else {
			// The base image is reused across visits and recreated at source size, with the source
			// pixels copied in, only when missing or already destroyed.
			if (RelightHelper.resultImage == null || RelightHelper.resultImage.isDestroyNativeData()) {
				RelightHelper.resultImage = RawImage.createBy(MakeupEngine.faceSession.getSourceImage().imageWidth(),
						MakeupEngine.faceSession.getSourceImage().imageHeight(), ImageFormat.DEFAULT);
				//copy data
				RelightHelper.resultImage.copyDataFrom(MakeupEngine.faceSession.getSourceImage());
			}

			// Edits are written to lightingParams, obtained from this session, and every render
			// reads the session.
			editSession = new BlurParams(ImageHistory.getInstance().current());
			lightingParams = editSession.getParams();

			loadingDialog = new SimpleLoadingDialog(context);
			resultHandler = new ResultHandler(this);
		}
	}

	@Override
	public void onRotationChanged(float scale, float rotation) {
		// Called by MirrorView as the user moves the light; each change triggers a new preview
		// render.
		lightingParams.setScale(scale);
		lightingParams.setRotation(rotation);

		refreshPreview();
	}

	private void refreshPreview() {
		//show loading
		loadingDialog.show();

		//Generate preview during render
		startRenderThread();
	}

	/**
	 * Runs on the main looper and holds the activity weakly, so queued results do not keep a
	 * closed screen alive.
	 */
	static class ResultHandler extends Handler {
		private final WeakReference<ThreeDLightingActivity> activityRef;

		public ResultHandler(ThreeDLightingActivity activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ThreeDLightingActivity activity = activityRef.get();
			// Once the screen is gone or closing, a delivered image is still freed so it does not
			// leak.
			if (activity == null || activity.isFinishing()) {
				if (msg.what == 261) {
					dropResult(msg.obj, activity == null ? null : activity.resultImage);
				}
				return;
			}
			if (msg.what == 261) {
				// Only the result of the latest requested render is shown; earlier ones are dropped.
				if (--activity.pendingRenders > 0) {
					dropResult(msg.obj, activity.resultImage);
					return;
				}
				//dismiss loading
				activity.loadingDialog.dismiss();
				// First preview arrived: the mirror unlocks only if lighting mode is still
				// selected.
				if (activity.previewReady) {
					activity.previewReady = false;
					if (activity.lightingButton.isChecked()) {
						//unlock mirror view
						activity.mirrorView.setLocked(false);
					}
				}

				//render done
				RawImage resultImage = (RawImage) msg.obj;
				// A null render leaves the current image on screen; the dialog is already
				// dismissed.
				if (resultImage == null) return;

				if (activity.isImageUnused(activity.resultImage) && activity.resultImage != resultImage && activity.resultImage != RelightHelper.resultImage) {
					activity.resultImage.destroyData();
				}
				activity.resultImage = resultImage;
				activity.glImageView.updateForeTexture(resultImage, 0);
			}
		}

		/**
		 * Frees only a live RawImage that is neither the shared base nor the displayed image, so
		 * null or repeated objects are ignored.
		 */
		private static void dropResult(Object obj, RawImage current) {
			if (obj instanceof RawImage && obj != RelightHelper.resultImage && obj != current
					&& !((RawImage) obj).isDestroyNativeData()) {
				((RawImage) obj).destroyData();
			}
		}
	}

	private void startRenderThread() {
		// Counted before the thread starts, so the handler always sees the request before its
		// result. renderPreview is synchronized, so these threads render one at a time.
		pendingRenders++;
		new Thread(this::renderPreview).start();
	}

	private void bindTemplateButtons() {
		lightingButton = findViewById(R.id.tb_3d_lighting);
		brightnessButton = findViewById(R.id.tb_brightness);
		temperatureButton = findViewById(R.id.tb_temperature);
		softnessButton = findViewById(R.id.tb_softness);
		lightingButton.setOnClickListener(this);
		brightnessButton.setOnClickListener(this);
		temperatureButton.setOnClickListener(this);
		softnessButton.setOnClickListener(this);
		// resetButtons hides both seek bars, so bindSeekBars has to run first.
		resetButtons();
		lightingButton.setChecked(true);
	}

	private void bindSeekBars() {
		// The simple bar serves temperature; the Ex bar serves brightness and softness.
		intensitySeekBar = findViewById(R.id.sbly_intensity);
		intensitySeekBar.setSeekBarLayoutListener(this);
		intensitySeekBar.setVisibility(View.GONE);

		intensityExSeekBar = findViewById(R.id.vhsb_intensity);
		intensityExSeekBar.setSeekBarLayoutListener(this);
		intensityExSeekBar.setVisibility(View.GONE);

		intensityValueText = findViewById(R.id.tv_intensity_value);
	}

	protected void initViews() {
		// Same check as initData, so nothing is bound after initData has already called finish.
		if (MakeupEngine.faceSession != null && MakeupEngine.hasFaceDetected() && MakeupEngine.faceSession.getImage() != null) {
			((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_3d_lighting);

			findViewById(R.id.aciv_confirm).setOnClickListener(this);
			findViewById(R.id.aciv_cancel).setOnClickListener(this);

			//original image
			ImageView originalImageView = findViewById(R.id.iv_original);
			//mirror
			mirrorView = findViewById(R.id.mirror_view);

			//front image
			glImageView = findViewById(R.id.edit_touchView);
			//set-up after view layout done
			glImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (glImageView.getWidth() <= 0 || glImageView.getHeight() <= 0 || isFinishing() || RelightHelper.resultImage == null) {
						// Returning true keeps the listener, so setup retries on the next pre-draw
						// until the view has a size and the base image exists.
						return true;
					}
					//layout done
					Rect mDestRect = new Rect(0, 0, glImageView.getWidth(), glImageView.getHeight());
					glImageView.setTargetRegion(mDestRect, false);
					// Removed before setup so it runs only once.
					glImageView.getViewTreeObserver().removeOnPreDrawListener(this);

					ImageViewHelper.setImage(glImageView, RelightHelper.resultImage);
					originalImageView.setImageBitmap(MakeupEngine.previewBitmap);
					resizeOverlayLayout(glImageView, originalImageView);

					//set gl image
					mirrorView.setGlImage(glImageView);
					int[] keyPoints = MakeupEngine.makeupSession.getCurrentFaceSession().getAllIntKeyPoints();
					//set image info
					mirrorView.setup(MakeupEngine.currentFaceRect, keyPoints, lightingParams.getScale(), lightingParams.getRotation());
					mirrorView.setMirrorListener(ThreeDLightingActivity.this);

					mirrorReady = true;

					// A new session starts at FrameIndex 50, PhotoCount 10 and PageCount 0; an
					// applied one keeps its stored values.
					if (!editSession.isApplied()) {
						lightingParams.setFrameIndex(50);
						lightingParams.setPhotoCount(10);
						lightingParams.setPageCount(0);
					}

					// The mirror stays locked until the first preview is handled.
					previewReady = true;
					//lock mirror view
					mirrorView.setLocked(true);
					//Generate preview during render
					startRenderThread();
					mirrorView.startAnimation();
					// Skips this frame; the view redraws with the image just set.
					return false;
				}
			});
			glImageView.addShowMatrixChangedListener(() -> onMatrixChanged(originalImageView));
			// Seek bars are bound before the buttons because resetButtons uses them.
			bindSeekBars();
			bindTemplateButtons();
			attachTouchToggle(R.id.aciv_compare, originalImageView, findViewById(R.id.v_mask));
		}
	}

	private void onMatrixChanged(ImageView originalImageView) {
		updateOverlayTransform(glImageView, originalImageView);
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		switch (id){
			case R.id.aciv_cancel:
				finish();
				break;
			case R.id.aciv_confirm:
				confirmEdit();
				break;
			case R.id.tb_3d_lighting:
				selectLightingMode();
				break;
			case R.id.tb_brightness:
				showIntensityControl(brightnessButton, lightingParams.getFrameIndex());
				break;
			case R.id.tb_softness:
				showIntensityControl(softnessButton, lightingParams.getPhotoCount());
				break;
			case R.id.tb_temperature:
				showIntensityControl(temperatureButton, lightingParams.getPageCount());
				break;
			default:
				break;
		}
	}

	private void confirmEdit() {
		// With no change the screen simply closes; otherwise the subscription is checked and
		// requests during loading or before the first preview are ignored.
		if (hasParamChanges()) {
			if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
				onLicenseInvalid();
				return;
			}
			if (loadingDialog.isShowing() || previewReady) {
				return;
			}
			loadingDialog.show();
			renderStarted = true;
			new Thread(this::renderInBackground).start();
		} else {
			finish();
		}
	}

	private void selectLightingMode() {
		// Lighting mode lets the user drag the mirror; choosing it again does nothing.
		if (lightingButton.isChecked()) {
			return;
		}
		if (SubscriptionManager.INSTANCE.isSubscribing(context)) {
			resetButtons();
			lightingButton.setChecked(true);
			//unlock mirror
			mirrorView.setLocked(false);
			mirrorView.startAnimation();
		} else {
			onLicenseInvalid();
		}
	}

	/**
	 * Locks the mirror and shows one seek bar preset to the stored value of that control; tapping
	 * the checked button again does nothing.
	 */
	private void showIntensityControl(TemplateButton button, int progress) {
		if (button.isChecked()) {
			return;
		}
		if (SubscriptionManager.INSTANCE.isSubscribing(context)) {
			resetButtons();
			button.setChecked(true);
			//lock mirror view
			mirrorView.setLocked(true);
			if (button != temperatureButton) {
				intensityExSeekBar.setVisibility(View.VISIBLE);
				intensityExSeekBar.setProgress(progress);
			} else {
				intensitySeekBar.setVisibility(View.VISIBLE);
				intensitySeekBar.setProgress(progress);
			}
		} else {
			onLicenseInvalid();
		}
	}

	private boolean hasParamChanges() {
		// A session not yet applied always counts as changed. For an applied one, any difference
		// in the five values, for example only rotation, returns true; scale and rotation are
		// compared exactly.
		if (editSession.isApplied()) {
			CropState oriParams = ImageHistory.getInstance().current().getParams();
			return oriParams.getFrameIndex() != lightingParams.getFrameIndex()
					|| oriParams.getPhotoCount() != lightingParams.getPhotoCount()
					|| oriParams.getPageCount() != lightingParams.getPageCount()
					|| oriParams.getScale() != lightingParams.getScale()
					|| oriParams.getRotation() != lightingParams.getRotation();
		} else {
			return true;
		}
	}

	private synchronized void renderPreview() {
		// Always renders from the shared base image, not the last preview, so settings never stack
		// on an earlier result.
		RawImage result = RelightHelper.applyLighting(RelightHelper.resultImage, editSession);
		if (isFinishing() || isDestroyed()) {
			if (result != null && !result.isDestroyNativeData() && result != RelightHelper.resultImage) {
				result.destroyData();
			}
			return;
		}
		Message msg = resultHandler.obtainMessage();
		msg.obj = result;
		msg.what = 261;
		resultHandler.sendMessage(msg);
	}

	private void renderInBackground() {
		// Final render starts from the displayed preview; the callback comes back on the
		// pipeline's thread, so postRenderDone moves it to the main thread.
		EffectPipeline.getInstance().runStep(EffectPipeline.Step.doBackground,
				resultImage, editSession, this::postRenderDone);
	}

	private void postRenderDone(EffectPipeline.Result result) {
		runOnUiThread(() -> onRenderDone(result));
	}

	private void onRenderDone(EffectPipeline.Result result) {
		loadingDialog.dismiss();
		// On success the session is marked applied and pushed to history; on failure it is
		// released. Either way the screen closes.
		if (result.done) {
			editSession.setApplied(true);
			ImageHistory.getInstance().push(editSession);
			releaseImage(result.image);
			EffectPipeline.getInstance().release();
			setResult(RESULT_OK);
		} else {
			editSession.release();
		}
		finish();
	}

	private void resetButtons() {
		lightingButton.setChecked(false);
		brightnessButton.setChecked(false);
		temperatureButton.setChecked(false);
		softnessButton.setChecked(false);

		intensityExSeekBar.setVisibility(View.GONE);
		intensitySeekBar.setVisibility(View.GONE);
	}

	private void release() {
		// Called from finish. Once the final render has started, editSession belongs to
		// onRenderDone.
		if (!renderStarted && editSession != null) {
			editSession.release();
		}
		//mirror
		if (mirrorView != null) {
			mirrorView.release();
		}

		if (isImageUnused(resultImage)) {
			if (resultImage != RelightHelper.resultImage) {
				// After confirm, the displayed image is kept when it is the face session's output
				// image.
				if (!renderStarted || resultImage != MakeupEngine.faceSession.getOutputImage()) {
					resultImage.destroyData();
				}
			}
		}
	}

	@Override
	public void finish() {
		release();
		super.finish();
	}

	@Override
	protected void updateOverlayTransform(GLImageView glImageView, ImageView overlayImageView) {
		super.updateOverlayTransform(glImageView, overlayImageView);
		// Skipped until the mirror has been set up and the GL view holds an image.
		if (mirrorReady && glImageView.RawImageObj() != null) {
			mirrorView.reapply();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_d_lighting);
		// Runs before initViews, which reads editSession and lightingParams.
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		subscribeLaunched = false;
	}

}
