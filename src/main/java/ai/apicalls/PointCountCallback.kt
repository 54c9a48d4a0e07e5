/*
 * Singleton callback that saves each received GarreTec pointCount into AppPrefs.
 */
package ai.apicalls

import app.image.AppPrefs
import com.jalsario.soreal.avatar.GarreTec

/**
 * 点数回调 —— 将 [GarreTec] 中的点数保存到本地
 */
internal object PointCountCallback : (GarreTec) -> Unit {
    override fun invoke(point: GarreTec) {
        AppPrefs.setAiPointsValue(point.pointCount)
    }
}
