package app.choice

/**
 * One option of the source-choice screen: its icon, its title, the points it costs (description)
 * and the value handed on when it is chosen.
 */
class ChoiceOption(val icon: Int, val name: Int, val description: Int, val value: Any?)
