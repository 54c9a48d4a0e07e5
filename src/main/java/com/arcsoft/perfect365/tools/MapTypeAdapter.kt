/*
 * Serializes enum constants through the constant-to-value map that EnumTypeAdapterFactory builds,
 * and deserializes by searching that map for an entry whose value matches the JSON text.
 */
package com.arcsoft.perfect365.tools

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class MapTypeAdapter(private val map: Map<Any, EnumTypeAdapterFactory.TypedValue2>)
    : TypeAdapter<Any>() {

    override fun write(out: JsonWriter, item: Any?) {
        // 通过构建时提供的 Map，找到对应的常量保存的原始值
        if (item == null) {
            out.nullValue()
        } else {
            // The !! throws if the item is not a key, that is, not a constant of the enum the map
            // was built for.
            val pair = map[item]!!
            when (pair.type) {
                EnumTypeAdapterFactory.ScalarType.BYTE -> out.value(pair.value as Byte)
                EnumTypeAdapterFactory.ScalarType.SHORT -> out.value(pair.value as Short)
                EnumTypeAdapterFactory.ScalarType.INT -> out.value(pair.value as Int)
                EnumTypeAdapterFactory.ScalarType.LONG -> out.value(pair.value as Long)
                EnumTypeAdapterFactory.ScalarType.DOUBLE -> out.value(pair.value as Double)
                EnumTypeAdapterFactory.ScalarType.BOOLEAN -> out.value(pair.value as Boolean)
                EnumTypeAdapterFactory.ScalarType.STRING -> out.value(pair.value as String)
            }
        }
    }

    override fun read(reader: JsonReader): Any? {
        // 根据从输入流中读取到的数据，反向找到对应的常量
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        } else {
            // Booleans become "true" or "false", and numbers and strings are read as text, so both
            // sides compare as strings. For example, an INT value 2 matches JSON 2 or "2".
            val value = if (reader.peek() == JsonToken.BOOLEAN) reader.nextBoolean().toString() else reader.nextString()
            var result: Any? = null
            // Every entry is checked, so if two constants share a value the later one in map order
            // wins. When nothing matches, the result is null.
            map.forEach {
                if (it.value.value.toString() == value) {
                    result = it.key
                }
            }
            return result
        }
    }
}
