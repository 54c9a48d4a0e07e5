/*
 * Shows a horizontal strip of AI styles for an image passed in by path, lets the user pick one,
 * and then asks for a like or dislike through a popup. The fragment builds its list view in code
 * and shares an activity-scoped AiStyleViewModel. Taps in StyleAdapter go to the view model, and
 * its position LiveData then drives selection, scrolling and the popup. Locked styles fold open
 * into two variants, thumbnail and overlay. The chosen variant decides whether a like is filed
 * under the style id or under its negation. Likes are kept in memory by that key and are sent to
 * the server only when a pending order exists for it.
 */
package app.avatar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.garretec.GarreTecFetcherProvider
import app.res.ColorIds
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.HttpRequest
import app.ui.buildUrl
import app.ui.ApiHeaders
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.tools.showNoticeDialog
import app.ui.combineArgb
import app.ui.createCustomGradientDrawable
import app.ui.createTintedDrawable
import app.ui.isFragmentInNightMode
import app.ui2.ChoicePopup
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.jalsario.soreal.avatar.AiStyles
import com.jalsario.soreal.avatar.AiStyles.AiStyle
import com.jalsario.soreal.avatar.AiStyles.IntPair
import com.jalsario.soreal.avatar.viewmodels.AiStyleViewModel
import com.jalsario.soreal.tools.showNoticeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class AiStyleFragment : Fragment() {
    private lateinit var aiStyleViewModel: AiStyleViewModel
    private lateinit var vipLauncher: ActivityResultLauncher<Intent>
    private lateinit var styleAdapter: StyleAdapter
    private lateinit var likeWindow: ChoicePopup
    /**
     * Holds the delayed selection coroutine, so a newer position cancels the pending scroll and
     * popup of the older one.
     */
    private var loadJob: Job? = null
    /**
     * Despite its name, maps a style id (negated for the overlay variant) to the like value the
     * user last picked; entries last only as long as the fragment.
     */
    private val positionByStyleId = SparseIntArray(10)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registered on every view creation, before the fragment starts, as the Activity Result
        // API requires; an OK result refreshes the shared fetcher and retries payForOrder with the
        // same launcher.
        vipLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                GarreTecFetcherProvider.garreTecFetcher.refresh()
                aiStyleViewModel.payForOrder(requireActivity() as AppCompatActivity, viewLifecycleOwner, vipLauncher)
            }
        }

        // Taps only go to the view model; the visual selection happens later in the
        // positionLiveData observer. previousPosition here is the variant id, 0 or 1, from
        // StyleViewHolder.onClick, and non-style items such as the header clear the result image.
        styleAdapter = StyleAdapter(isFragmentInNightMode()) { position, previousPosition, aiStyle ->
            aiStyleViewModel.setPosition(position)
            if (aiStyle is AiStyle) {
                aiStyleViewModel.click(requireActivity() as AppCompatActivity, viewLifecycleOwner, aiStyle, previousPosition, vipLauncher)
            } else {
                aiStyleViewModel.setResultImage(styleImage = null)
            }
        }
        val recyclerView = RecyclerView(inflater.context)

        // Side padding is 6dp, top padding 14dp and the height a fixed 86dp; clipToPadding false
        // lets items scroll under the padding.
        val padding = DensityUtils.dpToPx(recyclerView.context, 6f)
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(recyclerView.context, 86f))

        recyclerView.setPadding(padding, DensityUtils.dpToPx(recyclerView.context, 14f), padding, 0)
        recyclerView.layoutParams = layoutParams
        recyclerView.adapter = styleAdapter
        recyclerView.clipToPadding = false
        recyclerView.clipChildren = false
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // performance
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

        // Any scroll hides the like popup, so it never stays beside an anchor that has moved.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                likeWindow.dismiss()
            }
        })

        return recyclerView
    }

    override fun onPause() {
        super.onPause()

        // likeWindow is set only once onViewCreated passes the file check, hence the isInitialized
        // guard.
        if (::likeWindow.isInitialized && likeWindow.isShowing) {
            likeWindow.dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an existing image file, the fragment removes itself and returns before the popup
        // and the view model are set up.
        val imagePath = arguments?.getString("keyAiImagePath")
        val imageFile = imagePath?.let { File(it) }
        if (imageFile?.exists() != true) {
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
            return
        }

        val contextRef = requireContext()
        // The callback receives the like value; a negative value skips the notice dialog but is
        // still stored.
        likeWindow = ChoicePopup(contextRef) { isLike ->
            styleAdapter.chosenStyleId?.let { chosenStyleId ->
                // the second image variant is stored under the negated style id
                val styleId = if (styleAdapter.previousPosition == 0) chosenStyleId else -chosenStyleId
                if (isLike >= 0) showNoticeDialog(requireContext())
                // Stored before any request, so the next popup for this key is opened with this
                // value through positionByStyleId.get and showAt.
                positionByStyleId.put(styleId, isLike)
                // Only keys with a pending order in the view model are reported; all others keep
                // the value locally.
                aiStyleViewModel.pendingOrders[styleId]?.let { orderItem ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        val cancellerKey = "ai_style_like_${orderItem.picUuid}"
                        // Calls tagged with the same picture uuid are cancelled first, so a quick
                        // change of mind leaves only the latest like request running.
                        ApiHeaders.cancelCallsByTag(cancellerKey)
                        val likeRequest = HttpRequest(buildUrl("tbUserStylePicLike/set"))
                        likeRequest.tag = cancellerKey
                        likeRequest.queryParams["picUuid"] = orderItem.picUuid
                        likeRequest.queryParams["isLike"] = isLike
                        likeRequest.queryParams["orderId"] = orderItem.orderId
                        likeRequest.queryParams["styleId"] = orderItem.styleId
                        likeRequest.responseType = object : TypeToken<String>() {}.type
                        likeRequest.request<String>()
                    }
                }
            }
        }

        view.background = createGradientDrawable {
            // bit mask of the rounded corners
            cornerFlags = 3
            cornerRadius = 15f
            colorResIds = intArrayOf(ColorIds.likeColor)
        }

        // The view model is scoped to the activity, so its styles, position and pending orders
        // outlive this view; the reminder dialog, style loading and upload start on every view
        // creation, in this order.
        val viewModel = ViewModelProvider(requireActivity()).get(AiStyleViewModel::class.java).apply {
            showReminderDialog(requireActivity() as AppCompatActivity, this@AiStyleFragment)
            loadStyles(requireContext())
            uploadImage(lifecycleScope, imageFile)
        }
        // Must be set before any tap or vipLauncher result, because both use this lateinit field.
        aiStyleViewModel = viewModel

        viewModel.stylesLiveData.observe(viewLifecycleOwner) { styles ->
            styleAdapter.submitList(styles)
        }
        aiStyleViewModel.positionLiveData.observe(viewLifecycleOwner) { position ->
            loadJob?.cancel()
            likeWindow.dismiss()
            // The first delay runs before selectPosition and the second, 600 + 1200 = 1800 ms,
            // runs after the scroll, so the popup appears only once a selection has stood that
            // long; a newer position cancels both.
            loadJob = lifecycleScope.launch {
                delay(100L)
                val aiStyle = styleAdapter.selectPosition(position)
                // Header and other non-style items get no scroll and no popup.
                if (aiStyle !is AiStyle) return@launch
                val layoutManager = (view as RecyclerView).layoutManager as LinearLayoutManager
                // Scrolls only when the chosen item lies outside the visible range, for example
                // chosen 7 while items 2..5 are visible.
                if (styleAdapter.chosenPosition !in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                    view.smoothScrollToPosition(styleAdapter.chosenPosition)
                }
                delay(600L + 1200)

                // Same key rule as the popup callback: variant 0 uses the id and variant 1 its
                // negation, so id 12 chosen on the overlay gives -12.
                val styleId = if (styleAdapter.previousPosition == 0) aiStyle.id else -aiStyle.id
                // -1 when the user has not yet answered for this key.
                val isLike = positionByStyleId.get(styleId, -1)
                val holder = view.findViewHolderForAdapterPosition(position)
                // Anchors to the checkmark when it is visible, else to the whole item; if the item
                // has no holder on screen, no popup appears.
                val target = (if (holder is StyleAdapter.StyleViewHolder) holder.indicatorView else holder?.itemView) ?: return@launch
                likeWindow.showAt(target, isLike)
            }
        }
    }

    /**
     * Binds AiStyles items, either an AiStyle or an IntPair header, and tracks the chosen position
     * plus the last tapped variant of a locked style.
     */
    class StyleAdapter(
        val isDarkMode: Boolean,
        val onClickListener: (position: Int, previousPosition: Int, aiStyle: AiStyles) -> Unit
    ) : ListAdapter<AiStyles, StyleAdapter.StyleViewHolder>(object : DiffUtil.ItemCallback<AiStyles>() {
        /**
         * AiStyle items match by id; any two IntPair items count as the same item, and mixed types
         * never match.
         */
        override fun areItemsTheSame(oldItem: AiStyles, newItem: AiStyles) =
            if (oldItem is AiStyle && newItem is AiStyle) {
                oldItem.id == newItem.id
            } else {
                oldItem is IntPair && newItem is IntPair
            }

        override fun areContentsTheSame(oldItem: AiStyles, newItem: AiStyles) =
            if (oldItem is AiStyle && newItem is AiStyle) {
                // Only title, free and thumbUrl are compared, so a change to isFold alone triggers
                // no rebind.
                oldItem.title == newItem.title && oldItem.free == newItem.free && newItem.thumbUrl == oldItem.thumbUrl
            } else {
                oldItem is IntPair && newItem is IntPair
            }
    }) {
        private val cornerRadius = 2f
        private val cornerRadiusPx = DensityUtils.dpToPx(cornerRadius)
        // Marks a chosen-state change, so only the selection visuals rebind and thumbnails are not
        // reloaded.
        private val payloadKey = "payloadChosenStatusChange"
        private val chosenDrawable = createGradientDrawable {
            this.cornerRadius = this@StyleAdapter.cornerRadius
            cornerFlags = 12
            colorResIds = intArrayOf(ColorIds.chosenColor)
        }
        private val unchosenDrawable = createGradientDrawable {
            this.cornerRadius = this@StyleAdapter.cornerRadius
            cornerFlags = 12
            colorResIds = intArrayOf(ColorIds.unchosenColor)
        }
        private val coverDrawable = createGradientDrawable {
            this.cornerRadius = this@StyleAdapter.cornerRadius
            cornerFlags = 2
            colors = intArrayOf(combineArgb(0x99000000.toInt(), 0xff000000.toInt()))
        }
        private val likeBackground = createGradientDrawable {
            this.cornerRadius = this@StyleAdapter.cornerRadius
            cornerFlags = 12
            colors = intArrayOf(
                if (isDarkMode) 0x9a2b2b2c.toInt()
                else 0xff000000.toInt()
            )
        }
        private val foldedBackground = createGradientDrawable {
            this.cornerRadius = 7f
            cornerFlags = 15
            colors = intArrayOf(
                if (isDarkMode) 0xff56565b.toInt()
                else 0xffb7b7b7.toInt()
            )
        }
        // Shared by every bind. RGB_565 uses two bytes per pixel instead of four, and
        // GranularRoundedCorners rounds only the top-left and top-right corners.
        private val requestOptions: RequestOptions =
            RequestOptions()
                    .placeholder(
                        createCustomGradientDrawable(
                            cornerRadius,
                            isDarkMode,
                            cornerFlags = 3
                        )
                    )
                    .format(DecodeFormat.PREFER_RGB_565)
                    .transform(GranularRoundedCorners(cornerRadiusPx, cornerRadiusPx, 0f, 0f))

        // Holds the variant id from the last tap, 0 for the thumbnail or title and 1 for the
        // overlay or its title background; despite its name, it is not an adapter position.
        var previousPosition = 0
        // Starts at 0 and changes only through selectPosition.
        var chosenPosition = 0
            private set

        // Layout resource ids double as view types, which onCreateViewHolder inflates directly; an
        // IntPair counts as the header only at position 0 and elsewhere uses the plain style
        // layout.
        override fun getItemViewType(position: Int): Int {
            return if (position == 0 && getItem(position) is IntPair) {
                LayoutRes.item_ai_style_carousel_clothing_header
            } else {
                val aiStyle = getItem(position)
                val isLocked = aiStyle is AiStyle && !aiStyle.free
                if (isLocked) LayoutRes.item_ai_style_carousel_clothing_lock else LayoutRes.item_ai_style_carousel_clothing_style
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return StyleViewHolder(layout)
        }

        // A full bind unfolds first, so a recycled holder drops any folded state left from its
        // last item; locked styles load the thumbnail twice, into the thumbnail and into the
        // overlay.
        override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
            val item = getItem(position)
            if (item is AiStyle) {
                holder.setFolded(false)
                holder.badgeView?.visibility = if (item.free) View.INVISIBLE else View.VISIBLE
                holder.titleView.text = item.title

                Glide.with(holder.thumbImage).load(item.thumbUrl).apply(requestOptions).into(holder.thumbImage)
                holder.overlayView?.apply {
                    if (!item.free) {
                        Glide.with(holder.thumbImage).load(item.thumbUrl).apply(requestOptions).into(this)
                    }
                    visibility = if (item.free) View.INVISIBLE else View.VISIBLE
                }
            } else if (item is IntPair) {
                // item.first is a drawable resource and item.second a string resource; in light
                // mode the drawable is tinted with a fixed color.
                holder.titleView.setText(item.second)

                if (isDarkMode) {
                    holder.thumbImage.setImageResource(item.first)
                } else {
                    holder.thumbImage.setImageDrawable(createTintedDrawable(item.first, 0xff000000.toInt()))
                }
            }
            // The position is passed as the id, and bindChosenState gives position 0 no title
            // background.
            holder.bindChosenState(position)
            // A locked style that is currently chosen is shown folded open.
            if (item is AiStyle && !item.free && position == chosenPosition) holder.setFolded(true)
        }

        override fun onBindViewHolder(holder: StyleViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloadKey in payloads) {
                holder.bindChosenState(position)
                (getItem(position) as? AiStyle)?.let { aiStyle ->
                    if (!aiStyle.free) {
                        val chosen = position == chosenPosition
                        aiStyle.isFold = !chosen
                        holder.setFolded(chosen)
                    }
                }
            } else {
                // Payloads that are empty or lack the key fall back to a full bind.
                onBindViewHolder(holder, position)
            }
        }

        // Null when the chosen item is not an AiStyle, which makes the popup callback do nothing.
        val chosenStyleId: Int?
            get() = (getItem(chosenPosition) as? AiStyle)?.id

        // Notifies both the old and new positions with the payload, so each rebinds only its
        // chosen state; selecting the same position notifies it twice, and getItem fails for a
        // position outside the list.
        fun selectPosition(position: Int): AiStyles {
            val previousPosition = chosenPosition
            chosenPosition = position

            notifyItemChanged(previousPosition, payloadKey)
            notifyItemChanged(chosenPosition, payloadKey)

            return getItem(position)
        }

        inner class StyleViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            private val itemRoot = view

            val thumbImage = view.findViewById<ImageView>(ViewIds.aiStyleItemThumb)
            val overlayView = view.findViewById<ImageView?>(ViewIds.aiStyleItemOverlay)
            private val titleBackgroundView = view.findViewById<TextView?>(ViewIds.aiStyleItemTitleBackground)
            private val checkmarkView = view.findViewById<ImageView>(ViewIds.aiStyleItemCheckmark)
            val titleView = view.findViewById<TextView>(ViewIds.aiStyleItemTitle)
            val badgeView = view.findViewById<ImageView?>(ViewIds.aiStyleItemBadge)

            // some layouts lack part of these views
            private val clickableViews = arrayOf(
                thumbImage, titleView, overlayView, titleBackgroundView
            )

            private val expandContainer = view.findViewById<View?>(ViewIds.aiStyleItemExpandContainer)

            /**
             * While an item is unfolded, the root click listener handles taps; the overlay starts
             * covered by coverDrawable.
             */
            init {
                this.itemView.setOnClickListener(this)
                overlayView?.foreground = coverDrawable
                titleBackgroundView?.background = likeBackground
            }

            /**
             * Moves the checkmark's top and right constraints to the thumbnail for variant 0 and
             * to the overlay otherwise.
             */
            private fun anchorImage(id: Int) {
                checkmarkView.layoutParams = (checkmarkView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToTop = if (id == 0) ViewIds.aiStyleItemThumb else ViewIds.aiStyleItemOverlay
                    rightToRight = topToTop
                }
            }

            /**
             * A folded item takes clicks on each child, so onClick can read which view was hit; an
             * unfolded item routes clicks through the root, and its children are made
             * non-clickable so their touches reach the root.
             */
            private fun setClickEnabled(boolean: Boolean) {
                itemRoot.setOnClickListener(if (boolean) null else this)
                clickableViews.forEach { view: View? ->
                    if (view != null) {
                        if (boolean) {
                            view.setOnClickListener(this)
                        } else {
                            view.isClickable = false
                        }
                    }
                }
            }

            /**
             * Highlights one half of a folded locked item: 0 marks the title, while 1 marks the
             * title background and copies the title text into it. The overlay cover is removed
             * either way, and id is returned so onClick can report it as the tapped variant.
             */
            private fun applyChosenState(id: Int): Int {
                overlayView?.foreground = null

                if (id == 0) { // chosen title
                    titleView.background = chosenDrawable
                    titleBackgroundView?.background = unchosenDrawable
                } else { // chosen cover
                    titleView.background = unchosenDrawable
                    titleBackgroundView?.apply {
                        background = chosenDrawable
                        text = titleView.text
                    }
                }

                anchorImage(id)
                checkmarkView.visibility = View.VISIBLE
                return id
            }

            /**
             * id is an adapter position here: position 0 never gets a title background, other
             * positions show the chosen or unchosen drawable, and the checkmark shows only on the
             * chosen position.
             */
            fun bindChosenState(id: Int) {
                titleView.background = if (id == 0) null
                else {
                    if (chosenPosition == id) chosenDrawable else unchosenDrawable
                }
                checkmarkView.visibility = if (chosenPosition == id) View.VISIBLE else View.INVISIBLE
            }

            /**
             * Does nothing in layouts without the expand container. Folding widens the item from
             * 63dp to 124dp and the margins from 3dp to 9dp; requestLayout is needed because the
             * width is changed in place on the existing layout params.
             */
            fun setFolded(boolean: Boolean) {
                expandContainer?.apply {
                    background = if (boolean) foldedBackground else null

                    itemRoot.layoutParams.width = DensityUtils.dpToPx(itemRoot.context, if (boolean) 124f else 63f)

                    val margin = DensityUtils.dpToPx(itemRoot.context, if (boolean) 9f else 3f)
                    thumbImage.apply {
                        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                            marginStart = margin
                        }
                    }
                    overlayView?.apply {
                        layoutParams = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                            marginEnd = margin
                        }
                    }

                    itemRoot.requestLayout()
                    setClickEnabled(boolean)

                    // Unfolding restores the cover, the default anchor and an empty title
                    // background, while folding reapplies the variant last tapped, so a rebind
                    // keeps the user's half selected.
                    if (!boolean) {
                        // reset views
                        anchorImage(0)
                        titleBackgroundView?.background = likeBackground
                        overlayView?.foreground = coverDrawable

                        checkmarkView.visibility = View.INVISIBLE
                        titleView.background = unchosenDrawable
                        titleBackgroundView?.text = null
                    } else {
                        applyChosenState(previousPosition)
                        titleBackgroundView?.text = titleView.text
                    }
                }
            }

            override fun onClick(v: View?) {
                // Taps are dropped when the position is NO_POSITION, which happens while the item
                // is being removed or the adapter is updating.
                val position = absoluteAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val aiStyle = getItem(position)
                // Free styles and headers always report variant 0. On a locked item the view that
                // was hit picks the variant, and a tap on the root, as on an unfolded item, also
                // gives 0.
                val id = if (aiStyle !is AiStyle || aiStyle.free) {
                    0
                } else {
                    when (v?.id) {
                        ViewIds.aiStyleItemThumb, ViewIds.aiStyleItemTitle -> applyChosenState(0)
                        ViewIds.aiStyleItemOverlay, ViewIds.aiStyleItemTitleBackground -> applyChosenState(1)
                        else -> 0
                    }
                }
                // The listener runs before previousPosition is updated, so during the callback the
                // adapter field still holds the old variant while the parameter carries the new
                // one.
                onClickListener.invoke(position, id, aiStyle)
                previousPosition = id
            }

            /**
             * Null when the checkmark is hidden, in which case the fragment anchors the popup to
             * the whole item.
             */
            val indicatorView: View?
                get() = if (checkmarkView.visibility == View.VISIBLE) checkmarkView else null
        }
    }
}
