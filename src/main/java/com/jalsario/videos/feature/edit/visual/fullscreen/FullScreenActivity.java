/*
 * Plays the session project's layers in a full-screen player whose only control closes the screen.
 * readIntentExtras sets clipList to those layers before the parent version runs, and setupViews
 * wires the exit button only when there is at least one clip.
 */
package com.jalsario.videos.feature.edit.visual.fullscreen;

import android.os.Bundle;
import android.view.View;

import app.video.clip.PlayerActivity;

import session.EditSessionHolder;

import resources.LayoutIds;
import resources.ViewIds;

@Deprecated
public class FullScreenActivity extends PlayerActivity {

    @Override
    public void onClick(View view) { super.onClick(view);
        int id = view.getId();
        if (id == ViewIds.exitFullScreen) { finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFullScreen);

        readIntentExtras(); setupViews();
    }

    /**
     * clipList must be set before super.readIntentExtras, so the parent runs with it already
     * assigned.
     */
    @Override
    protected void readIntentExtras() { clipList = EditSessionHolder.getInstance().getProject().getLayers(); super.readIntentExtras();
    }

    @Override
    protected void setupViews() { super.setupViews();
        if (clipList.isEmpty()) {
            return;
        }

        findViewById(ViewIds.exitFullScreen).setOnClickListener(this);
    }
}
