/*
 * Shows the user's point balance above a three-tab history of point records. On view creation it
 * links the tab strip to a ViewPager, styles a title-bar button that opens a checkout screen, and
 * observes both the fetcher's point LiveData and an expiry event bus. It then starts a fetch
 * behind an optional progress dialog. Each point emission removes any retry button, installs the
 * pager adapter once, asks the activity-scoped AiPointsViewModel to load records, and draws the
 * count as a large number followed by smaller text. Each tab is a PointListFragment that picks one
 * of three record LiveData from that same view model.
 */
package app.avatar

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.analytics.AnalyticsTracker
import app.garretec.GarreTecFetcherProvider
import app.garretec.AiPointsViewModel
import app.ui3.createGradientDrawable
import app.res.ColorIds
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.ClickDebouncer
import app.ui.ImageTextViewHolder2
import app.ui.isFragmentInNightMode
import com.SelneTix.tools.DensityUtils
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.avatar.GarreTec
import com.jalsario.soreal.avatar.GarreTecRecord
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.widgets.ScrollableLabView
import com.jalsario.soreal.widgets.TitleLayoutView
import kotlinx.coroutines.launch

/**
 * The layout root must be a ConstraintLayout, because showRetryButton casts it. Back and title-bar
 * clicks both arrive in onClick, since this fragment passes itself as the listener.
 */
class GarreTecFragment : BaseFragment(LayoutRes.fragment_ai_point) {

    // MARK: Fields
    private lateinit var viewPager: ViewPager
    /**
     * Stays INVISIBLE until setupViewPager runs, and is hidden again when the retry button
     * appears, so it shows only alongside a working pager.
     */
    private lateinit var dividerLine: View
    private lateinit var garreTecExpireShow: TextView
    private lateinit var garreTecShow: TextView
    /**
     * Scoped to the activity, so this fragment and every PointListFragment page share one
     * instance; records requested by loadRecordData reach the pages through it.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[AiPointsViewModel::class.java] }
    /**
     * Computed on first use and then cached for the life of this fragment instance.
     */
    private val isNightMode by lazy { isFragmentInNightMode() }

