package app.task

import app.payment.AiPayType
import app.ui.ApiHeaders
import app.ui.HttpRequest
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.avatar.AvatarStyle
import com.jalsario.soreal.avatar.StyledImage
import com.jalsario.soreal.avatar.Text2Image
import kotlinx.coroutines.delay

/**
 * A text-to-image order on its way: the prompt, the style and how many images. It is kept across
 * the checkout; the pack detail screen sends it (txt2img/submit, paid with points) and waits for
 * its images (txt2img/detail).
 */
class AiTaskRequest(val prompt: String, val style: AvatarStyle, val amount: Int) {
    private val pollIntervalMillis = 5_000L

    /** The order as shown while it is made: one empty slot per image asked for. */
    fun currentPack(): Text2Image = Text2Image(
        0, "", prompt, style,
        ArrayList(List(amount) { StyledImage("", "", null, null, null, null) }),
        null
    )

    /**
     * Sends the order and returns it once every image is made; null when it is refused or can't
     * be fetched.
     */
    suspend fun awaitPack(): Text2Image? {
        val submit = HttpRequest(ApiHeaders.buildUrl("txt2img/submit"))
        submit.queryParams["prompt"] = prompt
        submit.queryParams["styleCode"] = style.styleCode
        submit.queryParams["count"] = amount
        submit.queryParams["paymentMethod"] = AiPayType.GarreTec.value
        submit.responseType = object : TypeToken<Text2Image>() {}.type
        var pack = submit.request<Text2Image>().second ?: return null
        AiPayType.GarreTec.resetIfGarreTec()
        while (!isDone(pack)) {
            delay(pollIntervalMillis)
            val detail = HttpRequest(ApiHeaders.buildUrl("txt2img/detail"))
            detail.queryParams["orderId"] = pack.orderId
            detail.responseType = object : TypeToken<Text2Image>() {}.type
            pack = detail.request<Text2Image>().second ?: return null
        }
        return pack
    }

    private fun isDone(pack: Text2Image): Boolean =
        !pack.images.isNullOrEmpty() && pack.images!!.all { it.bigImage.isNotEmpty() }
}
