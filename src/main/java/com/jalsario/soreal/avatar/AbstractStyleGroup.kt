/*
 * Groups styles of one element type under a mutable category name; the sealed subclasses fix that
 * type for avatar, time machine and AI styles.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

@Keep
sealed class AbstractStyleGroup<T>(
    var categoryName: String = "",
    var styles: List<T> = listOf()
) {
    @Keep
    class Avatar() : AbstractStyleGroup<AvatarStyle>() {
        constructor(category: String, styles: List<AvatarStyle>) : this() {
            categoryName = category
            this.styles = styles
        }
    }

    @Keep
    class TimeMachine : AbstractStyleGroup<TimeMachineStyle>()

    @Keep
    class AiStyle : AbstractStyleGroup<AiStyles.AiStyle>()
}
