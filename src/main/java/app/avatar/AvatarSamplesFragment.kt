/*
 * Shows a guide screen with correct and incorrect example photos before the user picks their own.
 * Two SampleItem entries each become a section, and each section holds a horizontal RecyclerView
 * of bundled asset images loaded with Glide. AiFashion uses its own button text, subtitles, asset
 * folder and five images per row, while every other feature uses six. The next button logs any
 * missing media permission and then moves to the photo picker with the same arguments. The close
 * button finishes the activity.
 */
package app.avatar

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.pickphoto.PickPhotoFragment
import app.pickphoto.getPickPhotoAction
import app.res.R
import app.ui.BaseFragment
import app.ui.createContrastDrawable
import app.ui.createGradientToggleDrawable
import app.ui.roundCorners
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalsario.soreal.AiFeature

class AvatarSamplesFragment : BaseFragment(R.layout.fragment_sample) {

    /**
     * Assigned in onViewCreated before populateSamples and onClick read it. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var source: AiFeature

    /**
     * iconRes is the section header icon. variant is the badge drawn on every image, and it also
     * selects the good or bad asset pattern. exampleCount is how many images the row shows.
     */
    private class SampleItem(
        val iconRes: Int,
        val title: Int,
        val subtitle: Int,
        val variant: Int,
        val exampleCount: Int,
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.background = ThemeHelper.createBackground(requireContext())

        source = arguments?.getPickPhotoAction() ?: AiFeature.Avatar

        val nextBtn = view.findViewById<TextView>(R.id.next)
        nextBtn.background = createGradientToggleDrawable()

        /**
         * Only AiFashion relabels the next button; every other feature keeps the layout's text.
         */
        if (source == AiFeature.AiFashion) {
            nextBtn.setText(R.string.next_upload_photo)
        }

        nextBtn.setOnClickListener(this)

        view.findViewById<View>(R.id.bottomCross).background = createContrastDrawable(isLightStatusBar())

        /**
         * The step indicator is set to 3 only in the Avatar flow.
         */
        if (source == AiFeature.Avatar) {
            ThemeHelper.setStepText(view, 3)
        }

        val stepLayout = view.findViewById<LinearLayout>(R.id.stepLayout)
        populateSamples(stepLayout)

        view.findViewById<View>(R.id.close).setOnClickListener(this)
    }

    private fun populateSamples(parent: LinearLayout) {
        // The first entry is always the correct section and the second the incorrect one. This
        // order decides which one gets the top margin below.
        val samples = if (source == AiFeature.AiFashion) {
            arrayOf(
                SampleItem(R.drawable.ic_sample_100, R.string.sample_correct_title, R.string.avatar_samples_correct_subtitle_1, R.drawable.ic_sample_104, 5),
                SampleItem(R.drawable.ic_sample_102, R.string.sample_wrong_title, R.string.avatar_samples_wrong_subtitle_1, R.drawable.ic_sample_103, 5),
            )
        } else {
            arrayOf(
                SampleItem(R.drawable.ic_sample_100, R.string.sample_correct_title, R.string.avatar_samples_correct_subtitle, R.drawable.ic_sample_104, 6),
                SampleItem(R.drawable.ic_sample_102, R.string.sample_wrong_title, R.string.avatar_samples_wrong_subtitle, R.drawable.ic_sample_103, 6),
            )
        }
        // Both rows use SampleAdapter with the default view type, so this single shared pool can
        // pass recycled holders from one row to the other.
        val pool = RecyclerView.RecycledViewPool()
        // The 10.5dp padding on each side, together with clipToPadding false, insets the first and
        // last images while still letting items scroll under the padding.
        val horizontalPadding = DensityUtils.dpToPx(parent.context, 10.5f)
        for ((index, item) in samples.withIndex()) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.frame_sample_item, parent, false)

            itemView.findViewById<ImageView>(R.id.isGood).setImageResource(item.iconRes)
            itemView.findViewById<TextView>(R.id.samples).setText(item.title)
            itemView.findViewById<TextView>(R.id.samplesDesc).setText(item.subtitle)

