/*
 * Shows the closing onboarding screen. On create it marks onboarding as shown in AppPrefs, then
 * lists six feature highlights in a three-column grid that does not scroll. pointItems holds pairs
 * of string and drawable resource ids, which OnBoardingEndAdapter binds through PointViewHolder.
 * Continue opens the subscribe screen with extra_from_where set to 36 and finishes this activity.
 */
package com.jalsario.ai.activity.splash.visual;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;

import app.base.BaseActivity;
import app.image.AppPrefs;
import app.router.Navigator;
import app.ui3.StatusBarUtils;

import java.util.ArrayList;

@Route(path = "/feature/photo/onboardingend")
public class OnBoardingEndActivity extends BaseActivity {

    /**
     * Each entry is a two-element array: index 0 is a string resource and index 1 is a drawable.
     * PointViewHolder.bind reads them in that order.
     */
    private ArrayList<int[]> pointItems;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.INSTANCE.makeStatusBarTransparentIfCutout(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        baseFeatureEnabled = false;
        setContentView(R.layout.activity_on_boarding_end);

        // Set during creation, so it is recorded even if the user never taps continue.
        AppPrefs.setOnBoardingShown(true);
        // Must run before initViews, because the adapter reads pointItems.
        initPointItems();
        initViews();
    }

    protected void initPointItems() {
        pointItems = new ArrayList<>();

        pointItems.add(new int[]{R.string.fashion_ai_menu, R.drawable.point_intro_1});
        pointItems.add(new int[]{R.string.avatar_ai_menu, R.drawable.point_intro_2});
        pointItems.add(new int[]{R.string.edit_feature_ai_style, R.drawable.point_intro_3});
        pointItems.add(new int[]{R.string.colorize, R.drawable.point_intro_4});
        pointItems.add(new int[]{R.string.upscalePhoto, R.drawable.point_intro_5});
        pointItems.add(new int[]{R.string.save_hd_no_ad, R.drawable.point_intro_6});
    }

    protected void initViews() {
        findViewById(R.id.tv_continue).setOnClickListener(this::onContinueClicked);
        RecyclerView rvOptions = findViewById(R.id.rv_options);
        OnBoardingEndAdapter optionAdapter = new OnBoardingEndAdapter(context);

        // Vertical scrolling is turned off, so all six items must fit on screen as two rows of
        // three.
        GridLayoutManager manager = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        rvOptions.setLayoutManager(manager);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rvOptions.getLayoutParams();
        int optionWidth = DensityUtils.dp2px(context, 107.0F);
        // Centers three 107dp columns plus 10dp. For example, on a 1080px screen at density 3:
        // (1080 - 963 - 30) / 2 = 43px on each side, after integer division.
        layoutParams.leftMargin = layoutParams.rightMargin = (ScreenUtils.getScreenWidth() - optionWidth * 3 - DensityUtils.dp2px(context, 10.0F)) / 2;
        rvOptions.setLayoutParams(layoutParams);
        rvOptions.setFocusable(false);
        rvOptions.setAdapter(optionAdapter);
    }

    private void onContinueClicked(View v) {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 36)
                .build()
                .navigateFrom(this);

        // Navigates to the subscribe screen first, then finishes this activity.
        finish();
    }


    static final class PointViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView coverView;

        public PointViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_item_text);
            coverView = itemView.findViewById(R.id.iv_item_cover);
        }

        public void bind(int[] pointInfo) {
            textView.setText(pointInfo[0]);
            coverView.setImageResource(pointInfo[1]);
        }
    }

    private class OnBoardingEndAdapter extends RecyclerView.Adapter<PointViewHolder> {

        /**
         * The adapter uses its own context for inflating item views.
         */
        private final Context context;

        public OnBoardingEndAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(PointViewHolder holder, int position) {
            holder.bind(pointItems.get(position));
        }

        @Override
        public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false leaves attaching the item view to the RecyclerView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_on_boarding_end, parent, false);
            return new PointViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while pointItems has not been built yet.
            return pointItems != null ? pointItems.size() : 0;
        }
    }


}
