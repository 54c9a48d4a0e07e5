package yj;

import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;

import app.video.clip.ClipEditController;

/**
 * The editor's music panel. The app bundles no music and picks none, so it plays the clip's own
 * sound on the editor's player with the clip bar; confirm and cancel come from ClipEditController.
 */
public class MusicPanel extends ClipEditController {
    private boolean showing;

    public MusicPanel(VideosEditActivity activity, ExoPlayer player) {
        super(activity, player);
    }

    public void setClipIndex(int index) {
        init(index);
    }

    public void show() {
        showing = true;
        activity.setEditMode(false);
        showControls();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void release() {
        showing = false;
        super.release();
    }
}