    // MARK: Request
    private fun doRequest(rootView: View) {
        // Runs in lifecycleScope, so the fetch is cancelled when the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            val fetcher = GarreTecFetcherProvider.getGarreTecFetcher()
            // The dialog is optional: without a module dependency the fetch runs with no progress
            // UI.
            val dialog = getModuleDependency()?.createDialog(rootView.context)
            dialog?.show()
            val garreTec = try {
                fetcher.fetchGarreTec()
            } finally {
                // The finally block dismisses the dialog even if fetchGarreTec throws or the
                // coroutine is cancelled; the exception itself still propagates.
                dialog?.dismiss()
            }
            // The retry button appears only when this call returned null and the LiveData holds no
            // earlier value, so a cached balance keeps showing. Results are not drawn here;
            // drawing happens in the pointLiveData observer.
            if (garreTec == null && fetcher.pointLiveData.value == null) {
                showRetryButton(rootView)
            }
        }
    }

    // MARK: Point display
    private fun updatePointText(pointCount: Int, expireInfo: String) {
        // Only counts above 1 use the plural string, so 0 and 1 both take the singular form.
        val stringRes = if (pointCount > 1) StringRes.aip_point_count_plural else StringRes.aip_point_count
        val text = getString(stringRes, pointCount)
        val spannable = SpannableString(text)
        val color = (if (isNightMode) Color.WHITE else Color.BLACK).let { ColorStateList.valueOf(it) }
        val bigStyle = TextAppearanceSpan(null, Typeface.BOLD, DensityUtils.dpToPx(context, 40f), color, color)
        val smallStyle = TextAppearanceSpan(null, Typeface.NORMAL, DensityUtils.dpToPx(context, 17f), color, color)
        // Assumes the formatted text begins with the digits of pointCount. For 250, numLength is
        // 3: characters 0 to 2 get the 40dp bold span and the rest get the 17dp normal span.
        val numLength = pointCount.toString().length
        spannable.setSpan(bigStyle, 0, numLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(smallStyle, numLength, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        garreTecShow.text = spannable
        // An empty expiry string sets the line to GONE, so it takes no layout space.
        if (expireInfo.isEmpty()) {
            garreTecExpireShow.visibility = View.GONE
        } else {
            garreTecExpireShow.visibility = View.VISIBLE
            garreTecExpireShow.text = expireInfo
        }
    }

    /**
     * Called from both the point LiveData and the expiry event. Records are reloaded here only
     * when the GarreTec reports expiry data.
     */
    private fun renderPoint(garreTec: GarreTec) {
        val count = garreTec.pointCount
        updatePointText(count, garreTec.getExpireInfo(requireContext()))
        if (garreTec.hasExpireData()) {
            loadRecordData()
        }
    }

    /**
     * Runs before rendering, so any leftover retry button is removed and the pager adapter exists
     * before records are requested.
     */
    private fun refresh(rootView: View) {
        setupViewPager(rootView)
        loadRecordData()
    }

    // MARK: Tab colors
    private fun createTabTextColors(): ColorStateList {
        // The selected color is read from resources on each call; only the unselected color
        // depends on night mode.
        val selectedColor = ContextCompat.getColor(requireContext(), ColorIds.main_color)
        return if (isNightMode) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            // Entries match in order, so the checked state takes selectedColor. The unchecked
            // entry uses opaque white, here in night mode.
            val colors = intArrayOf(selectedColor, Color.WHITE)
            ColorStateList(states, colors)
        } else {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            // Same layout as the night branch, but unchecked tabs use opaque black.
            val colors = intArrayOf(selectedColor, Color.BLACK)
            ColorStateList(states, colors)
        }
    }

    // MARK: Records
    private fun loadRecordData() {
        // Fire-and-forget: the view model updates its record LiveData, and the PointListFragment
        // pages observe that.
        lifecycleScope.launch {
            viewModel.loadGarreTecRecord()
        }
    }

    // MARK: Retry
    private fun showRetryButton(rootView: View) {
        val retryId = ViewIds.retryButton
        // Returns early when a retry button already exists, so repeated failures never add
        // duplicates.
        if (rootView.findViewById<View>(retryId) != null) return

        dividerLine.visibility = View.INVISIBLE

        // Smart-casts rootView for addView, and throws ClassCastException if the layout root is
        // not a ConstraintLayout.
        rootView as ConstraintLayout
        val retryButton = AppCompatImageView(rootView.context).apply {
            id = retryId
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Full width, placed 120dp below the title layout; no other constraints are set.
                topToBottom = ViewIds.titleLayout
                setMargins(0, DensityUtils.dpToPx(context, 120f), 0, 0)
            }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(DrawableRes.retry_button)
        }
        rootView.addView(retryButton)
        retryButton.setOnClickListener {
            // Reruns the whole fetch. The button stays until setupViewPager removes it on the next
            // point emission.
            doRequest(rootView)
        }
    }

    // MARK: ViewPager
    private fun setupViewPager(rootView: View) {
        // Found by id rather than by a stored reference, so removal works no matter how the button
        // was added.
        val retry = rootView.findViewById<View>(ViewIds.retryButton)
        if (retry != null && rootView is ConstraintLayout) {
            rootView.removeView(retry)
        }
        dividerLine.visibility = View.VISIBLE
        // The adapter is installed only once. It uses childFragmentManager, so the pages belong to
        // this fragment.
        if (viewPager.adapter == null) {
            viewPager.adapter = PointPagerAdapter(requireContext(), childFragmentManager)
        }
    }

    // MARK: Inner classes

    class PointPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        // Page title
        override fun getPageTitle(position: Int): CharSequence {
            // Position 0 is all records, 1 is earned and any other position is consumed. This must
            // match the LiveData choice in PointListFragment.onViewCreated.
            val res = when (position) {
                0 -> StringRes.aip_point_all_local
                1 -> StringRes.aip_point_earned
                else -> StringRes.aip_point_consumed
            }
            return context.getString(res)
        }

        // Page fragment
        override fun getItem(position: Int): Fragment {
            // The position becomes the page's filter index. FragmentPagerAdapter calls this only
            // when no fragment already exists for that position.
            return PointListFragment(position)
        }

        // Page count
        override fun getCount(): Int {
            // Must stay in step with getPageTitle and the three LiveData branches.
            return 3
        }
    }

    /**
     * The default index -1 falls into the else branch, so a page built without an index shows
     * otherRecords.
     */
    class PointListFragment @JvmOverloads constructor(private val index: Int = -1) : Fragment() {
        private lateinit var recyclerView: RecyclerView
        private lateinit var garreTecAdapter: RecordAdapter

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // The list is built in code rather than inflated. Fixed size and no item animator suit
            // lists that are swapped wholesale.
            recyclerView = RecyclerView(requireContext()).apply {
                setHasFixedSize(true)
                setItemAnimator(null)
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                // With 14dp top and bottom padding, items can scroll into the padded area instead
                // of being clipped at it.
                clipToPadding = false
                val padding = DensityUtils.dpToPx(context, 14f)
                setPadding(0, padding, 0, padding)
            }
            return recyclerView
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            // Saved so that a page recreated through the no-argument constructor, where index is
            // -1, still recovers its filter.
            outState.putInt("index", index)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val vm = ViewModelProvider(requireActivity())[AiPointsViewModel::class.java]
            // A saved index wins; on a fresh page savedInstanceState is null, so the constructor
            // index is used.
            val filterIndex = savedInstanceState?.getInt("index") ?: index
            val liveData = when (filterIndex) {
                0 -> vm.allRecords
                1 -> vm.typeOneRecords
                else -> vm.otherRecords
            }
            liveData.observe(viewLifecycleOwner) { records ->
                if (::garreTecAdapter.isInitialized) {
                    garreTecAdapter.setRecords(records)
                } else {
                    // The theme is read once, when the adapter is created.
                    garreTecAdapter = RecordAdapter(records, isFragmentInNightMode())
                    recyclerView.adapter = garreTecAdapter
                }
            }
        }
    }

    class RecordAdapter(
        private var records: List<GarreTecRecord>,
        val isDarkMode: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Records use recordType, and the single placeholder row uses emptyType.
         */
        private val recordType = 0
        private val emptyType = 1

        @SuppressLint("NotifyDataSetChanged")
        fun setRecords(new: List<GarreTecRecord>) {
            records = new
            // Rebinds every row with no diffing.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // An empty list still reports one item so the placeholder row can appear; 5 records
            // give a count of 5.
            return if (records.isEmpty()) 1 else records.size
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 of an empty list is the placeholder.
            return if (position == 0 && records.isEmpty()) emptyType else recordType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is RecordViewHolder) {
                // Record holders index straight into records; the placeholder holder never reads
                // the list.
                holder.bind(records[position])
            } else if (holder is ImageTextViewHolder2) {
                holder.bind(DrawableRes.ic_point_record_empty, StringRes.aip_empty_text)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == recordType) {
                val view = LayoutInflater.from(parent.context).inflate(LayoutRes.item_point_record, parent, false)
                RecordViewHolder(view)
            } else {
                val topMargin = DensityUtils.dpToPx(parent.context, 10f)
                val view = LayoutInflater.from(parent.context).inflate(LayoutRes.im_txt_item_vh2, parent, false)
                // Text is 15sp with 60dp side margins and a 10dp top margin. The margins apply
                // only when the text view's params are ConstraintLayout ones.
                val holder = ImageTextViewHolder2(view, 136f, 0f)
                holder.textView.textSize = 15f
                val sideMargin = DensityUtils.dpToPx(parent.context, 60f)
                (holder.textView.layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(sideMargin, topMargin, sideMargin, 0)
                holder
            }
        }

        /**
         * Declared inner so bind can read the adapter's isDarkMode.
         */
        inner class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val typeView: TextView = view.findViewById(ViewIds.recordProfile)
            private val dateView: TextView = view.findViewById(ViewIds.recordDate)
            private val amountView: TextView = view.findViewById(ViewIds.recordAmount)

            @SuppressLint("SetTextI18n")
            fun bind(record: GarreTecRecord) {
                typeView.text = record.getProfile()
                dateView.text = record.getDate()
                // Type 1 is shown as a gain, with "+" and the accent color; every other type gets
                // "-" and white or black by theme. Type 1 with amount 20 shows "+20".
                amountView.text = (if (record.getType() == 1) "+" else "-") + record.getAmount()
                val color = if (record.getType() == 1) 0xFFE7C072.toInt()
                            else if (isDarkMode) Color.WHITE else Color.BLACK
                amountView.setTextColor(color)
            }
        }
    }

    // MARK: Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.background = ThemeHelper.createBackground(requireContext())

        dividerLine = view.findViewById(ViewIds.dividerLine)
        // Hidden until setupViewPager shows it.
        dividerLine.visibility = View.INVISIBLE

        // The back click is handled in onClick, which finishes the activity.
        view.findViewById<View>(ViewIds.backButton).setOnClickListener(this)

        viewPager = view.findViewById<ViewPager>(ViewIds.recPagerId).apply {
            // Keeps two pages on each side alive, so all three pages stay created and observing.
            offscreenPageLimit = 2
        }
        view.findViewById<ScrollableLabView>(ViewIds.tabLayoutId).apply {
            setTextColor(createTabTextColors())
            setupWithViewPager(viewPager)
        }

        garreTecExpireShow = view.findViewById(ViewIds.garreTecExpireShow)
        garreTecShow = view.findViewById(ViewIds.garreTecShow)

        // The !! fails fast if the title layout is missing; the right text view is styled only
        // when present.
        view.findViewById<TitleLayoutView>(ViewIds.titleLayout)!!.rightTextView?.apply {
            setTextColor(Color.WHITE)
            setTextSize(13f)
            setPadding(0, 0, 0, 0)
            // The button is 76dp by 30dp, vertically centered at the parent's end with a 15dp end
            // margin.
            val params = ConstraintLayout.LayoutParams(
                DensityUtils.dpToPx(context, 76f),
                DensityUtils.dpToPx(context, 30f)
            )
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            gravity = Gravity.CENTER_VERTICAL
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.setMargins(0, 0, DensityUtils.dpToPx(context, 15f), 0)
            layoutParams = params
            gravity = Gravity.CENTER
            // A left-to-right gradient background with a corner radius of 15.
            background = createGradientDrawable {
                cornerFlags = 15
                cornerRadius = 15f
                colors = intArrayOf(-15177741, -94732)
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
            // A click opens the checkout screen through onClick.
            setOnClickListener(this@GarreTecFragment)
        }

        // Each emission refreshes the pager and then renders. Observing with viewLifecycleOwner
        // stops updates once the view is destroyed.
        GarreTecFetcherProvider.getGarreTecFetcher().pointLiveData.observe(viewLifecycleOwner) { garreTec ->
            refresh(view)
            renderPoint(garreTec)
        }

        // Started after the observer is registered, so a value posted during the fetch reaches the
        // view.
        doRequest(view)

        view.findViewById<View>(ViewIds.garreTecTextBg).background = createGradientDrawable {
            cornerFlags = 3
            cornerRadius = 20f
            colors = intArrayOf(if (isNightMode) Color.BLACK else Color.WHITE)
        }

        // Expiry events only re-render the points; they do not rebuild the pager.
        FlowBus.getBus<GarreTec>("keyGarreTecExpiredEvent").observe(viewLifecycleOwner.lifecycle) { garreTec ->
            renderPoint(garreTec)
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks rejected by the debouncer are dropped before any id check.
        if (!ClickDebouncer.allowClick(v)) return
        val id = v?.id
        // Back finishes the activity, the right title text opens checkout, and any other id is
        // ignored.
        if (id != ViewIds.backButton) {
            if (id != ViewIds.rightTextView) return
            val context = requireContext()
            val bundle = Bundle().apply {
                putBoolean("keyIsStartActivityForResult", true)
            }
            // The bundle flag goes to the checkout fragment. The analytics event is logged after
            // the start call returns.
            context.startActivity(createFragmentIntent(context, GarreTecCheckoutFragment::class.java, bundle))
            AnalyticsTracker.getInstance().logEvent("ai_points_screen", "click", "get_points")
        } else {
            finishActivity()
        }
    }

    override fun applyStatusBar(rootView: View) {
        // The !! makes a missing title layout fail here, not inside the status-bar helper.
        updateStatusBarForAll(rootView.findViewById(ViewIds.titleLayout)!!)
    }
}
