/*
 * Maps a deep link's host to a fragment class and opens that fragment in
 * FragmentContainerActivity, or reports that the host is not handled. handleDeepLink asks
 * resolveTargetClass for the class. That method reads purchase counts from MmkvStore under
 * "aiOrderInfo", and for several hosts an "id" query parameter bypasses the count, to choose
 * between an intro or onboarding screen and a list screen. openRoute then either hands the uri to
 * a matching fragment in a live top container, or finishes activities holding that fragment. It
 * copies the query parameters into a Bundle, lets addRouteExtras add host-specific values and
 * starts the activity.
 */
package com.jalsario.soreal

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.avatar.AIGCListFragment
import app.avatar.AiFashionIntroFragment
import app.avatar.GarreTecFragment
import app.avatar.AvatarListFragment
import app.avatar.AvatarTypeFragment
import app.avatar.OnboardingFragment
import app.avatar.Text2ImageListFragment
import app.avatar.VideoUpscaleIntroFragment
import app.ui.BaseFragment
import app.ui.getAiFeatureOrderPurchaseCountKey
import app.ui3.ActivityTracker
import app.ui3.MmkvStore
import com.jalsario.soreal.avatar.FragmentContainerActivity

class DeepLinkRouter {
    /**
     * Returns true only when the host maps to a class and the route was opened; false leaves the
     * uri for the caller to handle.
     */
    fun handleDeepLink(activity: AppCompatActivity, uri: Uri): Boolean {
        val target = resolveTargetClass(uri)
        return if (target != null) {
            openRoute(activity, target, uri)
            true
        } else {
            false
        }
    }

    /**
     * Runs after the query parameters are copied, so a same-named query parameter is replaced by
     * these values; every photo-based host gets its feature's code as pickPhotoAction, with both
     * fashion hosts sharing one code.
     */
    private fun addRouteExtras(uri: Uri, bundle: Bundle) {
        when (uri.getHost()) {
            "txt2img" -> {
                // The missing-count default is 0, so a user with no stored text2image count also
                // gets showType 1.
                if (MmkvStore.getInt(
                        "aiOrderInfo",
                        "text2imageOrderPurchasedCount",
                        0
                    ) == 0
                ) {
                    bundle.putInt("showType", 1)
                }
            }

            "avatar" -> {
                // The default here is -1, so showType 0 is set only when a count of exactly 0 was
                // stored; a missing key leaves showType unset.
                if (MmkvStore.getInt(
                        "aiOrderInfo",
                        "avatarOrderPurchasedCount",
                        -1
                    ) == 0
                ) {
                    bundle.putInt("showType", 0)
                }
            }

            "ai_fashion",
            "ai_fashion_completed" -> bundle.putInt(
                "pickPhotoAction",
                AiFeature.AiFashion.code
            )

            "upscale_photo" -> bundle.putInt(
                "pickPhotoAction",
                AiFeature.UpscaleImage2.code
            )

            "upscale_video" -> bundle.putInt(
                "pickPhotoAction",
                AiFeature.UpscaleVideo.code
            )

            "time_machine_simulator" -> bundle.putInt(
                "pickPhotoAction",
                AiFeature.TimeMachine2.code
            )

            "instant_ai_background" -> bundle.putInt(
                "pickPhotoAction",
                AiFeature.InstantAiBackground.code
            )

            "colorize" -> bundle.putInt(
                "pickPhotoAction",
                AiFeature.Colorize.code
            )
        }
    }

    /**
     * Returns null for unknown hosts; e.g. "colorize" with no id and a stored count of 0 gives
     * OnboardingFragment, and the same uri with id=5 gives AIGCListFragment.
     */
    private fun resolveTargetClass(uri: Uri): Class<out BaseFragment>? {
        // Only presence matters: "id=" with an empty value still counts.
        val hasId = uri.getQueryParameter("id") != null
        return when (uri.getHost()) {
            "txt2img" -> if (MmkvStore.getInt(
                    "aiOrderInfo",
                    "text2imageOrderPurchasedCount",
                    0
                ) >= 0
            ) {
                // With the default 0 and a >= 0 test, a missing count also picks this class;
                // AvatarTypeFragment is chosen only for a stored negative count.
                Text2ImageListFragment::class.java
            } else {
                AvatarTypeFragment::class.java
            }

            "avatar" -> AvatarListFragment::class.java
            "avatar_completed" -> AvatarListFragment::class.java
            "ai_fashion",
            "ai_fashion_completed" -> {
                // Fashion reads its own fixed key rather than going through isPurchased.
                if (hasId || MmkvStore.getInt("aiOrderInfo", "fashionAiOrderPurchasedCount", 0) > 0) {
                    AvatarListFragment::class.java
                } else {
                    AiFashionIntroFragment::class.java
                }
            }

            "upscale_photo",
            "colorize" -> (if (uri.getHost() == "colorize") AiFeature.Colorize else AiFeature.UpscaleImage2)
                .let {
                    // The two hosts share this branch; the host only decides which feature's count
                    // is checked.
                    if (!hasId && !isPurchased(it)) OnboardingFragment::class.java else AIGCListFragment::class.java
                }

            "upscale_video" -> if (hasId || isPurchased(AiFeature.UpscaleVideo)) {
                AIGCListFragment::class.java
            } else {
                VideoUpscaleIntroFragment::class.java
            }

            "time_machine_simulator" -> if (hasId || isPurchased(AiFeature.TimeMachine2)) {
                AIGCListFragment::class.java
            } else {
                // Without an id or a purchase, the time machine host falls back to the same intro
                // class as upscale_video.
                VideoUpscaleIntroFragment::class.java
            }

            "instant_ai_background" -> if (hasId || MmkvStore.getInt(
                    "aiOrderInfo",
                    "instanceBackgroundPurchasedCount",
                    0
                ) > 0
            ) {
                AvatarListFragment::class.java
            } else {
                OnboardingFragment::class.java
            }

            "ai_points" -> GarreTecFragment::class.java
            else -> null
        }
    }

    /**
     * The count key comes from the feature's code; a missing key reads as 0, so the feature counts
     * as not purchased.
     */
    private fun isPurchased(feature: AiFeature): Boolean =
        MmkvStore.getInt(
            "aiOrderInfo",
            getAiFeatureOrderPurchaseCountKey(feature.code),
            0
        ) > 0

    private fun openRoute(context: Context, clazz: Class<out BaseFragment>, uri: Uri) {
        // last() on an empty tracker collection throws, so at least one tracked activity is
        // assumed.
        val top = ActivityTracker.activities.last().get()
        // A null result, whether from no fragment under that tag or from onUriReceived itself,
        // falls through to open a new screen.
        if (top is FragmentContainerActivity && !top.isFinishing) {
            // Hand the uri to the fragment already shown on top instead of opening a new screen
            if ((top.supportFragmentManager.findFragmentByTag(clazz.name) as? BaseFragment)
                    ?.onUriReceived(uri) != null
            ) {
                return
            }
        } else {
            // Activities already showing the target fragment are finished so the new screen does
            // not stack on a duplicate.
            ActivityTracker.finishActivitiesIf {
                (it as? AppCompatActivity)?.supportFragmentManager
                    ?.findFragmentByTag(clazz.name) != null
            }
        }
        val bundle = Bundle()
        // Every value is stored as a String; for a repeated name getQueryParameter gives the first
        // value.
        for (name in uri.queryParameterNames) {
            bundle.putString(name, uri.getQueryParameter(name))
        }
        addRouteExtras(uri, bundle)
        context.startActivity(createFragmentIntent(context, clazz, bundle))
    }
}
