package com.jalsario.soreal

import app.payment.AppBridge
import com.jalsario.soreal.avatar.FreeTrail
import com.jalsario.soreal.tools.KeepUserOriginResource

/**
 * The call forms that Kotlin callers use for the values kept in AvatarEntrance.kt.
 */
fun getModuleDependency(): AppBridge? = moduleDependency

fun getFreeTrail(): FreeTrail? = freeTrail

fun getKeepUserOriginResource(): KeepUserOriginResource? = keepUserOriginResource
