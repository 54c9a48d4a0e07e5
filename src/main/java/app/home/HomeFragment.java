/*
 * Drives the home screen: a pop-up feature menu opened from an add button, toolbar buttons for
 * notifications, subscription and settings, and a scroll area holding trending content and a tools
 * panel. onCreateView inflates the layout and builds the helpers from the host activity.
 * onViewCreated wires views and listeners, so the menu fields exist only after it runs. The host
 * then calls pauseViews, resumeViews, closeMenuIfOpen, releaseManagers and adjustContentHeight;
 * those without null checks assume both creation steps have run. isVip and paused carry state
 * between pause and resume.
 */
package app.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.AvatarEntranceKt;

import com.SelneTix.tools.DensityUtils;

import app.analytics.AnalyticsTracker;

import app.base.BaseFragment;
import app.loading.DebouncedClickListener;
import app.home.trending.NewTrendingManager;
import app.permission.SubscriptionManager;
import home.tools.HomeToolsPanel;

import config.ConfigManager;

public class HomeFragment extends BaseFragment {

	private NewTrendingManager trendingManager;
	/**
	 * Shared by every instance; zero means unset, and this class only reads it.
	 */
	public static int contentHeight;

	private HomeActivity activity;
	/**
	 * Subscription status at the last check; resumeViews compares against it to spot a change.
	 */
	private boolean isVip = false;
	private HomeToolsPanel toolsPanel;
	private View scrollLayout;
	/**
	 * Set by pauseViews and cleared by resumeViews, where it picks which trending call restores
	 * playback.
	 */
	private boolean paused = false;

	private ViewGroup menuLayout;
	private ImageView homeAddIcon;

	private ConfigManager configManager;

	/**
	 * menuLayout and homeAddIcon are assigned in setupClickListeners, so calling this earlier
	 * throws NullPointerException.
	 */
	private void hideMenu() {
		animateAddIcon(45, 0);
		menuLayout.setVisibility(View.GONE);
	}

	private void setupClickListeners() {
		// One listener serves every wired view and dispatches on view id.
		DebouncedClickListener onClick = new DebouncedClickListener(100) {
			@SuppressLint("NonConstantResourceId")
			@Override
			public void onDebouncedClick(View v) {
				switch (v.getId()) {
					// Taps on the bottom bar or the menu overlay only close an open menu and do
					// nothing otherwise.
					case R.id.llyt_bottom_bar:
					case R.id.rlyt_menu_layout: {
						if (menuLayout.isShown()) {
							hideMenu();
						}
						break;
					}
					// Toggles the menu, rotating the add icon to 45 degrees on open and back to 0
					// on close.
					case R.id.rlyt_home_add: {
						if (!menuLayout.isShown()) {
							animateAddIcon(0, 45);
							menuLayout.setVisibility(View.VISIBLE);
						} else hideMenu();

						break;
					}
					case R.id.tv_video_edit_menu: {
						// Each menu item logs the same event and parameter with a value naming the
						// item, opens its feature through the activity, then closes the menu.
						AnalyticsTracker.getInstance().logEvent(
								getString(R.string.event_home_screen_click),
								getString(R.string.param_button_name),
								getString(R.string.value_menu_ai_video_editor));
						activity.openPicker();
						hideMenu();
						break;
					}
					case R.id.tv_avatar_ai_menu: {
						AnalyticsTracker.getInstance().logEvent(
								getString(R.string.event_home_screen_click),
								getString(R.string.param_button_name),
								getString(R.string.value_menu_ai_avatar));
						AvatarEntranceKt.goByCategory(activity, AiFeature.Avatar.INSTANCE);
						hideMenu();
						break;
					}
					case R.id.tv_ai_style_menu: {
						AnalyticsTracker.getInstance().logEvent(
								getString(R.string.event_home_screen_click),
								getString(R.string.param_button_name),
								getString(R.string.value_menu_ai_anime));
						activity.openDefaultGallery();
						hideMenu();
						break;
					}
					case R.id.tv_fashion_ai_menu: {
						AnalyticsTracker.getInstance().logEvent(
								getString(R.string.event_home_screen_click),
								getString(R.string.param_button_name),
								getString(R.string.value_menu_ai_fashion));
						AvatarEntranceKt.goByCategory(activity, AiFeature.AiFashion.INSTANCE);
						hideMenu();
						break;
					}
					case R.id.tv_magic_ai_background_menu: {
						AnalyticsTracker.getInstance().logEvent(
								getString(R.string.event_home_screen_click),
								getString(R.string.param_button_name),
								getString(R.string.value_menu_magic_ai_background));
						AvatarEntranceKt.goByCategory(activity, AiFeature.InstantAiBackground.INSTANCE);
						hideMenu();
						break;
					}
					case R.id.tb_notification: {
						// While the menu is open, a toolbar tap only closes it; the event and
						// action happen only with the menu closed.
						if (menuLayout.isShown()) {
							hideMenu();
						} else {
							AnalyticsTracker.getInstance().logEvent(
									getString(R.string.event_home_screen_click),
									getString(R.string.param_button_name),
									getString(R.string.value_notification));
							activity.openNotifications();
						}
						break;
					}
					case R.id.tb_plus: {
						if (menuLayout.isShown()) {
							hideMenu();
						} else {
							AnalyticsTracker.getInstance().logEvent(
									getString(R.string.event_home_screen_click),
									getString(R.string.param_button_name),
									getString(R.string.value_plus));
							activity.openSubscribe();
						}
						break;
					}
					case R.id.tb_setting: {
						if (menuLayout.isShown()) {
							hideMenu();
						} else {
							AnalyticsTracker.getInstance().logEvent(
									getString(R.string.event_home_screen_click),
									getString(R.string.param_button_name),
									getString(R.string.value_settings));
							activity.openSettings();
						}
						break;
					}
				}
			}
		};

		findView(R.id.llyt_bottom_bar).setOnClickListener(onClick);
		ViewGroup iblPlus = findView(R.id.tb_plus);
		ViewGroup ivSettings = findView(R.id.tb_setting);
		iblPlus.setOnClickListener(onClick);
		ivSettings.setOnClickListener(onClick);
		findView(R.id.tb_notification).setOnClickListener(onClick);
		// Assigned here rather than in initComponents, which is why hideMenu depends on
		// onViewCreated having run.
		menuLayout = findView(R.id.rlyt_menu_layout);
		menuLayout.setOnClickListener(onClick);
		homeAddIcon = findView(R.id.iv_home_add);
		findView(R.id.rlyt_home_add).setOnClickListener(onClick);
		findView(R.id.tv_video_edit_menu).setOnClickListener(onClick);
		findView(R.id.tv_avatar_ai_menu).setOnClickListener(onClick);
		findView(R.id.tv_ai_style_menu).setOnClickListener(onClick);
		findView(R.id.tv_fashion_ai_menu).setOnClickListener(onClick);
		findView(R.id.tv_magic_ai_background_menu).setOnClickListener(onClick);
	}

