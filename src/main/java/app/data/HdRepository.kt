/*
 * Hands out the HdCache DAO of the Room database ai_cache.db through a single lazily created
 * instance. The database itself is built on the first hdDao call.
 */
package app.data

import androidx.room.Room
import com.SelneTix.tools.AppInitializer
import com.jalsario.soreal.database.AiCacheDatabase
import dao.HdCache

/**
 * Opens the AI cache database (ai_cache.db) on first use.
 */
class HdRepository private constructor() {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls build only one database.
     */
    private val database: AiCacheDatabase by lazy {
        Room.databaseBuilder(AppInitializer.application, AiCacheDatabase::class.java, "ai_cache.db").build()
    }

    fun hdDao(): HdCache = database.cacheDao()

    companion object {
        val instance: HdRepository by lazy { HdRepository() }
    }
}
