/*
 * Builds one ProgressiveMediaSource.Factory that reads media from HTTP through an on-disk cache.
 * It keeps the factory in ServiceLocator, so later calls reuse it rather than building a second
 * cache.
 */
package app.ui

import android.content.Context
import com.arcsoft.perfect365.common.ServiceLocator
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

fun createCachedFactory(context: Context): ProgressiveMediaSource.Factory {
    val cachedFactory = ServiceLocator.get<ProgressiveMediaSource.Factory>("perfect.video.ProgressiveMediaSource.Factory")
    if (cachedFactory != null) {
        return cachedFactory
    }

    // Eviction removes the least recently used entries first; the database provider stores the
    // cache's index.
    val simpleCache = SimpleCache(
        getVideoCacheDir(),
        LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024), // 快取上限 100MB
        StandaloneDatabaseProvider(context) // 資料庫提供者
    )

    // 建立基础网络数据源工厂并启用跨协议重定向
    val httpFactory = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)

    // flags 2：快取出錯時略過快取
    val cacheFactory = CacheDataSource.Factory().setCache(simpleCache)
        .setUpstreamDataSourceFactory(DefaultDataSourceFactory(context, httpFactory))
        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    // Without this registration, every call would build a fresh SimpleCache on the same directory.
    val factory = ProgressiveMediaSource.Factory(cacheFactory)
    ServiceLocator.put("perfect.video.ProgressiveMediaSource.Factory", factory)

    return factory
}
