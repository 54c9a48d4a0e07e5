package app.garretec

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.ApiHeaders
import app.ui.HttpRequest
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.avatar.GarreTecRecord

/**
 * The AI-point history of the points screen (assets/records), whole and split into points earned
 * (type 1) and points spent.
 */
class AiPointsViewModel : ViewModel() {
    val allRecords = MutableLiveData<List<GarreTecRecord>>()
    val typeOneRecords = MutableLiveData<List<GarreTecRecord>>()
    val otherRecords = MutableLiveData<List<GarreTecRecord>>()

    /** A failed request leaves the lists as they were. */
    suspend fun loadGarreTecRecord() {
        val request = HttpRequest(ApiHeaders.buildUrl("assets/records"))
        request.responseType = object : TypeToken<List<GarreTecRecord>>() {}.type
        val records = request.request<List<GarreTecRecord>>().second ?: return
        allRecords.value = records
        typeOneRecords.value = records.filter { it.type == 1 }
        otherRecords.value = records.filter { it.type != 1 }
    }
}
