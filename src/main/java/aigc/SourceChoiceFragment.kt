/*
 * Shows up to two options from a ChoiceProvider and submits the one the user picks. The pick-photo
 * action in the arguments chooses the provider. onViewCreated binds the provider's price list to
 * the two option views and wires their clicks. Option clicks move the chosen flag between the
 * views. The submit button reads that flag back, passes the matching option to the provider and
 * logs a task event.
 */
package aigc

import android.os.Bundle
import android.view.View
import app.avatar.GarreTecFragment
import app.choice.ChoiceOption
import app.payment.keyForType
import app.payment.submitTaskEvent
import app.pickphoto.getPickPhotoAction
import app.ui.BaseFragment
import app.ui.EnableViewRunnable
import app.ui.createGradientToggleDrawable
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.R
import com.jalsario.soreal.avatar.widgets.IconTitlePointsView
import com.jalsario.soreal.trackEvent
import com.jalsario.soreal.widgets.GarreTecCountShowView
import com.jalsario.soreal.widgets.TitleLayoutView

class SourceChoiceFragment : BaseFragment(R.layout.H) {

    private lateinit var sourceIntent: AiFeature

    private var choiceProvider: ChoiceProvider? = null
    private lateinit var bgViews: List<IconTitlePointsView>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TitleLayoutView>(R.id.l1).setOnClickListener(this)

        view.findViewById<View>(R.id.N2).apply {
            background = createGradientToggleDrawable()
            setOnClickListener(this@SourceChoiceFragment)
        }

        // With no arguments or no action, the screen behaves as UpscaleVideo.
        sourceIntent = arguments?.getPickPhotoAction() ?: AiFeature.UpscaleVideo
        // Only UpscaleVideo and UpscaleImage2 get a provider. For any other action it stays null,
        // so no options are bound and submitSelection does nothing.
        choiceProvider = when {
            sourceIntent == AiFeature.UpscaleVideo -> UpscaleResolutionPresenter()
            sourceIntent == AiFeature.UpscaleImage2 -> UpscaleSetupHelper()
            else -> null
        }
        choiceProvider?.bindFragment(this)

        // P2 holds option 0 and O2 holds option 1, the same indices onClick passes to
        // selectOption.
        bgViews = bindOptionViews(view, choiceProvider?.price, R.id.P2, R.id.O2)

        val pointCount = view.findViewById<GarreTecCountShowView>(R.id.i)
        pointCount.observeLifecycle(viewLifecycleOwner)
        pointCount.setOnClickListener(this)
    }

    private fun bindOptionViews(view: View, options: List<ChoiceOption>?, vararg ids: Int): List<IconTitlePointsView> {
        // With no options, the views are left as the layout defines them and bgViews is empty.
        options ?: return emptyList()

        // A missing option hides its view and passes the selection on to the next one.
        var chosenIndex = 0
        return buildList(ids.size) {

            for (idIndex in ids.indices) {
                val itemView = view.findViewById<IconTitlePointsView>(ids[idIndex])
                // Example with one option: view 0 is chosen and shown. View 1 is not chosen, is
                // hidden, and chosenIndex becomes 2.
                itemView.gradientStrokeView.isChosen = idIndex == chosenIndex
                itemView.setOnClickListener(this@SourceChoiceFragment)

                val iconTitlePointsOption = options.getOrNull(idIndex)
                if (iconTitlePointsOption == null ) {
                    itemView.visibility = View.GONE
                    chosenIndex = idIndex + 1
                } else {
                    itemView.visibility = View.VISIBLE
                    itemView.updateContent(iconTitlePointsOption.icon, iconTitlePointsOption.name, iconTitlePointsOption.description)
                }
                add(itemView)
            }

        }
    }

    private fun selectOption(optionIndex: Int) {
        for (index in bgViews.indices) {
            val iconTitlePointsView = bgViews[index]
            iconTitlePointsView.gradientStrokeView.isChosen = index == optionIndex
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.y2 -> {
                finishActivity()
            }
            R.id.P2 -> {
                selectOption(0)
            }
            R.id.O2 -> {
                selectOption(1)
            }

            R.id.N2 -> {
                // Disabled before submitting, with a runnable posted 1000 ms later, so a quick
                // second tap in that window is ignored.
                v.isEnabled = false
                submitSelection()
                v.postDelayed(EnableViewRunnable(v), 1000)
            }

            R.id.i -> {
                v.isEnabled = false
                goToFragment(GarreTecFragment::class.java)
                v.postDelayed(EnableViewRunnable(v), 1000)
            }
        }
    }

    private fun submitSelection() {
        // The last chosen view wins. If none is chosen, option 0 is submitted.
        var currentIndex = 0
        for (itemIndex in bgViews.indices) {
            if (bgViews[itemIndex].gradientStrokeView.isChosen) {
                currentIndex = itemIndex
            }
        }

        // Nothing is submitted or tracked without a provider or an option at that index.
        choiceProvider?.price?.getOrNull(currentIndex)?.let { option ->
            choiceProvider?.onOptionSelected(this, option)

            val taskKey = submitTaskEvent(keyForType(sourceIntent))
            trackEvent(taskKey)
        }
    }
}
