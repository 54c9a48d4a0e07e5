/*
 * Two plain states, edit and chosen, with no behaviour of their own.
 */
package app.garretec

enum class EditorMode { EditMode, ChosenMode }
