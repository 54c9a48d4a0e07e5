package app.garretec

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.ApiHeaders
import app.ui.HttpRequest
import com.jalsario.soreal.avatar.GarreTec
import com.jalsario.soreal.widgets.GarreTecCountShowView
import kotlinx.coroutines.launch
import openapi.AppCoroutineScope

/**
 * The user's AI-point balance, read from the AI API (assets/balance) and shared as LiveData.
 */
class GarreTecFetcher {
    private val balance = MutableLiveData<GarreTec>()

    val pointLiveData: LiveData<GarreTec>
        get() = balance

    val pointCount: LiveData<GarreTec>
        get() = balance

    /** Asks the server; a failed call returns null and keeps the last balance. */
    suspend fun fetchGarreTec(): GarreTec? {
        val request = HttpRequest(ApiHeaders.buildUrl("assets/balance"))
        request.responseType = GarreTec::class.java
        val garreTec = request.request<GarreTec>().second
        if (garreTec != null) {
            balance.postValue(garreTec)
        }
        return garreTec
    }

    /** The balance as the server has it now, or the last one known when it can't be asked. */
    suspend fun getMyGarreTecSync(): Int = (fetchGarreTec() ?: balance.value)?.pointCount ?: 0

    fun refresh() {
        AppCoroutineScope.launch { fetchGarreTec() }
    }

    /** After points were spent: the balance shown is no longer right, so it is read again. */
    fun reset() {
        refresh()
    }

    /** Keeps the view's count on the balance while the owner lives. */
    fun bind(view: GarreTecCountShowView, owner: LifecycleOwner) {
        balance.observe(owner) { view.updateCount(it.pointCount, view.orderCost) }
        refresh()
    }
}

object GarreTecFetcherProvider {
    @get:JvmName("fetcher")
    val garreTecFetcher = GarreTecFetcher()

    fun getGarreTecFetcher(): GarreTecFetcher = garreTecFetcher
}

val garreTecFetcher: GarreTecFetcher
    get() = GarreTecFetcherProvider.garreTecFetcher
