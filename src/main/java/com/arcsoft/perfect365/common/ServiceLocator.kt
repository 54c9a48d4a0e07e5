/*
 * Holds one process-wide map from keys to objects, with each access locking that map. take and
 * remove pop an entry, while get leaves it in place. Casts are unchecked, so a wrong type shows up
 * where the caller uses the value.
 */
package com.arcsoft.perfect365.common

import android.util.ArrayMap
import com.SelneTix.tools.Logger
import java.lang.ref.WeakReference

object ServiceLocator {
    private val cache = ArrayMap<String, Any>(4)
    private val weakRefs = ArrayList<WeakReference<Any>>(8)

    fun put(key: String, obj: Any) {
        synchronized(cache) { cache.put(key, obj) }
    }

    fun <T> take(key: String): T? {
        synchronized(cache) {
            return cache.remove(key) as? T?
        }
    }

    fun getCache() = cache

    fun <T> get(key: String, remember: Boolean = false): T? {
        synchronized(cache) {
            val o = cache[key]
            // Only when Logger.isDebug() is true does remember turn a missing key into an
            // exception; otherwise null is returned.
            if (Logger.isDebug() && remember && o == null) {
                throw IllegalStateException("no instance for $key")
            }
            return o as T?
        }
    }

    fun <T> remove(key: String): T? {
        synchronized(cache) { return cache.remove(key) as T? }
    }
}
