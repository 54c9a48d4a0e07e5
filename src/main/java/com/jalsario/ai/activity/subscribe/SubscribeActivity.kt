/*
 * Shows a subscription paywall where the user picks a yearly, monthly or weekly plan of the
 * "ai_subscription" product. The page shows prices, savings and trial hints read from that
 * product's pricing phases, and a purchase is started through SubscribeViewModel. onCreate calls
 * setupViews, which wires the listeners and preselects the yearly option, and then
 * observeViewModel, which logs entry analytics, registers the LiveData observers and last of all
 * asks the view model to query purchases and refresh products. The isSelected flags of the three
 * option views are the shared state: they decide which plan's prices updateUi renders and which
 * offer index launchBillingFlow receives. A confirmed subscription returns RESULT_OK and finishes,
 * and a launch with source 36 first hides the close button behind a five-second countdown.
 */
package com.jalsario.ai.activity.subscribe

import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.jalsario.ai.R
import com.jalsario.ai.activity.subscribe.SubscriptionBillingManager.Companion.stateNone as stateDiscount
import com.jalsario.ai.activity.subscribe.SubscriptionBillingManager.Companion.stateFailed
import com.jalsario.ai.activity.subscribe.SubscriptionBillingManager.Companion.stateIdle
import com.jalsario.ai.activity.subscribe.SubscriptionBillingManager.Companion.stateReady
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.soreal.tools.showBlockingNoticeDialog
import databinding.SubscribeBinding
import app.image.ImageUtils
import kotlin.math.min
import app.loading.SimpleLoadingDialog
import app.router.Navigator
import app.state.ImageFormat
import app.ui3.StatusBarUtils
import app.ui.shiftViewsBelowStatusBar

/**
 * Premium subscription page activity
 */
@Route(path = "/feature/photo/subscribe")
class SubscribeActivity : BaseActivity() {

    /**
     * Inflated lazily on first access. onCreate hands its root to setContentView before any
     * listener or observer touches a view, so every view reference here comes from this single
     * inflation.
     */
    private val binding by lazy {
        SubscribeBinding.inflate(layoutInflater)
    }

    /**
     * Scoped to this activity through AndroidViewModelFactory, so it outlives configuration
     * changes. Every price, visibility and purchase decision on the page reads its LiveData.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[SubscribeViewModel::class.java]
    }

    /**
     * Only the loadingLiveData observer shows and dismisses this dialog, and it checks isShowing
     * first so that repeated values do not show or dismiss it twice.
     */
    private val loadingDialog by lazy { SimpleLoadingDialog(this) }

    /**
     * Set by startCountdownIfNeeded when the launch extra is 36. onCloseClick reads it to decide
     * whether to open the discount page.
     */
    private var isOnBoarding = false

    /**
     * Held so onDestroy can cancel it. It stays null unless the page was opened with source 36.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Sizes the background video to the space left by the controls
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updatePlayerHeight() {

        // post runs the gradient after layout, when the title has a measured width. Called
        // earlier, the width would be 0 and the gradient would have no span.
        binding.tvTitle.post {
            applyTitleGradient(binding.tvTitle)
        }


        // Screen height minus 84dp, four 75dp rows and 45dp. Example at density 3 on a 2400px
        // screen: 2400 - (252 + 900 + 135) = 1113px.
        var baseHeight = ScreenUtils.screenHeight() - (DensityUtils.dpToPx(context, 84f)
                + DensityUtils.dpToPx(context, 75f) * 4
                + DensityUtils.dpToPx(context, 45f))

            // Devices with a display cutout get a little more room
            val hasCutout =  StatusBarUtils.hasDisplayCutout(window)
            // Continuing the example, a cutout adds 60px, giving 1173px.
            if (hasCutout) {
                baseHeight += DensityUtils.dpToPx(context, 20f)
            }

            // The video area never exceeds its 720:660 proportion of the screen width
            val maxHeight = ScreenUtils.screenWidth() * 660 / 720
            // With a 1080px wide screen, maxHeight = 1080 * 660 / 720 = 990, so finalHeight =
            // min(1113, 990) = 990 and the width cap decides. Integer arithmetic truncates any
            // fraction.
            val finalHeight = min(baseHeight, maxHeight)

            // The cast throws ClassCastException unless playerView's parent is a RelativeLayout.
            val layoutParams = binding.playerView.layoutParams as RelativeLayout.LayoutParams
            binding.playerView.layoutParams.height = finalHeight
            // Assigning layoutParams again makes the view request a new layout with the changed
            // height.
            binding.playerView.layoutParams = layoutParams

    }

    /**
     * Apply specific background gradient to title
     */
    private fun applyTitleGradient(titleView: TextView) {
        // The title's own Paint carries the shader, so the gradient colours the text glyphs.
        val paint = titleView.paint
        val width = titleView.width.toFloat()
        // Horizontal from x=0 to the view width. CLAMP repeats the edge colours past either end.
        val shader = LinearGradient(
            0f, 0f, width, 0f,
            getColor(R.color.subscribe_title_color_start),
            getColor(R.color.subscribe_title_color_end),
            Shader.TileMode.CLAMP
        )
        // A new shader takes effect only on the next draw, which is why invalidate follows.
        paint.shader = shader
        titleView.invalidate()
    }

