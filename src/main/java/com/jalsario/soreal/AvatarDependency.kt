/*
 * The avatar module's AppBridge lives in the shared ServiceLocator cache under one key.
 * setModuleDependency stores it, and moduleDependency reads it back under the cache's lock, where
 * the nullable cast turns a missing key into null.
 */
@file:JvmName("AvatarEntranceKt")
@file:JvmMultifileClass

package com.jalsario.soreal

import app.payment.AppBridge
import com.SelneTix.tools.Logger
import com.arcsoft.perfect365.common.ServiceLocator

val moduleDependency: AppBridge?
    get() {
        ServiceLocator.getCache().let { cache ->
            synchronized(cache) {
                // This is null until setModuleDependency has run.
                val dependency = cache["avatar.dependencyOfEnvironment"] as AppBridge?
                if (dependency == null && Logger.isDebug()) {
                    // a missing dependency is tolerated; callers handle null
                }
                return dependency
            }
        }
    }

fun setModuleDependency(moduleDependency: AppBridge) {
    ServiceLocator.put("avatar.dependencyOfEnvironment", moduleDependency)
}
