/*
 * Lets the user pick an age and an ethnicity, then either hands the edited `UserProfile` back as
 * the activity result or sends it with `updateUserProfile`. `onViewCreated` reads the modify type
 * from the arguments, sets the title and starts a coroutine that loads a cached or fetched profile
 * before styling the two option views. Clicking an option opens a `WheelPickerDialog`, and its
 * listener writes the chosen index into `profileHolder` and decides whether `okBtn` is enabled.
 * `profile` holds the loaded values, and `profileHolder` holds the edits checked against them.
 */
package app.avatar

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.res.LayoutIds
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.fetchUserProfile
import app.ui.getCachedUserProfile
import app.ui.updateUserProfile
import app.ui3.createGradientDrawable
import com.jalsario.soreal.avatar.UserProfile
import com.jalsario.soreal.getModuleDependency
import java.util.Locale
import kotlinx.coroutines.launch

class UserProfileFragment : BaseFragment(LayoutRes.fragment_user_profile) {

	/**
	 * The loaded profile, which stays null when nothing loads or the type is 2; it drives the
	 * checked state, the summary text and the `shouldCommitToServer` comparison.
	 */
	private var profile: UserProfile? = null
	/**
	 * The edited values start at -1, which the picker treats as unset, and are overwritten by
	 * `cloneFrom` once a profile loads.
	 */
	private val profileHolder: Lazy<UserProfile> = lazy {
		UserProfile(
			-1,
			-1
		)
	}
	private lateinit var okBtn: TextView

