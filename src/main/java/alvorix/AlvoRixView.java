/*
 * Builds a relative layout holding a resizable video player and an optional hint line, and starts
 * playback as soon as it is created. It implements Stoppable so the dialog hosting it can halt the
 * player when it closes.
 */
package alvorix;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.dialog.ResizeVideoView;

public class AlvoRixView extends RelativeLayout implements AlvoRixDialog.Stoppable{

    ResizeVideoView videoPlayer;
    TextView hintText;
    public static AlvoRixView create(Context context, String hintText, String playUri) {
        AlvoRixView alvoRixView = new AlvoRixView(context);
        alvoRixView.setup(hintText, playUri);

        return alvoRixView;
    }

    private AlvoRixView(Context context) {
        super(context);

    }

    /**
     * Inflating with this as the root attaches the layout's children directly, so the following
     * lookups find them. A null hint hides the text line entirely.
     */
    private void setup(String hint,String play) {
        final View view = inflate(getContext(), R.layout.layout_video_help,this);
        videoPlayer=view.findViewById(R.id.rrv_video);
        hintText=view.findViewById(R.id.tv_play_hint);
        if(hint==null){
            hintText.setVisibility(GONE);
        } else{
            hintText.setText(hint);
        }
        playVideo(play);
    }

    private void playVideo(String play) {
        videoPlayer.setAspectRatio(3, 4);
        videoPlayer.setVideoPath(play);
        videoPlayer.start();

    }

    @Override
    public void stop() {
        videoPlayer.stopPlayback();
    }
}
