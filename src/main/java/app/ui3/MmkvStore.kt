/*
 * Wraps MMKV key-value storage behind static read, write and remove calls addressed by a file
 * name, used as the MMKV instance ID, and a key. Each accessor first runs init when the shared
 * initialized flag is unset, so any method may be called first. Init finds a context, falling back
 * to one obtained through an ARouter lookup, and starts MMKV once. After that, each call opens the
 * named instance with mmkvWithID and reads or writes one value.
 */
package app.ui3

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import com.SelneTix.tools.Logger
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.mmkv.MMKV
import resource.ResourceService

object MmkvStore {

/**
 * Set only inside init, once a context was found; volatile so that the unlocked checks in the
 * accessors see the write.
 */
@Volatile
private var initialized = false

@JvmStatic
fun getBoolean(
  fileName: String,
  key: String,
  defaultValue: Boolean = false,
  context: Context? = null
): Boolean {
  // If init finds no context, the flag stays false and the next accessor call tries init again.
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  return mmkv.decodeBool(key, defaultValue)
}

@JvmStatic
fun getInt(fileName: String, key: String, defaultValue: Int = 0, context: Context? = null): Int {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  return mmkv.decodeInt(key, defaultValue)
}

@JvmStatic
fun getLong(fileName: String, key: String, defaultValue: Long, context: Context?): Long {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  return mmkv.decodeLong(key, defaultValue)
}

fun <T : Parcelable> getParcelable(
  fileName: String,
  key: String,
  clazz: Class<T>,
  context: Context? = null
): T? {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  return mmkv.decodeParcelable(key, clazz)
}

/**
 * The editor comes from MMKV itself, so writes made through the SharedPreferences interface land
 * in the same named instance.
 */
fun edit(fileName: String, context: Context?): SharedPreferences.Editor {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  return mmkv.edit()
}

@JvmStatic
fun getString(
  fileName: String,
  key: String,
  defaultValue: String? = null,
  context: Context? = null
): String? {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  // The SharedPreferences-style read returns defaultValue when the key is absent.
  return mmkv.getString(key, defaultValue)
}

/** With a non-null default, the value is never null. */
fun getString(fileName: String, key: String, defaultValue: String): String =
  getString(fileName, key, defaultValue, null) ?: defaultValue

@JvmStatic
@Synchronized
fun init(context: Context?) {
  // Second check under the lock: two callers that both saw the flag false initialize MMKV only
  // once.
  if (initialized) return
  // Without a context, fall back to the one provided by the resource service.
  val target = context ?: run {
    val service = ARouter.getInstance().build("/base/resource").navigation()
    if (service is ResourceService) {
      service.context
    } else {
      context
    }
  }
  // With no context from either source, MMKV is left uninitialized here.
  if (target != null) {
    initialized = true
    // MMKV.initialize returns its root directory, which is logged.
    Logger.logDebug("MMKVDir:", MMKV.initialize(target))
  }
}

@JvmStatic
fun putBoolean(
  fileName: String,
  key: String,
  value: Boolean,
  context: Context? = null
) {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  mmkv.encode(key, value)
}

@JvmStatic
fun putInt(fileName: String, key: String, value: Int, context: Context? = null) {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  mmkv.encode(key, value)
}

@JvmStatic
fun putLong(fileName: String, key: String, value: Long, context: Context?) {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  mmkv.encode(key, value)
}

fun putParcelable(
  NAME: String,
  KEY: String,
  T: Parcelable,
  context: Context? = null
) {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(NAME)!!
  mmkv.encode(KEY, T)
}

@JvmStatic
fun putString(fileName: String, key: String, value: String? = null, context: Context? = null) {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  mmkv.encode(key, value)
}

/** Stores an Int, like putInt. */
fun putValue(fileName: String, key: String, value: Int, context: Context? = null) = putInt(fileName, key, value, context)

fun remove(fileName: String, key: String, context: Context? = null) {
  if (!initialized) {
    init(context)
  }
  val mmkv = MMKV.mmkvWithID(fileName)!!
  mmkv.remove(key)
}
}
