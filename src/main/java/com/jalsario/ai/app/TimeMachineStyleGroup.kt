/*
 * Data holder, kept from code shrinking, that names a category and its optional list of
 * TimeMachineStyle entries.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep

@Keep
class TimeMachineStyleGroup(val categoryName: String?, val styles: List<TimeMachineStyle>?)