	private void initComponents() {

		// Every helper needs the host activity, so this must follow its assignment in
		// onCreateView.
		configManager = new ConfigManager(activity);

		isVip = SubscriptionManager.INSTANCE.isSubscribing(activity);
		trendingManager = new NewTrendingManager(activity);
		toolsPanel = new HomeToolsPanel(activity, true);
	}

	private void setupViews() {
		configManager.init();
		trendingManager.initViews();
		trendingManager.setSubscribeVisible(!isVip);

		toolsPanel.initViews();

		// Helpers build their views before listeners are attached; the subscribe entry shows only
		// for non-subscribers.
		setupClickListeners();

		scrollLayout = findView(R.id.sv_scroll_layout);
		scrollLayout.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
				HomeFragment.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
	}

	private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

		activity.hidePopup();
	}

	private void animateAddIcon(int from, int to) {

		// Pivots on the icon's center; fillAfter keeps the end angle after the 50 ms turn, so the
		// icon stays at 45 degrees until rotated back.
		Animation rotate = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setDuration(50);
		rotate.setRepeatCount(0);
		rotate.setInterpolator(new LinearInterpolator());
		homeAddIcon.startAnimation(rotate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflateView(R.layout.fragment_home_a_2);

		// Throws ClassCastException if the host is not a HomeActivity; set before initComponents,
		// which reads it.
		activity = (HomeActivity) hostActivity;
		initComponents();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super so the inflated views can be found.
		setupViews();
	}

	public void releaseBottomBar() {
		// Null checks let these two run before onCreateView has built the trending manager.
		if (trendingManager != null) trendingManager.refreshBannerData();
	}

	public boolean isBottomBarReady() {
		return trendingManager != null;
	}

	/**
	 * Returns true only when an open menu was closed by this call.
	 */
	public boolean closeMenuIfOpen() {
		if (menuLayout.isShown()) {
			hideMenu();
			return true;
		}
		return false;
	}

	/**
	 * Needs onViewCreated to have run, since menuLayout, trendingManager and toolsPanel are used
	 * unchecked.
	 */
	public void pauseViews() {
		if (menuLayout.isShown()) hideMenu();
		trendingManager.pauseActiveVideo();
		toolsPanel.resetSelection();

		paused = true;
	}

	public void releaseManagers() {
		// Each helper is null-checked, so this can run even if creation never finished; the menu
		// is left as is.
		if (configManager != null) configManager.release();
		if (trendingManager != null) trendingManager.release();
		if (toolsPanel != null) toolsPanel.resetSelection();
	}

	public void resumeViews() {
		// After pauseViews the current video restarts; otherwise the trending manager gets its
		// general resume.
		if (paused) trendingManager.playCurrentVideo();
		else trendingManager.onResume();

		boolean hasAccess = SubscriptionManager.INSTANCE.isSubscribing(activity);
		// Subscription status is re-read and the subscribe entry toggled only when it changed
		// since the last check.
		if (isVip != hasAccess) trendingManager.setSubscribeVisible(!hasAccess);
		toolsPanel.refreshIfGroupValid();

		isVip = hasAccess;
		paused = false;
	}

	public void adjustContentHeight(boolean adjust) {
		if (contentHeight != 0) {
			ViewGroup.LayoutParams params = scrollLayout.getLayoutParams();
			// Subtracts 50 dp when adjust is true; if that converts to 150 px, a contentHeight of
			// 1000 gives 850, and false keeps 1000.
			params.height = contentHeight - DensityUtils.dpToPx(activity, adjust ? 50f : 0f);
			scrollLayout.setLayoutParams(params);
		}
	}
}
