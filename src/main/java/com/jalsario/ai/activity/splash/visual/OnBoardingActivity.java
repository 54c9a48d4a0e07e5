/*
 * Runs a paged onboarding questionnaire: a welcome page followed by one page per question from
 * OnBoardingLoader. Picking an option stores its key in answers under the zero-based question
 * index, and on every page but the last it moves forward after 300 ms. The confirm button on the
 * last page is enabled only when every question index has an answer. Confirming sends the first
 * two answers as integers to onBoardSave. Skip, back press, no network and the save callback all
 * end in goToHome. optionAdapters keeps each page's option adapter so that going back can clear
 * selections.
 */
package com.jalsario.ai.activity.splash.visual;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.NetworkUtils;
import com.SelneTix.tools.ScreenUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.splash.bean.OnBoardingBean;
import com.jalsario.ai.photo.widgets.NoScrollViewPager;
import com.jalsario.ai.photo.widgets.RecycleViewForScrollView;

import ai.apicalls.ApiCallsKt;

import app.analytics.AnalyticsTracker;
import app.base.BaseActivity;
import kotlin.Pair;
import app.loading.SimpleLoadingDialog;
import app.router.Navigator;
import app.splash.OnBoardingLoader;
import toast.ToastUtils;
import app.ui.GridSpacingDecoration;
import app.ui3.StatusBarUtils;

import onboarding.OnBoardingOptionAdapter;

import java.util.HashMap;
import java.util.List;

@Route(path = "/feature/photo/onboarding")
public class OnBoardingActivity extends BaseActivity {

