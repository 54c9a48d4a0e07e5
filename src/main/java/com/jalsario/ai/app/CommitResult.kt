/*
 * Data holder, kept from code shrinking, that pairs an optional result file with an optional
 * picture URL.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep
import java.io.File

@Keep
class CommitResult(val resultFile: File?, val picUrl: String?)
