/*
 * Data holder, kept from code shrinking, that names a category and its optional list of
 * GalbeRioStyle entries.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep

@Keep
class GalbeRioStyleGroup(val categoryName: String?, val styles: List<GalbeRioStyle>?)
