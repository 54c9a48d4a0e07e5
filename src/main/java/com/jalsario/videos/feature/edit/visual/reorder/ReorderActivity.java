/*
 * Screen that only runs the base activity's creation and adds nothing else.
 */
package com.jalsario.videos.feature.edit.visual.reorder;

import android.os.Bundle;

import app.base.BaseActivity;

public class ReorderActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
