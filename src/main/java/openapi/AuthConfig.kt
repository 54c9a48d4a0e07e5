/*
 * Collects access key and secret pairs, keyed by the name that BasicRequestApi or
 * ContentRequestApi returns for the staging flag. The Builder fills a map and build wraps it;
 * OpenApi.init then copies that map into the companion holder, where SignInterceptor looks it up.
 */
package openapi

import app.content.BasicRequestApi
import app.content.ContentRequestApi
import kotlin.properties.Delegates

class AuthConfig private constructor(val isStaging: Boolean, val authKeyPairs: Map<String, Pair<String, String>>) {
    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before OpenApi.init
         * assigns it.
         */
        private var authKeyPairsHolder: Map<String, Pair<String, String>> by Delegates.notNull()

        var authKeyPairs: Map<String, Pair<String, String>>
            get() = authKeyPairsHolder
            set(value) {
                authKeyPairsHolder = value
            }
    }

    data class Builder(private val isStaging: Boolean = false) {
        private val authKeyPairs = HashMap<String, Pair<String, String>>()

        fun build(): AuthConfig {
            return AuthConfig(isStaging, authKeyPairs)
        }

        fun addBasicKeyPair(accessKey: String, accessSecret: String): Builder {
            // A second call replaces the earlier pair, because both calls write the same map key.
            authKeyPairs[BasicRequestApi.keyFor(isStaging)] = Pair(accessKey, accessSecret)
            return this
        }

        fun addContentKeyPair(accessKey: String, accessSecret: String): Builder {
            authKeyPairs[ContentRequestApi.keyFor(isStaging)] = Pair(accessKey, accessSecret)
            return this
        }
    }
}