    /**
     * Update UI to reflect loading state
     */
    private fun setLoadingState(isLoading: Boolean) {
            // Callers pass the subscribed flag, so "loading" here means the user already has the
            // subscription. The buy button, purchase list and cycle row are then hidden and the
            // video placeholder is shown. rlRoot is hidden in both cases.
            binding.tvBuy.visibility = if (isLoading) View.GONE else View.VISIBLE
            binding.rlRoot.visibility = View.GONE
            binding.llPurchase.visibility = if (isLoading) View.GONE else View.VISIBLE
            binding.rlCycle.visibility = if (isLoading) View.GONE else View.VISIBLE
            binding.ivVideoPlaceholder.visibility=if (isLoading) View.VISIBLE else View.GONE
        // Visibility changes alter the space the video has, so its height is recomputed every
        // time.
        updatePlayerHeight()
    }

    /**
     * Utility function: parses the number of days from an ISO 8601 duration string, similar to Period.parse
     * @param duration ISO 8601 duration (e.g. P1W, P1M, P1D, P1Y)
     * @return number of days
     */
    private fun parseDurationDays(duration: String): Int {
        // Return 0 if the string does not start with 'P'.
        if (!duration.startsWith("P")) return 0
        // Checks W, then D, then M, then Y, and the first letter found wins. The number is the
        // text between 'P' and that letter. "P1W" gives 7, "P3D" gives 3, "P1M" gives 30 and "P1Y"
        // gives 365. The "0" fallback used by callers has no leading 'P' and gives 0. Text between
        // that is not an integer makes toInt throw NumberFormatException.
        return when {
            duration.contains("W") -> {
                val weekStr = duration.substring(1, duration.indexOf("W"))
                weekStr.toInt() * 7
            }

            duration.contains("D") -> {
                val dayStr = duration.substring(1, duration.indexOf("D"))
                dayStr.toInt()
            }

            duration.contains("M") -> {
                // Parse months, roughly counted as 30 days
                val monthStr = duration.substring(1, duration.indexOf("M"))
                monthStr.toInt() * 30
            }

            duration.contains("Y") -> {
                // Parse years, roughly counted as 365 days
                val yearStr = duration.substring(1, duration.indexOf("Y"))
                yearStr.toInt() * 365
            }

            else -> 0
        }
    }

    /* Returns the index of the first phase with a price of 0, or the last index if none is found (0 without phases). */
    private fun findFreePhaseIndex(
        details: Map<String, ProductDetailAgent>?,
        basePlanIndex: Int
    ): Int {
        // Reads the pricing phases of offer basePlanIndex of the "ai_subscription" product. A null
        // map, missing product or missing phase list gives null, which is treated like an empty
        // list below.
        val phases = details
            ?.get("ai_subscription")
            ?.subscriptionOfferDetails
            ?.get(basePlanIndex)
            ?.pricingPhases
            ?.pricingPhaseList
        if (phases.isNullOrEmpty()) return 0
        val lastIndex = phases.size - 1
        // forEachIndexed is inline, so this return leaves findFreePhaseIndex at the first phase
        // whose price is 0 micros. Example: prices [0, 4990000] give 0, while [1990000, 4990000]
        // give the last index, 1.
        phases.forEachIndexed { i, p -> if (p.priceAmountMicros == 0L) return i }
        return lastIndex
    }

    /** Returns the index of the monthly phase of the monthly plan. */
    private fun findMonthlyPhaseIndex(
        details: Map<String, ProductDetailAgent>?
    ): Int {
        // Uses offer index stateReady, which launchSelectedPlan and updateUi also use for the
        // monthly option.
        return findPhaseIndex(details, stateReady, "P1M")
    }

