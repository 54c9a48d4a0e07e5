/*
 * Shows the home screen's promotional popup: up to four media details as thumbnails over a large
 * cover image or a looping, muted video player, with text and a logo. shouldShowPopup must run
 * first, because it fetches the popup data that show and every later step read. show sets up the
 * cover, builds the player from the video details, places a bouncing tap hint over the second
 * thumbnail and binds text and thumbnails. Thumbnail taps either seek the player or load an image
 * into the cover. Close and the action button hide the layout and release player and timers; the
 * button also opens the popup's link.
 */
package ui.popup;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelneTix.tools.DensityUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.openapi.response.PopupResponse;

import options.DisplayImageOptions;

import app.banner.PopupModel;
import app.image.AppPrefs;
import com.jalsario.soreal.widgets.RoundedOutlineProvider;
import app.router.LinkCallback;
import app.router.LinkHandler;
import image.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PopupController implements View.OnClickListener {
    /**
     * Transparent placeholder while loading and on failure, with memory and disk caching, shared
     * by every image load in this class.
     */
    final DisplayImageOptions imageOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showImageOnLoading(R.color.transparent)
            .showImageOnFail(R.color.transparent)
            .cacheInMemory().cacheOnDisk().build();
    private final HomeActivity activity;
    private final ViewGroup popupLayout;
    private ImageView coverView;
    private ExoPlayer player;
    private PopupResponse.PopupBean popupBean;

    /**
     * initTapAnimation creates timer and timerTask together, and cancelTimers clears them
     * together.
     */
    private View tapMeView;
    private TimerTask timerTask;

    private Timer timer;
    private Animation tapAnimation;

    public PopupController(HomeActivity activity) {
        this.activity = activity;
        this.popupLayout = findView(R.id.llyt_popup_videos);
    }

    /**
     * The thumbnail index comes from the view tag set in bindPopupContent. A fileType 1 detail is
     * played by the player, so the cover is hidden and the player jumps to that item's playlist
     * position. Any other type is loaded as an image into the cover, shown on top of the player.
     */
    private void onThumbClicked(List<PopupResponse.PopupBean.DetailsBean> details, List<View> selectedViews, View view) {
        int pos = (int) view.getTag();
        if (details.get(pos).getFileType() == 1) {
            coverView.setVisibility(View.GONE);
            int index = getPlayerIndex(details, pos);
            player.seekTo(index, 0);
        } else {
            ImageLoader.getInstance().loadFile(activity, PopupModel.getDetailFilePath(popupBean, pos), coverView, imageOptions);
            coverView.setVisibility(View.VISIBLE);
        }
        selectItem(selectedViews, pos);
        // hide tap me
        if (pos != 0 && tapMeView.isShown()) {
            // Tapping any thumbnail but the first hides the hint and stops its repeating timer.
            tapMeView.clearAnimation();
            tapMeView.setVisibility(View.GONE);

            cancelTimers();
        }
    }

    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Exactly one selection marker ends up visible; pos must be a valid index into selectedViews.
     */
    private void selectItem(List<View> selectedViews, int pos) {
        for (int i = 0; i < selectedViews.size(); i++) {
            selectedViews.get(i).setVisibility(View.GONE);
        }
        selectedViews.get(pos).setVisibility(View.VISIBLE);
    }

    private <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Converts a detail index into a playlist index by subtracting the fileType 2 entries before
     * it, since only fileType 1 entries go into the playlist. E.g. types [2, 1, 2, 1] with pos 3:
     * two type-2 entries come first, so the result is 1, the second video.
     */
    private int getPlayerIndex(List<PopupResponse.PopupBean.DetailsBean> details, int pos) {
        int index = 0;
        for (int i = 0; i < details.size(); i++) {
            if (i < pos) {
                if (details.get(i).getFileType() == 2) index++;
            } else break;
        }
        return pos - index;
    }

    /**
     * Only from the second app open onward. Fetches the next popup into popupBean, which show
     * relies on, and requires at least one detail.
     */
    public boolean shouldShowPopup() {
        int count = AppPrefs.getAppOpenCount();
        if (count > 1) {
            popupBean = PopupModel.getNextPopup();
            return popupBean != null && !popupBean.getDetails().isEmpty();
        }
        return false;
    }

    public boolean isPopupVisible() {
        return this.popupLayout != null && popupLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Null-safe because player is built only when there is at least one video, and it is nulled on
     * release.
     */
    public void pausePlayer() {
        if (player != null) player.pause();
    }

    /**
     * Besides the player, this also stops the hint timer and asks PopupModel to remove expired
     * files, so it serves as the popup's teardown.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        cancelTimers();
        PopupModel.removeExpiredFiles();
    }

    public void resumePlayer() {
        if (player != null) player.play();
    }

    /**
     * Order matters: coverView must be found before initPlayer and showTapHint use it, and
     * initPlayer reads details.get(0). The layout is its own click listener, so backdrop taps are
     * consumed without closing it.
     */
    public void show() {
        popupLayout.setVisibility(View.VISIBLE);
        popupLayout.setOnClickListener(this);

        coverView = findView(R.id.cover_view);
        coverView.setOutlineProvider(new RoundedOutlineProvider(DensityUtils.dpToPxSystem(20.0F)));
        coverView.setClipToOutline(true);

        initPlayer();

        showTapHint();

        bindPopupContent();

        PopupModel.increaseShowCount(popupBean);
    }

    /**
     * Both callbacks ignore links that cannot be routed or handled; the 2 is passed straight to
     * LinkHandler.
     */
    private void openPopupLink() {
        new LinkHandler(popupBean.getLink(), new LinkCallback() {
            @Override
            public void onNoRoute(String link) {
            }

            @Override
            public void onUnhandled(String link) {
            }
        }, 2).open(activity);
    }

    /**
     * Moves the hint 20 pixels up and back at 400 ms per pass; 3 repeats in reverse mode give up,
     * down, up, down over 1.6 s.
     */
    private void initTapAnimation() {
        tapAnimation = new TranslateAnimation(0, 0, 0, -20);
        tapAnimation.setDuration(400);
        tapAnimation.setRepeatCount(3);
        tapAnimation.setRepeatMode(Animation.REVERSE);

        timer = new Timer();
        timerTask = new TimerTask() {
            private void startTapAnimation() {
                tapMeView.clearAnimation();
                tapMeView.startAnimation(tapAnimation);
            }

            // The timer fires on its own thread, so the animation start is posted to the UI
            // thread, and only while the hint is on screen and the activity is not finishing.
            @Override
            public void run() {
                if (tapMeView != null && tapMeView.isShown() && !activity.isFinishing()) {
                    activity.runOnUiThread(this::startTapAnimation);
                }
            }
        };
    }

    /**
     * The layout offers four slots for thumbnails, markers and images, and each detail takes the
     * slot at its own index.
     */
    private void bindPopupContent() {
        List<PopupResponse.PopupBean.DetailsBean> details = popupBean.getDetails();
        List<View> selectedViews = new ArrayList<>();
        List<View> imageLayouts = new ArrayList<>();
        List<ImageView> imageViews = new ArrayList<>();
        int[] selectedIds = {R.id.iv_selected_1, R.id.iv_selected_2,
                R.id.iv_selected_3, R.id.iv_selected_4};
        int[] layoutIds = {R.id.flyt_image_1, R.id.flyt_image_2,
                R.id.flyt_image_3, R.id.flyt_image_4};
        int[] imageIds = {R.id.riv_image_1, R.id.riv_image_2,
                R.id.riv_image_3, R.id.riv_image_4};
        for (int i = 0; i < details.size(); i++) {
            selectedViews.add(findView(selectedIds[i]));
            imageLayouts.add(findView(layoutIds[i]));
            imageViews.add(findView(imageIds[i]));
        }

        // Thumbnails appear only for two or more details. Each slot is tagged with its index for
        // onThumbClicked, and shows a local thumb file when one exists, otherwise the detail's
        // thumb URL.
        if (imageLayouts.size() > 1) {
            for (int i = 0; i < imageLayouts.size(); i++) {
                View itemLayout = imageLayouts.get(i);
                itemLayout.setVisibility(View.VISIBLE);
                itemLayout.setTag(i);
                itemLayout.setOnClickListener(view -> onThumbClicked(details, selectedViews, view));
            }

            for (int i = 0; i < imageViews.size(); i++) {
                String path = PopupModel.getThumbFilePath(popupBean, i);
                if (new File(path).exists()) {
                    ImageLoader.getInstance().loadFile(activity, path, imageViews.get(i), imageOptions);
                } else {
                    ImageLoader.getInstance().loadUrl(activity, details.get(i).getThumb(), imageViews.get(i), imageOptions);
                }
            }

            // select first item
            selectItem(selectedViews, 0);
        } else {
            // only one item, hide it
            imageLayouts.get(0).setVisibility(View.GONE);
        }

        // title
        TextView titleTextView = findView(R.id.tv_popup_title);
        // Title, description and button text are overwritten only when the popup supplies
        // non-empty text, trimmed; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(popupBean.getTitle())) {
            titleTextView.setText(popupBean.getTitle().trim());
        }

        // desc
        TextView descTextView = findView(R.id.tv_popup_desc);
        if (!TextUtils.isEmpty(popupBean.getDesc())) {
            descTextView.setText(popupBean.getDesc().trim());
        }

        // button
        TextView buttonTextView = findView(R.id.tv_popup_button);
        if (!TextUtils.isEmpty(popupBean.getButtonText())) {
            buttonTextView.setText(popupBean.getButtonText().trim());
        }
        // The button and the close icon both route to onClick.
        buttonTextView.setOnClickListener(this);
        findView(R.id.imgbtn_dialog_close).setOnClickListener(this);

        // logo
        if (!TextUtils.isEmpty(popupBean.getIcon())) {
            // Loads the logo from the cached icon file when present, else from the icon URL; with
            // no icon the logo view is left untouched.
            ImageView logoView = findView(R.id.logo_view);
            String path = PopupModel.getIconPath(popupBean);
            if (new File(path).exists()) {
                ImageLoader.getInstance().loadFile(activity, path, logoView, imageOptions);
            } else {
                ImageLoader.getInstance().loadUrl(activity, popupBean.getIcon(), logoView, imageOptions);
            }
        }
    }

    /**
     * Only for popups with more than one detail. Positions are read in a pre-draw listener that
     * waits until the cover has a width, then removes itself so it runs once; returning false
     * skips that frame.
     */
    private void showTapHint() {
        ImageView image2 = findView(R.id.riv_image_2);
        tapMeView = findView(R.id.flyt_tap_me);
        if (popupBean.getDetails().size() > 1) {
            initTapAnimation();
            coverView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (coverView.getWidth() > 0) {
                        coverView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int[] location = new int[2];
                        image2.getLocationOnScreen(location);
                        int[] coverLoc = new int[2];
                        coverView.getLocationOnScreen(coverLoc);
                        int tapWidth = tapMeView.getMeasuredWidth();
                        int tapHeight = DensityUtils.dpToPx(activity, 28.0F);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tapMeView.getLayoutParams();
                        // Margins are relative to the cover. The top places the 28 dp hint
                        // directly above the second thumbnail, and the left centres it over a 62
                        // dp span starting at that thumbnail. E.g. thumbnail at (300, 900), cover
                        // at (40, 200), hint 100 px wide, density 3: top = 900 - 84 - 200 = 616,
                        // left = 260 + (186 - 100) / 2 = 303.
                        params.topMargin = location[1] - tapHeight - coverLoc[1];
                        params.leftMargin = location[0] - coverLoc[0] + (DensityUtils.dpToPx(activity, 62.0F) - tapWidth) / 2;
                        tapMeView.setLayoutParams(params);
                        tapMeView.setVisibility(View.VISIBLE);
                        // First bounce after 100 ms, then every 3 s until cancelTimers runs.
                        timer.schedule(timerTask, 100, 3000);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The first detail's file goes into the cover and is shown whatever its type, so it hides the
     * player until playback starts. Only fileType 1 details become media items; with none, no
     * player is built and player stays null.
     */
    private void initPlayer() {
        List<PopupResponse.PopupBean.DetailsBean> details = popupBean.getDetails();
        boolean coverVideo = details.get(0).getFileType() == 1;
        ImageLoader.getInstance().loadFile(activity, PopupModel.getDetailFilePath(popupBean, 0), coverView, imageOptions);
        coverView.setVisibility(View.VISIBLE);

        StyledPlayerView playerView = findView(R.id.player_view);
        playerView.setOutlineProvider(new RoundedOutlineProvider(DensityUtils.dpToPxSystem(20.0F)));
        playerView.setClipToOutline(true);

        List<MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).getFileType() == 1) {
                MediaItem mediaItem = MediaItem.fromUri(PopupModel.getDetailFilePath(popupBean, i));
                mediaItems.add(mediaItem);
            }
        }
        if (!mediaItems.isEmpty()) {
            player = new ExoPlayer.Builder(activity).build();
            player.setPlayWhenReady(true);
            player.setMediaItems(mediaItems);
            // Repeat mode 1 loops the current item, and volume 0 keeps playback silent.
            player.setRepeatMode(1);
            player.setVolume(0);
            playerView.setPlayer(player);
            player.prepare();

            // One-shot: once playback starts and the first detail is a video, the cover is hidden
            // and the listener removes itself. If the first detail is an image, the cover stays
            // up.
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean playWhenReady) {
                    if (playWhenReady && coverView.isShown() && coverVideo) {
                        coverView.setVisibility(View.GONE);
                        player.removeListener(this);
                    }
                }
            });
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Close and the action button both hide the popup and release player and timers; the
        // button then opens the link. Other clicks, such as on the backdrop, do nothing.
        switch (v.getId()) {
            case R.id.imgbtn_dialog_close:
                popupLayout.setVisibility(View.GONE);
                releasePlayer();
                break;
            case R.id.tv_popup_button:
                popupLayout.setVisibility(View.GONE);
                releasePlayer();
                openPopupLink();
                break;
            default:
                break;
        }
    }
}
