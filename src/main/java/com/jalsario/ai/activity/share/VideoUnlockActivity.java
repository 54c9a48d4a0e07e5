/*
 * Plays a bundled video from the app's resources and, when it reaches its end, returns RESULT_OK
 * and closes. Once the player is prepared, a 15-second countdown updates a skip label every second
 * and shows the close button when 10 seconds or less remain. Closing early finishes without
 * setting a result, so the caller gets the default canceled result. Playback pauses in onPause,
 * starts again in onRestart, and is stopped together with the countdown in onStop.
 */
package com.jalsario.ai.activity.share;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;

import app.base.BaseActivity;

/**
 * Rewarded-video unlock screen.
 *
 * <p>Plays the unlock video and returns RESULT_OK to the caller once
 * the video completes.
 */
@Route(path = "/feature/photo/unlock")
public class VideoUnlockActivity extends BaseActivity {

    private TextView timeText;
    private ImageView closeButton;
    private VideoView videoView;

    /**
     * Only reaching the video's end reports success to the caller.
     */
    private void onVideoCompletion(MediaPlayer mp) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The countdown starts when the player is ready rather than in onCreate, so the label tracks
     * actual playback.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        countDownTimer.start();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_close:
                // Stops playback before finishing; no result is set on this path.
                videoView.stopPlayback();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_video_unlock);
        bindViews();
        playVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses while the screen is hidden; onRestart resumes playback when it comes back.
        videoView.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stopPlayback();
        countDownTimer.cancel();
    }

    protected void playVideo() {
        // Builds an android.resource URI from the package name and a raw resource ID.
        String videoPath = "android.resource://" + getPackageName() + "/2131755013";
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();
    }

    /**
     * Counts down from 15000 ms and ticks every 1000 ms. It is a field initialised at
     * construction, so it already exists when the prepared listener fires.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(15000L, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Adds one so the label never reads zero; for example, 14990 ms left shows 15 and 9990
            // ms shows 10.
            int secondsLeft = (int) (millisUntilFinished / 1000) + 1;
            // From the tick at or below 10000 ms on, the close button is visible and stays so.
            if (millisUntilFinished <= 10000L) {
                closeButton.setVisibility(View.VISIBLE);
            }

            String skipFormat = getString(R.string.skip_time_format);
            String text = String.format(skipFormat, secondsLeft);
            timeText.setText(text);
        }

        // Nothing happens at the end of the countdown; the label keeps its last value.
        @Override
        public void onFinish() {
        }
    };

    protected void bindViews() {
        timeText = findViewById(R.id.tv_time);
        closeButton = findViewById(R.id.iv_close);
        // Hidden at first so the video cannot be skipped before the countdown allows it.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
        videoView = findViewById(R.id.videoView);
        // Both listeners are set before playVideo, so completion and preparation events from the
        // first play are caught.
        videoView.setOnCompletionListener(this::onVideoCompletion);
        videoView.setOnPreparedListener(this::onVideoPrepared);
    }
}