    /** Returns the index of the last phase with the given billing period, or the last index if none matches (0 without phases). */
    private fun findPhaseIndex(
        details: Map<String, ProductDetailAgent>?,
        basePlanIndex: Int,
        targetPeriod: String
    ): Int {
        val phases = details
            ?.get("ai_subscription")
            ?.subscriptionOfferDetails
            ?.get(basePlanIndex)
            ?.pricingPhases
            ?.pricingPhaseList

        // Lists that are missing or empty give index 0. Callers then read phase 0 through a
        // null-safe chain, which yields null and falls back to "**".
        if (phases.isNullOrEmpty()) return 0
        var lastIndex = phases.size - 1

        // The loop never stops early, so a later match overwrites an earlier one. Periods [P1W,
        // P1M, P1M] with target P1M give 2, and periods with no P1M give the last index.
        phases.forEachIndexed { i, p -> if (p.billingPeriod == targetPeriod) lastIndex = i }
        return lastIndex
    }

    /** Returns the index of the weekly phase of the weekly plan. */
    private fun findWeeklyPhaseIndex(
        details: Map<String, ProductDetailAgent>?
    ): Int {
        // Uses offer index stateFailed, the index the weekly option launches.
        return findPhaseIndex(details, stateFailed, "P1W")
    }

    /** Returns the index of the yearly phase of the yearly plan. */
    private fun findYearlyPhaseIndex(
        details: Map<String, ProductDetailAgent>?
    ): Int {
        // Uses offer index stateIdle, the index the yearly option launches.
        return findPhaseIndex(details, stateIdle, "P1Y")
    }

