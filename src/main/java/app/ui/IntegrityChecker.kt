/*
 * Obtains a Play Integrity standard token for a nonce in two steps: preparing a token provider for
 * the fixed cloud project number, then requesting a token with the nonce as the request hash. Each
 * step wraps a Play Task in a cancellable coroutine that resumes once, with either the result or
 * the error. verify runs both steps on Dispatchers.IO and turns any exception into null.
 */
package app.ui

import android.content.Context
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class IntegrityChecker {

    private val cloudProjectNumber = 275368185428L

    /**
     * Each listener checks isActive first, so a late callback after cancellation does not resume
     * the continuation a second time.
     */
    private suspend fun prepareStandardProvider(context: Context): StandardIntegrityTokenProvider? =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { if (cont.isActive) cont.resumeWithException(RuntimeException("user canceled")) }

            val manager = IntegrityManagerFactory.createStandard(context.applicationContext)
            val req = PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(cloudProjectNumber).build()
            manager.prepareIntegrityToken(req)
                .addOnSuccessListener { provider -> if (cont.isActive) cont.resume(provider) }
                .addOnFailureListener { e -> if (cont.isActive) cont.resumeWithException(e) }
        }

    private suspend fun requestToken(provider: StandardIntegrityTokenProvider, requestHash: String): String =
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { if (cont.isActive) cont.resumeWithException(RuntimeException("canceled")) }
            val req = StandardIntegrityTokenRequest.builder().setRequestHash(requestHash).build()
            provider.request(req)?.addOnSuccessListener { t -> if (cont.isActive) cont.resume(t.token()) }
                ?.addOnFailureListener { e -> if (cont.isActive) cont.resumeWithException(e) }
        }

    /**
     * 主要呼叫：丟入 nonce，回傳 token 字串（失敗回 null）
     */
    suspend fun verify(context: Context, nonce: String): String? = withContext(Dispatchers.IO) {
        // Any Exception from either step, a cancellation included, yields null instead of
        // propagating.
        return@withContext try {
            val provider = prepareStandardProvider(context) ?: return@withContext null
            val token = requestToken(provider, nonce)
            token
        } catch (e: Exception) {
            null
        }
    }
}
