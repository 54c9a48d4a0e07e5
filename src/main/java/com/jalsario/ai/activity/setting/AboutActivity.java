/*
 * Shows the app's version text and closes when the title's back view is tapped.
 */
package com.jalsario.ai.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;

@Route(path = "/feature/photo/about")
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_about);

        initViews();
    }

    @SuppressLint({"SetTextI18n"})
    protected void initViews() {
        TextView tvVersion = findViewById(R.id.tv_app_version);
        // The version number is a fixed string appended after the localized label.
        tvVersion.setText(getString(R.string.setting_version) + " 1.19.7");

        findViewById(R.id.titleLeftBack).setOnClickListener(this);
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        // The base class handles the click first; this adds closing on the back view.
        super.onClick(view);
        if (view.getId() == R.id.titleLeftBack) {
            finish();
        }
    }
}
