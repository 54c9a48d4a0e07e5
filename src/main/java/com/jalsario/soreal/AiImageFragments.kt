package com.jalsario.soreal

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.avatar.AiStyleFragment

/**
 * The AI-style picker that the photo editor's AI style screen shows, made for the photo at the
 * given path.
 */
object AiImageFragments {
    @JvmStatic
    fun create(imagePath: String): Fragment = AiStyleFragment().apply {
        arguments = Bundle().apply { putString("keyAiImagePath", imagePath) }
    }
}