	private NoScrollViewPager pager;
	/**
	 * The question at index i is shown at pager position i + 1, because position 0 is the welcome
	 * page.
	 */
	private List<OnBoardingBean> questions;
	/**
	 * The key is the question index (pager position - 1) and the value is the chosen option's key.
	 */
	private HashMap<Integer, String> answers;
	private SimpleLoadingDialog loadingDialog;
	/**
	 * The key is the pager position, not the question index, so it is offset by one from answers.
	 */
	private HashMap<Integer, OnBoardingOptionAdapter> optionAdapters;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		StatusBarUtils.INSTANCE.makeStatusBarTransparentIfCutout(getWindow());
	}

	@Override
	public void onBackPressed() {
		goToHome();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearDisplayCutoutFlag();
		baseFeatureEnabled = false;
		setContentView(R.layout.activity_on_boarding);

		initData();
		initViews();
	}

	protected void initData() {
		questions = OnBoardingLoader.loadOnBoardings(context);
		answers = new HashMap<>();
		loadingDialog = new SimpleLoadingDialog(context);
		optionAdapters = new HashMap<>();
	}

	protected void initViews() {
		pager = findViewById(R.id.on_boarding_pager_container);
		pager.setNoScroll(true);
		pager.setPageChangeDuration(800);
		// Keeps up to two pages on each side alive, so the adapters of nearby pages stay in
		// optionAdapters.
		pager.setOffscreenPageLimit(2);

		OnBoardingPagerAdapter adapter = new OnBoardingPagerAdapter();
		pager.setAdapter(adapter);

	}

	private void onWelcomeSkip(View view) {
		goToHome();
	}

	private void onWelcomeContinue(View view) {
		pager.setCurrentItem(1, true);
	}

	private void onQuestionSkip(View view) {
		goToHome();
	}

	/**
	 * Takes the pager position of the page just answered and moves to the following one. For
	 * example, answering on position 2 moves to 3.
	 */
	private void goToPage(int index) {
		pager.setCurrentItem(index + 1, true);
	}

	private class OnBoardingPagerAdapter extends PagerAdapter {

		@SuppressLint({"InflateParams", "SetTextI18n"})
		public View createPage(int position) {
			View page;
			if (position == 0) {
				page = LayoutInflater.from(context).inflate(R.layout.layout_on_boarding_welcome, null, false);
				page.findViewById(R.id.tv_welcome_continue).setOnClickListener(OnBoardingActivity.this::onWelcomeContinue);
				page.findViewById(R.id.tv_welcome_skip).setOnClickListener(OnBoardingActivity.this::onWelcomeSkip);
			} else {
				page = LayoutInflater.from(context).inflate(R.layout.layout_on_boarding_question, null, false);
				page.findViewById(R.id.tv_question_skip).setOnClickListener(OnBoardingActivity.this::onQuestionSkip);

				ImageView back = page.findViewById(R.id.iv_question_back);
				TextView step = page.findViewById(R.id.tv_question_step);
				TextView confirm = page.findViewById(R.id.tv_question_confirm);

				// For example, the second of five questions shows "2/5", because position equals
				// the question number.
				step.setText(position + "/" + questions.size());
				// The first question has no back arrow, so the welcome page cannot be reached
				// again.
				if (position > 1) {
					back.setVisibility(View.VISIBLE);
					back.setOnClickListener(v -> onBackClicked(position, confirm, v));
				} else {
					back.setVisibility(View.GONE);
				}

				TextView question = page.findViewById(R.id.tv_question);
				OnBoardingBean bean = questions.get(position - 1);
				if (bean.getLocalizationName() == null) {
					question.setText(bean.getQuestion());
				} else {
					question.setText(bean.getLocalizationName().getName());
				}

				RelativeLayout confirmLyt = page.findViewById(R.id.rlyt_confirm);
				// Only the last question page shows confirm. updateConfirmButton still runs on the
				// hidden button of every other page.
				if (position == questions.size()) {
					confirmLyt.setVisibility(View.VISIBLE);
					confirm.setOnClickListener(this::onConfirmClicked);
				} else {
					confirmLyt.setVisibility(View.GONE);
				}
				updateConfirmButton(confirm);

				bindOptions(page, position);
			}

			// Both page layouts must contain rlyt_title, because this 35dp shift applies to the
			// welcome page and to the question pages.
			if (StatusBarUtils.INSTANCE.hasDisplayCutout(getWindow())) {
				RelativeLayout titleLayout = page.findViewById(R.id.rlyt_title);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
				layoutParams.topMargin += DensityUtils.dp2px(context, 35.0F);
				titleLayout.setLayoutParams(layoutParams);
			}

			return page;
		}

		// Going back clears the answers of this page and the previous one
		private void onBackClicked(int index, TextView confirmButton, View view) {
			answers.remove(index - 1);
			answers.remove(index - 2);

			// Adapters are keyed by position. On position 3, this clears answers 2 and 1 and the
			// adapters at positions 2 and 3, and the pager then moves to position 2.
			for (int i = index - 1; i <= index; i++) {
				OnBoardingOptionAdapter adapter = optionAdapters.get(i);
				if (adapter != null) {
					adapter.clearSelection();
				}
			}
			updateConfirmButton(confirmButton);
			pager.setCurrentItem(index - 1, true);
		}

		private void onConfirmClicked(View v) {
			submitAnswers();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// The extra page is the welcome page at position 0.
			return questions.size() + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself serves as the item key. isViewFromObject compares by identity,
			// and destroyItem removes this same view.
			View page = createPage(position);
			container.addView(page);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		private void bindOptions(View container, int position) {
			RecycleViewForScrollView recyclerView = container.findViewById(R.id.rv_options);
			TextView confirm = container.findViewById(R.id.tv_question_confirm);

			GridLayoutManager manager = new GridLayoutManager(context, 2);
			recyclerView.setLayoutManager(manager);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			// Centers two 150dp columns with a 10dp gap. For example, on a 1080px screen at
			// density 3: (1080 - 900 - 30) / 2 = 75px on each side.
			layoutParams.leftMargin = layoutParams.rightMargin = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(context, 150.0F) * 2 - DensityUtils.dp2px(context, 10.0F)) / 2;
			recyclerView.setLayoutParams(layoutParams);

			recyclerView.addItemDecoration(new GridSpacingDecoration(10.0F, 2));
			recyclerView.setFocusable(false);

			OnBoardingOptionAdapter optionAdapter = new OnBoardingOptionAdapter(context, questions.get(position - 1).getOptions());
			optionAdapter.setClickListener(option -> onOptionSelected(position, recyclerView, confirm, option));
			recyclerView.setAdapter(optionAdapter);
			// A page rebuilt by the pager replaces the earlier adapter stored for that position.
			optionAdapters.put(position, optionAdapter);
		}


		private void onOptionSelected(int position, RecycleViewForScrollView recyclerView, TextView confirm, OnBoardingBean.OptionsBean optionsBean) {
			// Choosing again on the same question overwrites the earlier key.
			answers.put(position - 1, optionsBean.getKey());
			if (position != questions.size()) {
				// The last page does not advance; the user must press confirm, which is enabled by
				// the updateConfirmButton call below.
				recyclerView.postDelayed(() -> goToPage(position), 300);
			}
			updateConfirmButton(confirm);
		}


		private void updateConfirmButton(TextView confirm) {
			if (allQuestionsAnswered()) {
				confirm.setEnabled(true);
				confirm.setAlpha(1f);
			} else {
				confirm.setEnabled(false);
				confirm.setAlpha(0.4f);
			}
		}

	}

	private boolean allQuestionsAnswered() {
		// Checks keys 0 to size - 1. With an empty question list this returns true at once.
		for (int i = 0; i < questions.size(); i++) {
			if (!answers.containsKey(i)) {
				return false;
			}
		}
		return true;
	}


	private void submitAnswers() {
		// Answers 0 and 1 are taken as gender and age. If either is missing or empty, nothing
		// happens: no event is logged, no dialog is shown and the page stays.
		String gender = answers.get(0);
		String age = answers.get(1);
		if(TextUtils.isEmpty(gender) || TextUtils.isEmpty(age)) {
			return;
		}
		AnalyticsTracker.getInstance().logEvent(getString(R.string.event_onboarding),
				getString(R.string.param_click), getString(R.string.value_done));
		// When offline, the done event has already been logged, and the user goes home without
		// saving.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(R.string.network_is_unavailable);
			goToHome();
		} else {
			// Shown before the call and dismissed only in onSubmitSuccess.
			loadingDialog.show();
			ApiCallsKt.onBoardSave(this, Integer.parseInt(gender), Integer.parseInt(age), this::onSubmitSuccess);
		}
	}

	private void onSubmitSuccess(Pair<Integer, Boolean> result) {
		// The dialog is dismissed and the user goes home whatever the Boolean value is.
		Logger.logInfo("OnBoardingSave", "OnBoardingSave=" + result.getSecond());
		loadingDialog.dismiss();
		goToHome();
	}

	private void goToHome() {
		// Finishes this activity, then opens home with extra_from_where set to 1.
		finish();
		new Navigator.NavigationBuilder("/feature/photo/home").withInt("extra_from_where", 1).build().navigateFrom(this);
	}

}