	/**
	 * Sets `RESULT_OK` only when a type is given and the edited profile passes `isValidate`;
	 * otherwise the activity result is left unchanged.
	 */
	private fun returnProfileResult(keyUserProfileModifyType: Int?) {
		if (keyUserProfileModifyType != null && profileHolder.value.isValidate()) {
			activity?.let {
				val intent = Intent().apply {
					putExtra("profile", profileHolder.value)
					putExtra("keyUserProfileModifyType", keyUserProfileModifyType)
				}
				it.setResult(Activity.RESULT_OK, intent)
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val isLightText = isLightStatusBar()
		val statusBarTextColor: Int = if (isLightText) Color.WHITE else Color.BLACK
		val defaultTextColorList = ColorStateList(
			arrayOf(
				intArrayOf(android.R.attr.state_checked),
				intArrayOf(-android.R.attr.state_checked)
			),
			intArrayOf(
				statusBarTextColor,
				-0x484849
			)
		)

		okBtn = view.findViewById(ViewIds.ok_btn)
		okBtn.run {
			// Keeps the RGB bits and replaces alpha with 0x26 for the disabled state, so white
			// 0xFFFFFFFF becomes 0x26FFFFFF.
			val component = statusBarTextColor and 0x00ffffff or (0x26 shl 24)
			val colors = intArrayOf(
				statusBarTextColor,
				component
			)
			val stateList = ColorStateList(
				arrayOf(
					intArrayOf(android.R.attr.state_enabled),
					intArrayOf(-android.R.attr.state_enabled)
				),
				colors
			)
			setTextColor(stateList)
			setOnClickListener(this@UserProfileFragment)
			// Stays disabled until a picker choice enables it in the selection listener.
			isEnabled = false
		}

		// This is null only when there are no arguments, and a missing key reads as 0; both cases
		// fall to the settings title and its impression event.
		val keyUserProfileModifyType = arguments?.getInt("keyUserProfileModifyType")
		view.findViewById<TextView>(ViewIds.title)
			.setText(
				when (keyUserProfileModifyType) {
					2 -> {
						StringRes.choose_user_profile_title
					}

					1 -> {
						StringRes.update_user_profile_title
					}

					else -> {
						AnalyticsTracker.getInstance().track(
							"settings_user_profile",
							"impression",
							"1"
						)
						StringRes.settings_user_profile_title
					}
				}
			)
		// The option views are styled only after loading, so they show the loaded values rather
		// than the prompt.
		lifecycleScope.launch {
			val cache = if (keyUserProfileModifyType == 2) {
				null
			} else {
				getCachedUserProfile()
			}
			// Type 2 neither loads nor fetches the stored profile
			val shouldFetch = keyUserProfileModifyType != 2 && cache == null
			// A loading dialog appears only when fetching, and it is null if no module dependency
			// exists.
			val loadingDialog = if (shouldFetch) {
				val context = requireContext()
				val dialog = getModuleDependency()?.createDialog(context)
				dialog?.show()
				dialog
			} else null
			// The `finally` block dismisses the dialog even when the fetch throws, while the
			// exception still leaves the coroutine.
			val newCache = try {
				if (shouldFetch) fetchUserProfile() else cache
			} finally {
				loadingDialog?.dismiss()
			}
			// On a null result the holder keeps -1 and `profile` stays null, so both options show
			// the unchecked select prompt.
			if (newCache !== null) {
				profileHolder.value.cloneFrom(newCache)
				profile = newCache
			}
			styleOption(view, ViewIds.age, defaultTextColorList)
			styleOption(view, ViewIds.ethnicity, defaultTextColorList)
		}

		view.findViewById<View>(ViewIds.back_btn)
			.setOnClickListener(this)
	}

	private fun styleOption(
		view: View,
		id: Int,
		defaultTextColorList: ColorStateList
	) {
		val textView = view.findViewById<CheckedTextView>(id)
		textView.isChecked = profile !== null
		textView.text = getSummaryText(profile, id)
		textView.setTextColor(defaultTextColorList)
		textView.gravity = Gravity.CENTER
		textView.setOnClickListener(this)
		textView.background = createGradientDrawable {
			colors = intArrayOf(if (isLightStatusBar()) 0xff333333.toInt() else 0xffffffff.toInt())
			cornerFlags = 15
			cornerRadius = 10f
		}
	}

	/**
	 * Without a profile this gives the select prompt; otherwise it indexes the string array, so an
	 * age of 2 shows the third entry of `ages`.
	 */
	private fun getSummaryText(userProfile: UserProfile?, id: Int): CharSequence {
		return if (userProfile === null) {
			getLowercaseFormattedString(if (id == ViewIds.age) StringRes.age else StringRes.ethnicity)
		} else {
			if (ViewIds.age == id) {
				this.resources.getStringArray(LayoutIds.ages)[userProfile.age]
			} else {
				this.resources.getStringArray(LayoutIds.ethnicities)[userProfile.ethnicity]
			}
		}
	}

	/**
	 * Lowercasing with `Locale.ROOT` keeps the inserted label from depending on the device locale.
	 */
	private fun getLowercaseFormattedString(id: Int): String {
		return getString(
			StringRes.select_format,
			getString(id).lowercase(Locale.ROOT)
		)
	}

	override fun onClick(v: View?) {
		val keyUserProfileModifyType = arguments?.getInt("keyUserProfileModifyType")
		when (v?.id) {
			ViewIds.back_btn -> {
				finishActivity()
			}

			ViewIds.age, ViewIds.ethnicity -> {
				parentFragmentManager
					.beginTransaction()
					.add(
						WheelPickerDialog().apply {
							val id = v.id
							arguments = Bundle().apply {
								putString(
									"title",
									getLowercaseFormattedString(if (id == ViewIds.age) StringRes.age else StringRes.ethnicity)
								)
								val array = v.resources.getStringArray(if (ViewIds.age == id) LayoutIds.ages else LayoutIds.ethnicities)
								putStringArray("array", array)
								// The initial wheel index is the edited value if it is set, else
								// the loaded value, else 0; for example, a holder age of -1 with a
								// loaded age of 3 gives 3.
								val chosen = if (id == ViewIds.age) {
									if (profileHolder.value.age != -1) {
										profileHolder.value.age
									} else {
										profile?.age ?: 0
									}
								} else {
									if (profileHolder.value.ethnicity != -1) {
										profileHolder.value.ethnicity
									} else {
										profile?.ethnicity ?: 0
									}
								}
								putInt("chosen", chosen)
							}
							setOnIndexSelectedListener {
								val currentProfile = profileHolder.value
								if (id == ViewIds.age) {
									currentProfile.age = it
								} else {
									currentProfile.ethnicity = it
								}
								// Type 2 only needs a valid profile, while other types need edits
								// that `shouldCommitToServer` accepts against the loaded profile.
								okBtn.isEnabled = (keyUserProfileModifyType == 2 && currentProfile.isValidate()) || currentProfile.shouldCommitToServer(profile)
								val checkedTextView = v as CheckedTextView
								checkedTextView.isChecked = true
								checkedTextView.text = getSummaryText(currentProfile, checkedTextView.id)
							}
						},
						"loading"
					)
					.commit()
			}

			ViewIds.ok_btn -> {
				when (keyUserProfileModifyType) {
					// Type 2 makes no server call and returns the profile directly.
					2 -> {
						returnProfileResult(keyUserProfileModifyType)
						finishActivity(true)
					}

					else -> {
						lifecycleScope.launch {
							// Read before the coroutine suspends on the update call.
							val isForResult = isStartActivityForResult()
							val context = requireContext()
							val loadingDialog = getModuleDependency()
								?.createDialog(context)
							loadingDialog?.show()
							val result = try {
								updateUserProfile(profileHolder.value)
							} finally {
								loadingDialog?.dismiss()
							}
							// The screen closes only when the first value is 0 and the second is
							// true; any other result leaves it open with no message.
							if (result.first == 0 && result.second == true) {
								if (isForResult) {
									returnProfileResult(keyUserProfileModifyType)
								}
								finishActivity(keyUserProfileModifyType == 1)
							}
						}
					}
				}
			}
		}
	}
}
