/*
 * Holds one onboarding question and its answer options as a serializable data object with plain
 * getters and setters. OnBoardingActivity shows the localized name of a question or option when it
 * is present. The key of the option the user picks is stored as that question's answer.
 */
package com.jalsario.ai.activity.splash.bean;

import androidx.annotation.Keep;

import com.jalsario.ai.photo.feature.edit.bean.LocalizationBean;

import java.io.Serializable;
import java.util.List;

@Keep
public class OnBoardingBean implements Serializable {

	private int id;
	/**
	 * When this is null, OnBoardingActivity shows the plain question string instead of the
	 * localized name.
	 */
	private LocalizationBean localizationName;
	private List<OptionsBean> options;
	private String question;

	public int getId() {
		return id;
	}

	public LocalizationBean getLocalizationName() {
		return localizationName;
	}

	public List<OptionsBean> getOptions() {
		return options;
	}

	public String getQuestion() {
		return question;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocalizationName(LocalizationBean localizationName) {
		this.localizationName = localizationName;
	}

	public void setOptions(List<OptionsBean> options) {
		this.options = options;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	@Keep
	public static class OptionsBean implements Serializable {

		private int id;
		/**
		 * This is the value recorded as the answer. For the first two questions,
		 * OnBoardingActivity.submitAnswers parses it with Integer.parseInt, so those keys must be
		 * integer strings.
		 */
		private String key;
		private LocalizationBean localizationName;
		private String thumbUrl;
		private String title;

		public int getId() {
			return id;
		}

		public String getKey() {
			return key;
		}

		public LocalizationBean getLocalizationName() {
			return localizationName;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setLocalizationName(LocalizationBean localizationName) {
			this.localizationName = localizationName;
		}

		public void setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
