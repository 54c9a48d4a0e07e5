/*
 * Runs the second step of avatar creation: the user picks a gender tile and a profile, and when
 * both are set the fragment moves on to AvatarSamplesFragment. The gender comes from the female
 * and male tiles. The profile comes from defaultProfile when set, from a fetch behind a dialog, or
 * from UserProfileFragment started for a result through launcher. Every path ends in
 * checkAndGoNextPage, which acts only once gender and userProfile are both non-null. After it
 * navigates, it clears both choices. launcher is registered in onViewCreated, and every profile
 * click except the fetch path depends on it.
 */
package app.avatar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.res.R
import app.ui.BaseFragment
import app.ui.fetchUserProfile
import app.ui.getCachedUserProfile
import app.ui3.createGradientDrawable
import com.jalsario.soreal.avatar.UserProfile
import com.jalsario.soreal.avatar.widgets.GenderView
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getModuleDependency
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarCreateIntro2Fragment : BaseFragment(R.layout.fragment_avatar_create_intro2) {
    /**
     * onViewCreated fills slots 0 and 1, and nothing here assigns slot 2. Because of that, every
     * loop over this array skips null entries.
     */
    private val genderViews = arrayOfNulls<GenderView>(3)

    private var gender: String? = null
    private var userProfile: UserProfile? = null
    private var defaultProfile: UserProfile? = null
    private lateinit var youView: GenderView
    private lateinit var otherView: GenderView

    /**
     * Resets only when both a gender and a profile are held. It drops the profile through
     * resetChoices, forgets the gender and unticks every gender tile.
     */
    private fun clearIfReady() {
        gender?.let {
            userProfile?.let {
                resetChoices()
                gender = null
                genderViews.forEach { if (it != null) it.setChosen(false) }
            }
        }
    }

    // Marks only the view with the given id as chosen and returns its index.
    private fun selectViewById(@IdRes id: Int): Int {
        // If no tile has the id, the method returns 0. For example, clicking gender_male ticks
        // slot 1, unticks slot 0 and returns 1.
        var index = 0
        genderViews.forEachIndexed { i, view ->
            view?.setChosen(view.id == id)
            if (view?.id == id) index = i
        }
        return index
    }

    private fun resetChoices() {
        // Cancelling stops a delayed navigation that was started for an earlier choice. The gender
        // is kept, so only a new profile is needed.
        pendingJob?.cancel()
        userProfile = null
        youView.setChosen(false)
        otherView.setChosen(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ThemeHelper.setStepText(view, 2)
        // Slot order matters here, because onClick maps index 0 to "female" and index 1 to "male".
        genderViews[0] = view.findViewById<GenderView>(R.id.gender_female).apply { setOnClickedListener(this@AvatarCreateIntro2Fragment) }
        genderViews[1] = view.findViewById<GenderView>(R.id.gender_male).apply { setOnClickedListener(this@AvatarCreateIntro2Fragment) }
        view.findViewById<View>(R.id.back).setOnClickListener(this)
        youView = view.findViewById<GenderView>(R.id.profile_you).apply { setOnClickedListener(this@AvatarCreateIntro2Fragment) }
        otherView = view.findViewById<GenderView>(R.id.profile_other).apply { setOnClickedListener(this@AvatarCreateIntro2Fragment) }
        view.findViewById<TextView>(R.id.create_profile).apply {
            setOnClickListener(this@AvatarCreateIntro2Fragment)
            // The fill colour depends on isLightStatusBar.
            background = createGradientDrawable {
                cornerRadius = 19f
                cornerFlags = 15
                colors = intArrayOf(
                    if (isLightStatusBar()) -12696723 else -5851445
                )
            }
        }

        // The result callback only reacts to RESULT_OK, so a cancelled editor leaves the choices
        // as resetChoices left them.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                // If the "profile" extra is missing, userProfile becomes null and the
                // checkAndGoNextPage call below does nothing.
                it.data?.getParcelableExtra<UserProfile>("profile").also {
                    userProfile = it
                }
                it.data?.getIntExtra(
                    "keyUserProfileModifyType",
                    0
                )?.let {
                    // Type 1 ticks the "you" tile and type 2 ticks the "other" tile. The default
                    // of 0 ticks neither.
                    when (it) {
                        1 -> youView.setChosen(true)
                        2 -> otherView.setChosen(true)
                    }
                }
                // This passes false, so navigation has no 500 ms pause after returning from the
                // editor.
                checkAndGoNextPage(false)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finishActivity()

            R.id.gender_female, R.id.gender_male -> {
                val index = selectViewById(v.id)
                val gender = when (index) {
                    0 -> "female"
                    1 -> "male"
                    else -> "other"
                }
                AnalyticsTracker.getInstance().logEvent("avatar_create", mapOf("step" to "gender", "gender" to gender))
                this.gender = gender
                checkAndGoNextPage(true)
            }

            // The "other" tile is unticked first. The "you" tile is only ticked once a profile is
            // actually found.
            R.id.profile_you -> {
                otherView.setChosen(false)
                lifecycleScope.launch {
                    // A non-null defaultProfile skips the dialog and the fetch. Otherwise
                    // fetchUserProfile is tried and getCachedUserProfile is the fallback. The
                    // finally block dismisses the dialog even if the fetch throws or the coroutine
                    // is cancelled.
                    val profile = defaultProfile ?: run {
                        val context = requireContext()
                        val dialog = getModuleDependency()?.createDialog(context)?.apply {
                            show()
                        }
                        try {
                            fetchUserProfile() ?: getCachedUserProfile()
                        } finally {
                            dialog?.dismiss()
                        }
                    }
                    if (profile != null) {
                        youView.setChosen(true)
                        userProfile = profile
                        checkAndGoNextPage(true)
                    } else {
                        // No profile came from either source, so the editor opens in type 1 mode
                        // with choices cleared. The result then arrives in the launcher callback.
                        resetChoices()
                        launcher.launch(
                            createFragmentIntent(
                                requireContext(),
                                UserProfileFragment::class.java,
                                Bundle().apply {
                                    putInt("keyUserProfileModifyType", 1)
                                    putBoolean("keyIsStartActivityForResult", true)
                                }
                            )
                        )
                    }
                }
            }

            // The "other" profile always goes through the editor and never tries a fetch.
            R.id.profile_other -> {
                resetChoices()
                launcher.launch(
                    createFragmentIntent(
                        requireContext(),
                        UserProfileFragment::class.java,
                        Bundle().apply {
                            putInt("keyUserProfileModifyType", 2)
                            putBoolean("keyIsStartActivityForResult", true)
                        }
                    )
                )
            }

            // This opens the same type 1 editor as the "you" fallback, but without first trying to
            // fetch a profile.
            R.id.create_profile -> {
                resetChoices()
                launcher.launch(
                    createFragmentIntent(
                        requireContext(),
                        UserProfileFragment::class.java,
                        Bundle().apply {
                            putInt("keyUserProfileModifyType", 1)
                            putBoolean("keyIsStartActivityForResult", true)
                        }
                    )
                )
            }
        }
    }

    private var pendingJob: Job? = null
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private fun checkAndGoNextPage(delayGoto: Boolean) {
        // Either value missing means the user still has a choice to make, so nothing is scheduled.
        if (gender != null && userProfile != null) {
            // Only the latest choice may navigate. Any earlier pending job is cancelled first.
            pendingJob?.cancel()
            pendingJob = lifecycleScope.launch {
                // Click paths pass true, so the ticked tile stays visible for 500 ms before
                // leaving.
                if (delayGoto) delay(500L)
                goToFragment(
                    AvatarSamplesFragment::class.java,
                    (arguments ?: Bundle()).apply {
                        putString("gender", gender)
                        putParcelable("userProfile", userProfile)
                    }
                )
                // 恢复状态
                delay(500L)
                // Both values are still set at this point, so clearIfReady resets the screen for
                // when the user comes back to it.
                clearIfReady()
            }
        }
    }
}
