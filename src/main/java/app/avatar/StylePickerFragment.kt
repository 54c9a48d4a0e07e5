/*
 * Shows a horizontal strip of style thumbnails and keeps its highlighted entry in step with a view
 * model scoped to the activity. The fragment builds a RecyclerView in code, feeds the view model's
 * style list into the adapter and forwards item taps to the view model's select call. Selection
 * changes come back through an observer, and the adapter then moves a border overlay between rows
 * with a payload, so only its visibility is rebound. styleAdapter is assigned after the selection
 * observer is registered, so it must be set before that observer first runs.
 */
package app.avatar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.garretec.GenerativeViewModel
import app.res.ColorIds
import app.res.LayoutRes
import app.ui.ItemViewHolder
import app.ui.roundCorners
import app.ui.createPlainItem
import app.ui.createCustomGradientDrawable
import app.ui.createTitledItem
import app.ui.isFragmentInNightMode
import app.ui.styleDiffCallback
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.jalsario.soreal.avatar.GenerativeStyles

class StylePickerFragment : Fragment() {

    class StyleAdapter(
        context: Context,
        private val isDarkMode: Boolean,
        private val onClickListener: (Int) -> Unit
    ) : ListAdapter<GenerativeStyles, ItemViewHolder>(
        styleDiffCallback()
    ) {
        /**
         * Starts at 0, so the first row shows the border before any selection arrives.
         */
        private var selectedPosition: Int = 0
        private val cornerRadius = 6f
        private val thumbSize = 80f
        private val payloadKey = "payloadChosenStatusChange"
        /**
         * onCreateViewHolder sets this one drawable instance on the secondary icon of every
         * holder.
         */
        private val selectedBorder = createGradientDrawable {
            strokeColor = ContextCompat.getColor(context, ColorIds.SELECTED_BORDER)
            strokeWidth = 2f
            this.cornerRadius = this@StyleAdapter.cornerRadius
            cornerFlags = 15
        }

        /**
         * Full bind: sets the lock badge and thumbnail for fill items, then sets the border's
         * visibility for every item type.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.setPosition(position)
            val item = getItem(position)
            when (item) {
                is GenerativeStyles.GenerativeFill -> {
                    holder.primaryIcon?.visibility = if (item.locked) {
                        View.VISIBLE
                    }
                    else {
                        View.INVISIBLE
                    }
                    // The placeholder uses the same corner radius and night-mode flag, so the
                    // empty slot matches the loaded image.
                    Glide.with(holder.thirdIcon)
                        .load(item.thumb)
                        .placeholder(createCustomGradientDrawable(cornerRadius, isDarkMode))
                        .roundCorners(cornerRadius)
                        .into(holder.thirdIcon)
                }
                is GenerativeStyles.NoneStyle -> {
                }
            }

            // INVISIBLE rather than GONE keeps the overlay's space, so rows don't change size when
            // selection moves.
            holder.secondaryIcon?.visibility = if (position == selectedPosition) {
                View.VISIBLE
            }
            else {
                View.INVISIBLE
            }
        }

        override fun onBindViewHolder(
            holder: ItemViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            when {
                // A payload from setSelectedPosition toggles only the border and skips the Glide
                // reload. An empty or different payload list falls through to a full bind.
                payloads.contains(payloadKey) -> {
                    holder.secondaryIcon?.visibility = if (position == selectedPosition) {
                        View.VISIBLE
                    }
                    else {
                        View.INVISIBLE
                    }
                }
                else -> onBindViewHolder(holder, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val context = parent.context
            return when (viewType) {
                LayoutRes.NONE_STYLE -> {
                    // Both factories get the same 80 by 80 size, so titled and plain rows line up
                    // in the strip.
                    createTitledItem(context, thumbSize, thumbSize, 2f, onClickListener)
                }
                else -> createPlainItem(context, thumbSize, thumbSize, 2f, onClickListener)
            }.apply {
                secondaryIcon?.setImageDrawable(selectedBorder)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // A NoneStyle gets the titled layout only at index 0. For a list of NoneStyle,
                // fill, fill, position 0 maps to NONE_STYLE and positions 1 and 2 map to STYLE.
                position == 0 && getItem(position) is GenerativeStyles.NoneStyle -> {
                    LayoutRes.NONE_STYLE
                }
                else -> LayoutRes.STYLE
            }
        }

        /**
         * Rebinds the old row and the new row with the payload. Moving from 0 to 3 refreshes rows
         * 0 and 3 only. Selecting the current position notifies the same row twice.
         */
        fun setSelectedPosition(position: Int) {
            val previousItem = selectedPosition
            selectedPosition = position
            notifyItemChanged(previousItem, payloadKey)
            notifyItemChanged(selectedPosition, payloadKey)
        }
    }

    private lateinit var styleAdapter: StyleAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Taking the view model from requireActivity lets other fragments of the same activity
        // share its state.
        val garreTecVm = ViewModelProvider(requireActivity())[GenerativeViewModel::class.java]
        garreTecVm.selection.observe(
            viewLifecycleOwner,
            Observer {
                styleAdapter.setSelectedPosition(it)
            }
        )
        // A tap passes the clicked position, together with the view lifecycle scope, so work
        // started by select is tied to this view.
        styleAdapter = StyleAdapter(
            requireContext(),
            isFragmentInNightMode(),
            onClickListener = {
                garreTecVm.select(
                    viewLifecycleOwner.lifecycleScope,
                    it
                )
            }
        )

        garreTecVm.styles.observe(
            viewLifecycleOwner,
            Observer { items ->
                styleAdapter.submitList(items)
            }
        )
        // The height is fixed at 137dp with 27dp top padding. With clipToPadding off, items can
        // scroll under the side padding.
        return RecyclerView(inflater.context).apply {
            val rvPadding = DensityUtils.dpToPx(context, 10f)
            val rvHeight = DensityUtils.dpToPx(context, 137f)

            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rvHeight
            )
            setPadding(
                rvPadding,
                DensityUtils.dpToPx(context, 27f),
                rvPadding,
                0
            )

            adapter = styleAdapter
            clipToPadding = false
            clipChildren = false
            overScrollMode = View.OVER_SCROLL_NEVER
            // Fixed size is allowed because the fixed layout params, not the adapter contents, set
            // the view's size.
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            background = createGradientDrawable {
                cornerFlags = 3
                cornerRadius = 15f
                colors = intArrayOf(ContextCompat.getColor(inflater.context, ColorIds.STYLE_BACKGROUND))
            }
        }
    }
}
