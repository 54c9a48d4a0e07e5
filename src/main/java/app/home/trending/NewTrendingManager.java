/*
 * Builds and drives the horizontal strip of trending banner cards on the home screen. The
 * constructor only loads the banner list, from bundled assets when the banner store reports
 * missing banners and from the local cache otherwise; `initViews` must then run to find the
 * container and inflate one card per banner. `banners`, `coverViews` and `videoViews` are kept
 * index-aligned, and each card's video is wired so that finishing it starts the next card,
 * wrapping from the last to the first. `pauseActiveVideo`, `onResume` and `playCurrentVideo` share
 * `playingIndex` to resume where playback stopped, and `release` clears all three lists.
 */
package app.home.trending;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.HashUtil;
import com.SelneTix.tools.Logger;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.photo.widgets.videoview.TextureVideoView;
import com.jalsario.openapi.response.BannerResponse;

import app.image.ImageUtils;
import app.loading.DebouncedClickListener;
import app.router.LinkHandler;
import app.analytics.AnalyticsTracker;
import image.loader.ImageLoader;
import options.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NewTrendingManager {
    /**
     * Index i in this list, in `coverViews` and in `videoViews` refers to the same card;
     * `buildBannerViews` clears and refills the two view lists together to keep that true.
     */
    private final List<BannerResponse.BannerBean> banners;
    private final List<ImageView> coverViews;
    private final List<TextureVideoView> videoViews;

    private LinearLayout trendingContainer;
    private final HomeActivity activity;
    /**
     * Index of the card to play on resume; it starts at 0 so the first card plays first and only
     * `pauseActiveVideo` changes it.
     */
    private int playingIndex = 0;
    private final app.banner.BannerModel bannerHelper;

    final DisplayImageOptions coverOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showImageOnLoading(R.drawable.ic_home_new_default)
            .showImageOnFail(R.drawable.ic_home_new_default)
            .resetViewBeforeLoading()
            .cacheInMemory()
            .cacheOnDisk()
            .considerExifParams()
            .build();

    /**
     * No views are built here, so `initViews` has to be called once the activity's layout contains
     * the trending ids.
     */
    public NewTrendingManager(HomeActivity activity) {
        this.activity = activity;
        coverViews = new ArrayList<>();
        banners = new ArrayList<>();
        videoViews = new ArrayList<>();

        bannerHelper = new app.banner.BannerModel(this);
        loadBanners();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException at
     * the caller's assignment, not here.
     */
    private <T extends View> T findView(int id) {
        return (T) activity.findViewById(id);
    }

    private String localizeText(Context context, String text) {
        return ImageUtils.localizeString(context, text, R.array.new_trending_en, R.array.new_trending);
    }

    private String getStringById(int id) {
        return activity.getString(id);
    }

    /**
     * Chains each video to its successor: with 3 banners the pairs are 0→1, 1→2 and finally 2→0,
     * and with 1 banner the single card is chained to itself. It relies on `videoViews` already
     * holding one view per banner.
     */
    private void prepareVideoViews() {
        if (banners.isEmpty()) return;

        for (int i = 0; i < banners.size() - 1; i++) {
            initVideoView(i, i + 1);
        }

        initVideoView(banners.size() - 1, 0);
    }

    private void initVideoView(final int currentIdx, final int nextIdx) {
        TextureVideoView videoView = videoViews.get(currentIdx);
        final TextureVideoView nextVideo = videoViews.get(nextIdx);
        final ImageView cover = coverViews.get(currentIdx);
        setupVideoView(videoView, cover, nextVideo);
    }

    /**
     * The video's tag carries its source path; an empty tag returns early with no source or
     * callback, so that card keeps showing only its cover.
     */
    private void setupVideoView(TextureVideoView videoView, ImageView cover, TextureVideoView next) {
        try {
            final String fileUrl = (String) videoView.getTag();

            if (TextUtils.isEmpty(fileUrl)) return;

            // Paths containing this download-directory segment are played from the file system;
            // anything else is treated as an asset path, and `openFd` throws if that asset is
            // absent, which the catch below logs.
            if (fileUrl.contains("/.com.jalsario.ai/.download/")) {
                videoView.setVideoPath(fileUrl);
            } else {
                videoView.setAssetsVideo(activity.getAssets().openFd(fileUrl));
            }

            videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
                @Override public void onPrepared(MediaPlayer mp) {}
                // Completion is the only thing that advances playback, restarting the next card
                // from its first frame.
                @Override public void onCompletion(MediaPlayer mp) {
                    next.seekTo(0);
                    next.play();
                }
                @Override public void onError(MediaPlayer mp, int what, int extra) {}
                @Override
                public void onInfo(MediaPlayer mp, int what, int extra) {
                    // The cover is hidden only once the first frame renders, so the card never
                    // shows an empty video surface; `showCovers` brings it back on resume.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        cover.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError("NewTrendingManager", "initVideoView ee=" + e.getMessage());
        }
    }

    /**
     * Called from `initViews` and `reloadBanners`; it needs `trendingContainer`, which only
     * `initViews` sets.
     */
    private void buildBannerViews() {
        if (trendingContainer.getChildCount() > 0) {
            trendingContainer.removeAllViews();
            coverViews.clear();
            videoViews.clear();
        }

        for (int i = 0; i < banners.size(); i++) {
            final BannerResponse.BannerBean item = banners.get(i);
            RelativeLayout itemLayer = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_home_new, null);

            // Each card is a fixed 124 by 180 dp.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(activity, 124.0F), DensityUtils.dpToPx(activity, 180.0F));

            // The first card gets 20 dp on the left and the last 20 dp on the right, with 6 dp on
            // each inner side, so neighbours sit 12 dp apart; a single card gets 20 dp on both
            // sides.
            layoutParam.leftMargin = DensityUtils.dpToPx(activity, i == 0 ? 20.0F : 6.0F);
            layoutParam.rightMargin = DensityUtils.dpToPx(activity, i == banners.size() - 1 ? 20.0F : 6.0F);

            ImageView iv_star = itemLayer.findViewById(R.id.iv_star);
            if (item.getLocalImpression() == 1) {
                iv_star.setVisibility(View.VISIBLE);
            } else {
                iv_star.setVisibility(View.GONE);
            }
            ImageView cover = itemLayer.findViewById(R.id.iv_new_1);
            TextureVideoView videoView = itemLayer.findViewById(R.id.vv_new_1);
            TextView title = itemLayer.findViewById(R.id.tv_title_new_1);
            TextView desc = itemLayer.findViewById(R.id.tv_desc_new_1);

            title.setText(localizeText(activity, item.getTitle()));
            desc.setText(localizeText(activity, item.getDesc()));
            // Reset to empty so a remote banner whose file is not ready yet ends up with no video
            // source.
            videoView.setTag("");

            // URLs starting with "http" are remote: the video is used only once the banner store
            // reports the file ready, and the cover is frame 0 of the downloaded file loaded
            // through Glide.
            if (item.getFileUrl().startsWith("http")) {
                if (!TextUtils.isEmpty(item.getFileUrl()) && app.banner.BannerModel.isBannerReady(item)) {
                    videoView.setTag(app.banner.BannerModel.getBannerFilePath(item));
                }
                Glide.with(cover)
                        .applyDefaultRequestOptions(RequestOptions.frameOf(0L))
                        .load(app.banner.BannerModel.getBannerFilePath(item))
                        .placeholder(R.drawable.ic_loading_black)
                        .error(R.drawable.ic_loading_black)
                        .into(cover);
            } else {
                final String fileUrl = item.getFileUrl();
                videoView.setTag(fileUrl);

                // The cover asset sits beside the video with "_cover.jpg" replacing the extension,
                // e.g. "v/a.mp4" becomes "v/a_cover.jpg"; the path must contain a dot or
                // `substring` throws.
                final String cover_path = fileUrl.substring(0, fileUrl.lastIndexOf(".")) + "_cover.jpg";
                ImageLoader.getInstance().loadAsset(activity, cover_path, cover, coverOptions);

            }

            coverViews.add(cover);
            videoViews.add(videoView);

            // Cards without a link get no click listener; a click logs the tracking name before
            // opening the link.
            if (!TextUtils.isEmpty(item.getLink())) {
                itemLayer.setOnClickListener(v -> {
                    AnalyticsTracker.getInstance().logEvent(getStringById(R.string.event_home_banner_click), getStringById(R.string.param_name), item.getTrackingName());
                    onBannerClick(item, v);
                });
            }

            trendingContainer.addView(itemLayer, layoutParam);
        }

        prepareVideoViews();

        // While the activity is paused playback is left to `onResume`.
        if (!activity.isPaused()) {
            playCurrentVideo();
        }
    }

    private void onBannerClick(BannerResponse.BannerBean item, View v) {
        // Link routing failures are reported to a callback that ignores them.
        new LinkHandler(item.getLink(), new SilentLoadCallback(this), 2).open(activity);
    }

    /**
     * Both sources pass through `filterValidBanners` before replacing the current list.
     */
    private void loadBanners() {
        if (app.banner.BannerModel.hasMissingBanners()) {
            List<BannerResponse.BannerBean> asset_banners = app.banner.BannerModel.loadAssetBanners(activity);
            if (!banners.isEmpty()) {
                banners.clear();
            }
            banners.addAll(bannerHelper.filterValidBanners(activity, asset_banners));
        } else {
            loadLocalBanners();
        }
    }

    private void showCovers() {
        for (int i = 0; i < coverViews.size(); i++) {
            final ImageView cover = coverViews.get(i);
            if (cover != null) {
                cover.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only starts a download when `HashUtil.isAvailable` passes and banners are missing; it does
     * not rebuild the cards, which `reloadBanners` does.
     */
    public void refreshBannerData() {
        if (HashUtil.isAvailable(activity)) {
            if (app.banner.BannerModel.hasMissingBanners()) {
                app.banner.BannerModel.downloadCachedBanners();
            }
        }
    }

    public void initViews() {
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.llyt_new_subscribe) {
                    AnalyticsTracker.getInstance().logEvent(getStringById(R.string.event_home_screen_click), getStringById(R.string.param_button_name), getStringById(R.string.value_button_unlock_premium));
                    activity.openSubscribe();
                }
            }
        };

        HorizontalScrollView hsv_new = findView(R.id.hsv_new_trending);
        // Keeps the horizontal strip from joining nested scrolling with its parent.
        hsv_new.setNestedScrollingEnabled(false);
        trendingContainer = findView(R.id.llyt_new_container);

        findView(R.id.llyt_new_subscribe).setOnClickListener(clickListener);

        buildBannerViews();
    }

    /**
     * Records the first playing card and stops there; if nothing is playing, `playingIndex` keeps
     * its previous value, so resume replays the last recorded card.
     */
    public void pauseActiveVideo() {
        for (int i = 0; i < videoViews.size(); i++) {
            TextureVideoView videoView = videoViews.get(i);
            if (videoView.isPlaying()) {
                playingIndex = i;
                videoView.pause();
                break;
            }
        }
    }

    /**
     * Stale banner files are deleted only when `HashUtil.isAvailable` passes; the lists are
     * cleared afterwards, while the inflated cards stay in the container.
     */
    public void release() {
        if (HashUtil.isAvailable(activity)) {
            if (banners != null && !banners.isEmpty()) {
                app.banner.BannerModel.deleteStaleFiles(banners);
            }
        }

        if (videoViews != null) {
            videoViews.clear();
        }
        if (coverViews != null) {
            coverViews.clear();
        }
        if (banners != null && !banners.isEmpty()) {
            banners.clear();
        }

        if (bannerHelper != null) {
            bannerHelper.release();
        }
    }

    public void loadLocalBanners() {
        if (!banners.isEmpty()) {
            banners.clear();
        }
        banners.addAll(bannerHelper.filterValidBanners(activity, app.banner.BannerModel.loadCachedBanners()));
    }

    /**
     * Covers are shown before playing so each card shows its image until its video renders again.
     */
    public void onResume() {
        showCovers();
        playCurrentVideo();
    }

    public void playCurrentVideo() {
        // After `release` the list is empty, so this check turns the call into a no-op.
        if (playingIndex >= 0 && playingIndex < videoViews.size()) {
            TextureVideoView videoView = videoViews.get(playingIndex);
            if (videoView != null) {
                videoView.play();
            }
        }
    }

    public void setSubscribeVisible(boolean isVisible) {
        findView(R.id.llyt_new_subscribe).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the cards from the cached banner list, replacing the current set.
     */
    public void reloadBanners() {
        loadLocalBanners();
        buildBannerViews();
    }
}
