/*
 * Each payment method fills a request's parameter map with its numeric code, a per-scene safety
 * nonce and, for SubscriptionFree only, a purchase token. GarreTec alone also has its fetcher
 * reset through resetIfGarreTec.
 */
package app.payment

import android.util.ArrayMap
import app.garretec.GarreTecFetcherProvider
import app.ui.getSceneNonce
import com.jalsario.soreal.getModuleDependency

/**
 * AIフィーチャーの支払い種別。
 */
enum class AiPayType(val value: Int) {
    GarreTec(1),
    Free(2),
    VideoUnlock(3),
    SubscriptionFree(4);

    suspend fun addParameters(
        scene: Int,
        params: ArrayMap<String, Any?>
    ) {
        // The enum's own code goes out as paymentMethod, so SubscriptionFree sends 4.
        params["paymentMethod"] = value
        params["safety"] = loadParameters(scene)
        if (this == SubscriptionFree) {
            // If getModuleDependency() returns null, the map still carries purchaseToken, with a
            // null value.
            params["subscription"] = mapOf("purchaseToken" to getModuleDependency()?.getToken())
        }
    }

    fun resetIfGarreTec() {
        if (isGarreTec) {
            GarreTecFetcherProvider.getGarreTecFetcher().reset()
        }
    }

    suspend fun loadParameters(scene: Int): ArrayMap<String, Any?>? {
        // GarreTec sends no scene nonce, so safety is null.
        return if (this == GarreTec) null else getSceneNonce(scene)
    }

    val isGarreTec: Boolean
        get() = this === GarreTec

}
