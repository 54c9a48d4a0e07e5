/*
 * Room database base class whose only member returns the HdCache data access object.
 */
package com.jalsario.soreal.database

import dao.HdCache
import androidx.room.RoomDatabase

abstract class AiCacheDatabase : RoomDatabase() {
    abstract fun cacheDao(): HdCache
}
