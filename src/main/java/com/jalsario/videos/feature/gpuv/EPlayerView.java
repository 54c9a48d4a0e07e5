/*
 * Shows clip video through OpenGL by pairing a GLSurfaceView with a PlayerRenderer that draws the
 * player's frames. The view keeps the ExoPlayer and the clip info list. The clip methods look up a
 * clip's width and height by index and pass them to the renderer, which applies them on the GL
 * thread. Pausing detaches the player from its surface and frees the renderer's GL objects.
 */
package com.jalsario.videos.feature.gpuv;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlayer;
import eglconfig.EglConfigChooser;
import eglcontext.EglContextFactory;
import filters.NoOpFilter;
import app.project.SessionState;

import java.util.List;

/**
 * OpenGl view.
 *
 * View that uses OpenGl to render its output.
 */
public class EPlayerView extends GLSurfaceView {

    private final PlayerRenderer renderer;
    private ExoPlayer player;
    private List<SessionState> clipInfoList;

    public EPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView needs the context factory and config chooser set before setRenderer, so
        // these two calls must stay above it.
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(new EglConfigChooser());
        renderer = new PlayerRenderer(this);
        setRenderer(renderer);
    }

    public void releaseGl() {
        renderer.releaseFilters();
    }

    /**
     * Uses the given angle instead of the clip's stored rotation. An unset list or an index at or
     * past its size is ignored.
     */
    public void updateClipTransform(int curClip, int angle) {
        if (clipInfoList != null && curClip < clipInfoList.size()) {
            int origX = clipInfoList.get(curClip).getWidth();
            int origY = clipInfoList.get(curClip).getHeight();
            renderer.setVideoSize(origX, origY, angle);
        }
    }

    /**
     * Same as updateClipTransform, but the angle comes from the clip's rotation value.
     */
    public void updateClipRotation(int curClip) {
        if (clipInfoList !=null && curClip < clipInfoList.size()){
            int rotation = clipInfoList.get(curClip).getRotation();
            int origX = clipInfoList.get(curClip).getWidth();
            int origY = clipInfoList.get(curClip).getHeight();
            renderer.setVideoSize(origX, origY, rotation);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Detaches the player before the SurfaceTexture behind its surface is released below.
            player.setVideoSurface(null);
        }
        renderer.releaseFilters();
    }

    public void setClipInfoList(List<SessionState> clipInfoList) {
        this.clipInfoList = clipInfoList;
    }

    public void setGlFilter(NoOpFilter filter) {
        renderer.setGlFilter(filter);
    }

    public void setSimpleExoPlayer(ExoPlayer simpleExoPlayer) {
        // Any earlier player is released before being replaced. The renderer reads the new one
        // when it attaches its surface on the main thread.
        if (player != null)
            player.release();
        player = simpleExoPlayer;
        renderer.setPlayer(player);
    }

}