            val sampleList = itemView.findViewById<RecyclerView>(R.id.sampleList)
            sampleList.setRecycledViewPool(pool)
            sampleList.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            sampleList.setHasFixedSize(true)
            sampleList.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            sampleList.clipToPadding = false
            sampleList.clipChildren = false
            val path = if (source == AiFeature.AiFashion) {
                if (item.variant == R.drawable.ic_sample_104)
                    "aiFashionImageExamples/good_%d@3x.jpg"
                else
                    "aiFashionImageExamples/bad_%d@3x.jpg"
            } else {
                if (item.variant == R.drawable.ic_sample_104)
                    "avatar/avatar_good_%d.jpg"
                else
                    "avatar/avatar_bad_%d.jpg"
            }

            sampleList.adapter = SampleAdapter(parent.context, item.variant, item.exampleCount, path)

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only the sections after the first get a 37dp top margin, so spacing appears between
            // sections and not above the first.
            if (index > 0) {
                params.setMargins(0, DensityUtils.dpToPx(context, 37f), 0, 0)
            }
            parent.addView(itemView, params)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                finishActivity()
            }

            R.id.next -> {
                // The missing permission is only reported here; the picker screen asks for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        AnalyticsTracker.getInstance().logEvent("avatar_create", "step", "no_photo_permission")
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AnalyticsTracker.getInstance().logEvent("avatar_create", "step", "no_photo_permission")
                    }
                }
                // Navigation happens whether the permission is granted or not. The same arguments
                // are passed along, so the picker receives the same feature.
                goToFragment(PickPhotoFragment::class.java, arguments)
            }
        }
    }

    override fun applyStatusBar(root: View) {
        updateStatusBarForAll(root.findViewById(R.id.header))
    }

    private class SampleAdapter(
        context: Context,
        private val imageRes: Int,
        private val itemCount: Int,
        private val placeholderPath: String
    ) : RecyclerView.Adapter<SampleViewHolder>() {

        /**
         * These pixel sizes are computed once per adapter and reused for every holder and every
         * Glide request.
         */
        private val itemWidthPx = DensityUtils.dpToPx(context, 103f)
        private val itemHeightPx = DensityUtils.dpToPx(context, 114f)

        /**
         * These options are shared by every bind. RGB_565 uses 2 bytes per pixel instead of 4.
         * Disk caching is off because the images are local assets. override with a single value
         * asks Glide for a square of itemHeightPx.
         */
        private val requestOptions = RequestOptions().roundCorners(18f)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(itemHeightPx)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SampleViewHolder {
            val container = ConstraintLayout(parent.context).apply {
                // ViewGroup.LayoutParams takes width first, so the cell is 114dp wide and 103dp
                // tall. The 103dp square image centered inside it leaves 5.5dp on each side, which
                // spaces the items apart.
                layoutParams = ViewGroup.LayoutParams(itemHeightPx, itemWidthPx)
            }

            val image = AppCompatImageView(container.context).apply {
                id = R.id.image
                // The image is constrained start and end to center it horizontally. Its height
                // already equals the cell height, so no vertical constraint is needed.
                layoutParams = ConstraintLayout.LayoutParams(itemWidthPx, itemWidthPx).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            container.addView(image)

            val badge = AppCompatImageView(container.context).apply {
                id = R.id.badge
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Pinned to the bottom-end corner with a 6dp inset, so the badge sits over the
                    // photo's lower right.
                    val margin = DensityUtils.dpToPx(context, 6f)
                    setMargins(0, 0, margin, margin)
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            container.addView(badge)

            return SampleViewHolder(container)
        }

        /**
         * The count comes from the constructor because there is no backing list; positions exist
         * only to number the asset files.
         */
        override fun getItemCount(): Int = itemCount

        override fun onBindViewHolder(holder: SampleViewHolder, position: Int) {
            // Asset files are numbered from 1, so an item count of 6 loads files _1 through _6.
            val assetPath = String.format(placeholderPath, position + 1)
            // Glide.with(view) ties the request to that view's lifecycle, and into() cancels any
            // earlier load on a recycled holder.
            Glide.with(holder.photoView)
                .load("file:///android_asset/$assetPath")
                .apply(requestOptions)
                .into(holder.photoView)

            // Every image in a row gets the same badge: that section's variant drawable.
            holder.badgeView.setImageResource(imageRes)
        }
    }

    private class SampleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These lookups find the ids assigned to the views built in onCreateViewHolder.
         */
        val photoView: ImageView = view.findViewById(R.id.image)
        val badgeView: ImageView = view.findViewById(R.id.badge)
    }
}