    /**
     * Logs which plan was tapped, then a general purchase event that is always sent, then starts
     * billing. If no option is selected, only the general event is logged and launchSelectedPlan
     * does nothing.
     */
    private fun onPurchaseClick() {
        if (binding.optionYear.isSelected) {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_plus_screen_click), getString(R.string.param_button),
                getString(R.string.value_subscription_yearly))
        } else if (binding.optionMonth.isSelected) {
            AnalyticsTracker.getInstance().logEvent(
                getString(R.string.event_plus_screen_click), getString(R.string.param_button),
                getString(R.string.value_subscription_monthly)
            )
        } else if (binding.optionWeek.isSelected) {
            AnalyticsTracker.getInstance().logEvent(
                getString(R.string.event_plus_screen_click), getString(R.string.param_button),
                getString(R.string.value_subscription_weekly)
            )
        }
        AnalyticsTracker.getInstance().logEvent(getString(R.string.event_click_paywall_purchase),"","")
        launchSelectedPlan()
    }

    /**
     * The close event is logged first. finish then runs in every case, after any discount page
     * navigation has started.
     */
    private fun onCloseClick() {
        AnalyticsTracker.getInstance().logEvent(getString(R.string.event_plus_screen_click), getString(R.string.param_button),
            getString(R.string.value_subscription_close))
        // Show the discount page only when products are loaded, the user isn't subscribed and the page came from onboarding.
        if (viewModel.productDetailsLiveData.value != null 
            && viewModel.subscribedLiveData.value == false
            && stateDiscount >= 0
            && isOnBoarding) {
            openDiscountPage()
        }

        finish()
    }

    /**
     * The three handlers keep exactly one option selected and then re-render. Null LiveData flags
     * count as false.
     */
    private fun onYearlySelected() {
        binding.optionYear.isSelected = true
        binding.optionMonth.isSelected = false
        binding.optionWeek.isSelected = false
        updateUi(
            viewModel.freeTrialLiveData.value == true,
            viewModel.introOfferLiveData.value == true,
            viewModel.discountLiveData.value == true
        )
    }

    private fun onMonthlySelected() {
        binding.optionYear.isSelected = false
        binding.optionMonth.isSelected = true
        binding.optionWeek.isSelected = false
        updateUi(
            viewModel.freeTrialLiveData.value == true,
            viewModel.introOfferLiveData.value == true,
            viewModel.discountLiveData.value == true
        )
    }

    private fun onWeeklySelected() {
        binding.optionYear.isSelected = false
        binding.optionMonth.isSelected = false
        binding.optionWeek.isSelected = true
        updateUi(
            viewModel.freeTrialLiveData.value == true,
            viewModel.introOfferLiveData.value == true,
            viewModel.discountLiveData.value == true
        )
    }

    /**
     * Opens the in-app webview route with the terms title and URL as extras.
     */
    private  fun onTermsClick(){
        Navigator.NavigationBuilder("/feature/photo/webview")
            .withString("extra_web_title", getString(R.string.setting_term))
            .withString("extra_web_url", ImageFormat.termsUrl())
            .build()
            .navigateFrom(this)
    }

    /**
     * Same webview route as the terms link, carrying the privacy title and URL.
     */
    private fun onPrivacyClick(){
        Navigator.NavigationBuilder("/feature/photo/webview")
            .withString("extra_web_title", getString(R.string.setting_privacy_policy))
            .withString("extra_web_url", ImageFormat.privacyUrl())
            .build()
            .navigateFrom(this)
    }

    private fun startCountdownIfNeeded() {
        // A missing extra gives -1, which is not 36, so the page is treated as not onboarding and
        // the close button is shown at once.
        val fromWhere = intent.getIntExtra("extra_from_where", -1)
        isOnBoarding = fromWhere == 36
        if (isOnBoarding) {
            binding.tvTimeLeft.visibility = View.VISIBLE
            binding.closeButton.visibility = View.GONE
            // Runs for 5000ms with a tick every 1000ms.
            countDownTimer = object : CountDownTimer(5000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Adding 1 keeps the label from showing 0 while time remains. For example,
                    // 4999ms left shows 5 and 999ms left shows 1.
                    val secs = (millisUntilFinished / 1000).toInt() + 1
                    binding.tvTimeLeft.text = secs.toString()
                }
                // The close button only appears once the full countdown has elapsed.
                override fun onFinish() {
                    binding.closeButton.visibility = View.VISIBLE
                    binding.tvTimeLeft.visibility = View.GONE
                }
            }.start()
        } else {
            binding.tvTimeLeft.visibility = View.GONE
            binding.closeButton.visibility = View.VISIBLE
        }
    }

    private fun checkPriceAndShowDialog() {
        // Scheduled two seconds after onCreate. The isFinishing check avoids opening a dialog on
        // an activity that is already closing.
        if (!isFinishing) {

            val phaseIdx = findYearlyPhaseIndex(viewModel.productDetailsLiveData.value)
            val priceStr = viewModel.productDetailsLiveData.value
                ?.get("ai_subscription")
                ?.subscriptionOfferDetails
                ?.get(stateIdle)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(phaseIdx)
                ?.formattedPrice
                ?: "**"
            // "**" is the fallback used by every price lookup. It appears here when product
            // details are still missing or lack the yearly phase, and the blocking notice is shown
            // then.
            if (priceStr == "**") {
                showBlockingNoticeDialog(this)
            }
        }
    }

    private fun launchSelectedPlan() {
        // Maps the selected option to the offer index handed to the view model: stateIdle for
        // yearly, stateReady for monthly, stateFailed for weekly.
        when {
            binding.optionYear.isSelected -> viewModel.launchBillingFlow(
                this,
                stateIdle
            ) // yearly plan
            binding.optionMonth.isSelected -> viewModel.launchBillingFlow(
                this,
                stateReady
            )  // monthly plan
            binding.optionWeek.isSelected -> viewModel.launchBillingFlow(
                this,
                stateFailed
            )  // weekly plan
        }
    }

    private fun openDiscountPage() {
        // Opened from onCloseClick just before this activity finishes.
        Navigator.NavigationBuilder("/feature/photo/subscribediscount")
            .build()
            .navigateFrom(this)
    }

    private fun updateUi(
        freeTrialAvailable: Boolean,
        hasIntroOffer: Boolean,
        hasDiscount: Boolean
    ) {
        // Only the selected option's branch runs; with no option selected, the weekly branch runs.
        // Each branch sets the buy text and the price tips and chooses a savings badge: yearly
        // shows tvOfferTip, monthly shows optionOfferWeek, and weekly hides both.
        when {
            binding.optionYear.isSelected -> {
                val yearlyIndex = findYearlyPhaseIndex(viewModel.productDetailsLiveData.value)
                val formattedPrice =
                    viewModel.productDetailsLiveData.value
                        ?.get("ai_subscription")
                        ?.subscriptionOfferDetails
                        ?.get(stateIdle)  // yearly plan
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(yearlyIndex)
                        ?.formattedPrice
                        ?: "**"
                binding.tvBuy.text = getString(R.string.common_continue)

                // The trial phase is the first zero-price phase of the yearly offer, and its
                // billing period gives the free days. Example: a "P3D" phase yields 3.
                if (freeTrialAvailable) {

                    val trialIndex =
                        findFreePhaseIndex(viewModel.productDetailsLiveData.value, stateIdle)
                    var duration = viewModel.productDetailsLiveData.value
                        ?.get("ai_subscription")
                        ?.subscriptionOfferDetails
                        ?.get(stateIdle)
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(trialIndex)
                        ?.billingPeriod
                        ?: "0"
                    val freeDays = parseDurationDays(duration)

                    // Periodical pricing text
                    val pricePerYear =
                        String.format(getString(R.string.subscribe_year_cost), formattedPrice)
                    // Fills the hint string with the free days and the yearly price text built
                    // just above.
                    val text = String.format(
                        getString(R.string.subscribe_seven_day_hint),
                        freeDays,
                        pricePerYear
                    )

                    binding.tvPriceTip2.text = String.format(
                        getString(R.string.subscribe_trial_description),
                        formattedPrice
                    )

                    binding.tvPriceTip.apply {
                        visibility = View.VISIBLE
                        binding.tvPriceTip2.visibility = View.VISIBLE
                        binding.tvPriceTip.text = text
                    }

                } else {
                    // INVISIBLE keeps tvPriceTip2's space in the layout, while GONE removes
                    // tvPriceTip entirely.
                    binding.tvPriceTip2.visibility=View.INVISIBLE
                    binding.tvPriceTip.visibility = View.GONE
                }

                binding.tvOfferTip.visibility=View.VISIBLE
                binding.optionOfferWeek.visibility = View.GONE
            }

            binding.optionMonth.isSelected -> {
                val monthlyIndex = findMonthlyPhaseIndex(viewModel.productDetailsLiveData.value)
                val formattedPrice =
                    viewModel.productDetailsLiveData.value
                        ?.get("ai_subscription")
                        ?.subscriptionOfferDetails
                        ?.get(stateReady)  // monthly plan
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(monthlyIndex)
                        ?.formattedPrice
                        ?: "**"
                binding.tvBuy.text = getString(R.string.common_continue)
                // Uses the same free-phase lookup and the same hint strings as the yearly branch,
                // applied to the monthly offer.
                if (hasIntroOffer) {
                    val introIndex = findFreePhaseIndex(viewModel.productDetailsLiveData.value, stateReady)
                    val introDur = viewModel.productDetailsLiveData.value
                        ?.get("ai_subscription")
                        ?.subscriptionOfferDetails
                        ?.get(stateReady)
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(introIndex)
                        ?.billingPeriod
                        ?: "0" // fallback
                    val days = parseDurationDays(introDur)
                    val costStr =
                        String.format(getString(R.string.subscribe_year_cost), formattedPrice)
                    val text = String.format(
                        getString(R.string.subscribe_seven_day_hint),
                        days,
                        costStr
                    )
                    binding.tvPriceTip2.apply {
                        binding.tvPriceTip2.visibility = View.VISIBLE
                        binding.tvPriceTip2.text = String.format(
                            getString(R.string.subscribe_trial_description),
                            formattedPrice
                        )
                    }
                    binding.tvPriceTip.apply {
                        visibility = View.VISIBLE
                        binding.tvPriceTip.text = text

                    }
                } else {
                    binding.tvPriceTip2.visibility=View.INVISIBLE
                    binding.tvPriceTip.visibility = View.GONE
                }

                // The monthly option shows the optionOfferWeek badge, whose savings text the
                // product-details observer computes.
                binding.optionOfferWeek.visibility = View.VISIBLE
                binding.tvOfferTip.visibility=View.GONE
            }

            else -> {
                val weeklyIndex = findWeeklyPhaseIndex(viewModel.productDetailsLiveData.value)
                val formattedPrice =
                    viewModel.productDetailsLiveData.value
                        ?.get("ai_subscription")
                        ?.subscriptionOfferDetails
                        ?.get(stateFailed)  // weekly plan
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(weeklyIndex)
                        ?.formattedPrice
                        ?: "**"
                binding.tvBuy.text = getString(R.string.common_continue)
                // tvPriceTip is hidden here, but its text is still set to the weekly cost string.
                binding.tvPriceTip.apply { visibility = View.GONE }
                binding.tvPriceTip.text =
                    String.format(getString(R.string.subscribe_weekly_cost), formattedPrice)
                // Free days come from the weekly offer's first zero-price phase. More than 1 uses
                // the plural hint: "P3D" shows 3. "P1D", or the "0" fallback, shows the singular
                // hint.
                if (hasDiscount) {
                    val weekIndex = findFreePhaseIndex(viewModel.productDetailsLiveData.value, stateFailed)
                    val weekDur = viewModel.productDetailsLiveData.value
                        ?.get("ai_subscription")
                        ?.subscriptionOfferDetails
                        ?.get(stateFailed)
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(weekIndex)
                        ?.billingPeriod
                        ?: "0"
                    val freeDays = parseDurationDays(weekDur)
                    binding.tvPriceTip2.visibility = View.VISIBLE
                    binding.tvPriceTip2.text = when {
                        freeDays > 1 -> String.format(
                            getString(R.string.subscribe_free_days_hint),
                            freeDays
                        )
                        else -> getString(R.string.subscribe_free_day_hint)
                    }
                } else {
                    binding.tvPriceTip2.visibility = View.INVISIBLE
                }

                binding.optionOfferWeek.visibility = View.GONE
                binding.tvOfferTip.visibility=View.GONE
            }
        }
        // The badge depends only on the free-trial flag, not on which option is selected.
        binding.tvRecommended.text =
            getString(
                if (freeTrialAvailable) {
                    R.string.vip_iap_trial_tip
                } else {
                    R.string.subscribe_most_popular
                }
            )
    }

    private fun trackPaywallSource() {
        val fromWhere = intent.getIntExtra("extra_from_where", -1)
        // Maps the numeric launch source to an analytics label. Unlisted values and a missing
        // extra (-1) give an empty label.
        var source = when (fromWhere) {
            18 -> getString(R.string.value_edit)
            36 -> getString(R.string.value_on_boarding)
            16 -> getString(R.string.value_deep_link)
            25 -> getString(R.string.value_homescreen_unlock_premium)
            37 -> getString(R.string.value_face_swap)
            1 -> getString(R.string.value_background)
            27 -> getString(R.string.value_looks)
            31 -> getString(R.string.value_3d_lighting)
            3 -> getString(R.string.value_filters)
            30 -> getString(R.string.value_effects)
            29 -> getString(R.string.value_details)
            5 -> getString(R.string.value_hsl)
            17 -> getString(R.string.value_home)
            20 -> getString(R.string.value_blur)
            22 -> getString(R.string.value_makeup_eyebrows)
            21 -> getString(R.string.value_makeup_eyelashes)
            23 -> getString(R.string.value_makeup_blush)
            11 -> getString(R.string.value_makeup_lipstick)
            12 -> getString(R.string.value_makeup_foundation)
            35 -> getString(R.string.value_magic_ai_background)
            33 -> getString(R.string.value_video_filters)
            34 -> getString(R.string.value_water_mark)
            else -> ""
        }

        /**
         * Falls back to the tracking source passed in the intent.
         */
        if (TextUtils.isEmpty(source)) {
            // Consulted only when the numeric source gave no label. Unknown or missing strings
            // also give "".
            val trackingSource = intent.getStringExtra("sourceTracking")
            source = when (trackingSource) {
                "avatar" -> getString(R.string.value_avatar1)
                "ai_styles" -> getString(R.string.value_ai_style)
                "ai_fashion" -> getString(R.string.value_ai_fashion)
                "ai_background" -> getString(R.string.value_ai_background)
                "text_to_image" -> getString(R.string.value_text_to_image)
                else -> ""
            }
        }
        // When neither source maps to a label, no impression or view events are logged.
        if (!TextUtils.isEmpty(source)) {
            AnalyticsTracker.getInstance().logEvent(
                getString(R.string.event_plus_screen_impression),
                getString(R.string.param_source),
                source
            )

            AnalyticsTracker.getInstance().logEvent(
                getString(R.string.event_view_paywall),
                getString(R.string.param_source),
                source
            )
        }
    }

    fun observeViewModel() {
        // Page entry event initiation
        trackPaywallSource()

        // Push action is recorded when it is determined that the extra_push_message is carried.
        val eventName = intent.getStringExtra("extra_push_message")
        // TextUtils.isEmpty is true for null, so the `!!` below is reached only with a non-empty
        // string.
        if (!TextUtils.isEmpty(eventName)) {
            AnalyticsTracker.getInstance().logEvent(
                getString(R.string.event_push_click),
                getString(R.string.param_event_name),
                eventName!!
            )
        }

        // Registered on this lifecycle, so the observer follows the activity's start, stop and
        // destroy events. It receives a raw-resource URI and the player view.
        lifecycle.addObserver(
            SubscribeBgVideoLifecycle(
                "android.resource://" + packageName + "/2131755012",
                binding.playerView
            )
        )

        // When the loading status changes, only loading is controlled here.
        viewModel.loadingLiveData.observe(this, Observer { isLoading ->
            if (isLoading == true) {
                // A true value shows the dialog. false and null both dismiss it.
                if (!loadingDialog.isShowing) {
                    loadingDialog.show()
                }
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        })

        // Refresh the interface and set it to the current state
        viewModel.freeTrialLiveData.observe(this, Observer {
            // Rendering mixes the new free-trial value with the current intro and discount values.
            updateUi(
                it,
                viewModel.introOfferLiveData.value == true,
                viewModel.discountLiveData.value == true
            )
            setLoadingState(viewModel.subscribedLiveData.value == true)

        })

        // Runs on every product-details update. Offer indexes are updated first, then the labels
        // are computed from the phases, then offer prices are updated, and the page re-renders
        // with the current flags.
        viewModel.productDetailsLiveData.observe(this, Observer { details ->
            viewModel.updateOfferIndexes()

            // 1) Phase index of each plan
            val basePlanYear = findYearlyPhaseIndex(details)
            val basePlanMonth = findMonthlyPhaseIndex(details)
            val basePlanWeek = findWeeklyPhaseIndex(details)

            // 2) Formatted prices of the yearly and weekly plans
            val strYear = details
                ?.get("ai_subscription")
                ?.subscriptionOfferDetails
                ?.get(stateIdle)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(basePlanYear)
                ?.formattedPrice
                ?: "**"

            val strWeek = details
                ?.get("ai_subscription")
                ?.subscriptionOfferDetails
                ?.get(stateFailed)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(basePlanWeek)
                ?.formattedPrice
                ?: "**"
            // The weekly price is shown as the store string unchanged, "**" included.
            binding.tvOfferWeek.text = strWeek

            // With no yearly price, the three yearly labels show "**" inside their format strings
            // and the savings math is skipped.
            if (strYear == "**") {
                binding.tvYearPrice.text =
                    String.format(getString(R.string.subscribe_weekly_cost), strYear)
                binding.tvOfferTip.text =
                    String.format(getString(R.string.subscribe_save_rate_s), strYear)
                binding.tvOfferYear.text =
                    String.format(getString(R.string.subscribe_weekly_cost), strYear)
            } else {
                val yearMicros = details
                ?.get("ai_subscription")
                ?.subscriptionOfferDetails
                ?.get(stateIdle)
                ?.pricingPhases
                ?.pricingPhaseList
                ?.get(basePlanYear)
                ?.priceAmountMicros
                ?: 0L
                val mWVal = details
                    ?.get("ai_subscription")
                    ?.subscriptionOfferDetails
                    ?.get(stateReady)
                    ?.pricingPhases
                    ?.pricingPhaseList
                    ?.get(basePlanMonth)
                    ?.priceAmountMicros
                    ?: 0L

                // 3) Prices in the format of the store's price string
                val pattern = ImageUtils.buildFormatPattern(strYear)
                // Prices come as micros. 29_990_000 becomes "29.99", and that number is placed
                // into the pattern that ImageUtils.buildFormatPattern built from the store's
                // yearly string.
                val yearFloat = yearMicros.toFloat()
                // String.format without a Locale uses the default locale, so the decimal separator
                // follows the device settings.
                val wStr = String.format("%.2f", yearFloat / 1_000_000f)
                val wFormatted = String.format(pattern, wStr)
                // A Long divided by a Float gives a Float. 9_990_000 gives 9.99, which goes into
                // the same yearly-derived pattern.
                val mWFloat = mWVal / 1_000_000f
                val mWStr = String.format("%.2f", mWFloat)
                val mWFormatted = String.format(pattern, mWStr)
                binding.tvYearPrice.text = wFormatted
                binding.tvOfferYear.text = mWFormatted
                // 4) Savings against paying the weekly price for a year
                val yearlyWeeks = 52
                val weekMicros = details
                    ?.get("ai_subscription")
                    ?.subscriptionOfferDetails
                    ?.get(stateFailed)
                    ?.pricingPhases
                    ?.pricingPhaseList
                    ?.get(basePlanWeek)
                    ?.priceAmountMicros
                    ?: 0L
                // Weekly price times 52. Example: 4_990_000 * 52 = 259_480_000 micros.
                val annualTotal = (weekMicros * yearlyWeeks).toFloat()
                // Discount percentage
                val savedWeek = (100f - yearFloat * 100f / annualTotal + 0.5).toInt()
                binding.tvOfferTip.text =
                    String.format(getString(R.string.subscribe_save_rate), savedWeek)
                // 5) Savings of the monthly plan over a year
                val mWMonthsInYear = 12
                // Monthly price times 12, compared with the same weekly annual total. Example: 100
                // - 119_880_000 * 100 / 259_480_000 = 53.80, and adding 0.5 gives 54.30, which
                // truncates to 54.
                val savedMonth = (100f - mWVal * mWMonthsInYear * 100f / annualTotal + 0.5).toInt()

                binding.optionOfferWeek.text =
                    String.format(getString(R.string.subscribe_save_rate), savedMonth)
            }
            // Runs after the labels are set and before updateUi re-renders.
            viewModel.updateOfferPrices()
            updateUi(
                viewModel.freeTrialLiveData.value == true,
                viewModel.introOfferLiveData.value == true,
                viewModel.discountLiveData.value == true
            )
            setLoadingState(viewModel.subscribedLiveData.value == true)
        })

        // Update the layout when the subscription status changes
        viewModel.subscribedLiveData.observe(this, Observer {
            // The subscribed value drives setLoadingState directly.
            setLoadingState(it)
        })

        // Observe the results of the purchase, causing the ViewModel to process the results.
        viewModel.purchasesFlow.observe(this, Observer { purchases ->
            purchases?.let(viewModel::onPurchasesUpdated)
        })

        // Detect successful subscription status and return to the previous page
        viewModel.subscriptionStateLiveData.observe(this, Observer { isSubscribed ->
            if (isSubscribed) {
                // overridePendingTransition(0, 0) after finish removes the exit animation as the
                // page closes with RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
                overridePendingTransition(0, 0)
            }
        })

        // Initial request for product information and status
        viewModel.queryPurchases()
        // Both requests are made after every observer is registered, so their results reach the
        // handlers above.
        viewModel.refreshProducts()
    }

    fun setupViews() {
        // Buy, close, option, terms and privacy clicks each delegate to one handler.
        binding.rlBuy.setOnClickListener { onPurchaseClick() }
        binding.closeButton.setOnClickListener { onCloseClick() }

        // Yearly is the initial selection; the weekly option starts unselected by default. The
        // first updateUi therefore renders the yearly branch.
        binding.optionYear.isSelected = true
        binding.optionMonth.isSelected = false
        binding.optionYear.setOnClickListener { onYearlySelected() }
        binding.optionMonth.setOnClickListener { onMonthlySelected() }
        binding.optionWeek.setOnClickListener { onWeeklySelected() }

        // Assigning flags replaces the Paint's flag set with underline only.
        binding.tvTerms.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvTerms.setOnClickListener { onTermsClick() }

        binding.tvPrivacy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvPrivacy.setOnClickListener { onPrivacyClick() }

        // The fixed value 100 fills the coupon string's placeholder.
        val now = 100
        binding.tvManyPrice.text = getString(R.string.avatar_coupon_monthly, now)

        // Must run in setupViews, because it sets isOnBoarding, which onCloseClick reads.
        startCountdownIfNeeded()
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs once the window exists, so the cutout check has a real window to inspect.
        StatusBarUtils.makeStatusBarTransparentIfCutout(window)

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the window is adjusted before the content is set.
        clearDisplayCutoutFlag()

        setContentView(binding.root)
        // setupViews runs before observeViewModel so that an option is already selected when the
        // first observer calls updateUi.
        setupViews()
        observeViewModel()

        isFullscreen = false

        // On cutout devices the close button and countdown label are moved below the status bar.
        if (StatusBarUtils.hasDisplayCutout(window)){

                window.shiftViewsBelowStatusBar(false, findViewById<View>(R.id.subscribe_close))
                window.shiftViewsBelowStatusBar(false, findViewById<View>(R.id.tv_time_left))

        }


        // Waits two seconds for product details before checkPriceAndShowDialog tests for a yearly
        // price.
        binding.tvYearPrice.postDelayed({
            checkPriceAndShowDialog()
        }, 2000)
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }


}
