/*
 * Builds a Gson adapter for any enum by mapping each constant to one scalar value up front, then
 * hands that map to MapTypeAdapter, which writes and reads through it. A constant's value comes
 * from its @SerializedName text, else from the first scalar-typed declared field, else from
 * toString(). ScalarType lists the accepted field types, and TypedValue2 pairs a value with its
 * type so the writer can pick the matching JsonWriter overload.
 */
package com.arcsoft.perfect365.tools

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * 原理：拿到 T extends Enum 的反射类后，找出枚举的成员变量，记录它们的名字和值
 *      => Map<枚举常量, 枚举名字>
 *      => 序列化时，利用名字作为值输出
 *      => 反序列化时，根据名字反向获取到对应的常量
 */
class EnumTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {

        // 如果不是枚举类型，则不处理
        if (!type.rawType.isEnum) return null

        // Insertion follows constant declaration order, which is also the order
        // MapTypeAdapter.read searches.
        val entries = LinkedHashMap<Any, TypedValue2>()

        // 找到所有的枚举常量
        type.rawType.enumConstants.filterNotNull().forEach { constant ->

            val field = constant::class.java.getField((constant as Enum<*>).name)
            // 如果有 @SerializedName 修饰则以内容为序列化结果
            val actualValue = field.getAnnotation(SerializedName::class.java)
            if (actualValue != null) {
                entries[constant] = TypedValue2(actualValue.value, ScalarType.STRING)
                return@forEach
            }

            // 如果没有 @SerializedName 修饰，则遍历成员变量获取第一个基础类型所在成员变量，
            // 以它的值做为序列化结果
            val innerField = constant::class.java.declaredFields.firstOrNull {
                // A field qualifies only if its JVM type name is listed in ScalarType. For
                // example, an Int field ("int") qualifies, while Integer, Float or Char fields are
                // skipped.
                ScalarType.hasTypeName(it.type.name)
            }
            if (innerField != null) {
                // Declared fields may be private, so access is opened before the typed getters
                // read them.
                innerField.isAccessible = true
                entries[constant] = TypedValue2(
                    value = when (ScalarType.fromTypeName(innerField.type.name)) {
                        ScalarType.BYTE -> innerField.getByte(constant)
                        ScalarType.SHORT -> innerField.getShort(constant)
                        ScalarType.INT -> innerField.getInt(constant)
                        ScalarType.LONG -> innerField.getLong(constant)
                        ScalarType.DOUBLE -> innerField.getDouble(constant)
                        ScalarType.BOOLEAN -> innerField.getBoolean(constant)
                        ScalarType.STRING -> innerField.get(constant) as String
                    },
                    type = ScalarType.fromTypeName(innerField.type.name)
                )
            } else {
                // 都没找到，则直接使用 toString() 结果作为序列化结果
                entries[constant] = TypedValue2(constant.toString(), ScalarType.STRING)
            }
        }

        return MapTypeAdapter(entries) as TypeAdapter<T>
    }

    enum class ScalarType(val typeName: String) {
        BYTE("byte"),
        SHORT("short"),
        INT("int"),
        STRING("java.lang.String"),
        LONG("long"),
        DOUBLE("double"),
        BOOLEAN("boolean");

        companion object {
            fun fromTypeName(name: String): ScalarType {
                // first throws NoSuchElementException for an unlisted name, so the factory checks
                // hasTypeName before calling this.
                return entries.first { it.typeName == name }
            }

            fun hasTypeName(name: String): Boolean {
                return entries.any { it.typeName == name }
            }
        }
    }

    data class TypedValue2(val value: Any, val type: ScalarType) {
        override fun toString(): String = "ValueType(value=$value, type=$type)"
    }
}
