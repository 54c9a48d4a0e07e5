/*
 * Supplies the options a choice fragment shows and handles the one picked.
 */
package aigc

import app.choice.ChoiceOption
import app.ui.BaseFragment

interface ChoiceProvider {
    val price: List<ChoiceOption>?
    fun bindFragment(choiceFragment: BaseFragment)
    fun onOptionSelected(choiceFragment: BaseFragment, option: ChoiceOption)
}
