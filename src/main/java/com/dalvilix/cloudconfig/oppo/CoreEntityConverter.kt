/*
 * CoreEntityConverter maps a CoreEntity, a record whose values sit in string columns data1 to
 * data19, onto a requested type. A string or primitive target is read from data1 alone, and any
 * other class is built by reflection with each FieldIndex-annotated field filled from its column.
 * In the other direction, toQueryMap renames query keys from field names to the matching "dataN"
 * column names. The shared factory makes a new converter only when the input type is CoreEntity.
 * Reflection failures are logged, and the converter then gives null, or the query map unchanged.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type
import java.util.LinkedHashMap

class CoreEntityConverter<T> constructor(
    private val type: Type,
    private val annotations: Array<Annotation>,
    private val cloudConfig: CloudConfig,
) : Converter<CoreEntity, T>, Transformer<Any?, Map<String, String>?> {

    companion object {
        /**
         * Every create call for a CoreEntity input builds a fresh converter with no annotations
         * and the output type as its target; all other input types go to the base factory's
         * create.
         */
        private val factory: ConverterFactory =
            object : ConverterFactory() {
                override fun <In : Any, Out : Any> create(cloudConfig: CloudConfig, inType: Type, outType: Type): Converter<In, Out>? {
                    return if (inType == CoreEntity::class.java) {
                        CoreEntityConverter<Out>(outType, arrayOf(), cloudConfig) as Converter<In, Out>?
                    } else {
                        super.create(cloudConfig, inType, outType)
                    }
                }
            }

        val defaultFactory: DefaultConverterFactory = object : DefaultConverterFactory() {}

        fun getFactory(): ConverterFactory {
            return factory
        }
    }

    /**
     * Only an exact match on String or a primitive class counts. A field declared as boxed Integer
     * does not equal int's primitive class, so it gets null and keeps its constructor value.
     */
    private fun parseValue(value: String, type: Type): Any? {
        return if (type == String::class.java) {
            value
        } else if (type == Short::class.javaPrimitiveType) {
            NumberParser.parseShort(value)
        } else if (type == Int::class.javaPrimitiveType) {
            NumberParser.parseInt(value)
        } else if (type == Long::class.javaPrimitiveType) {
            NumberParser.parseLong(value)
        } else if (type == Float::class.javaPrimitiveType) {
            NumberParser.parseFloat(value)
        } else if (type == Double::class.javaPrimitiveType) {
            NumberParser.parseDouble(value)
        } else if (type == Boolean::class.javaPrimitiveType) {
            // This gives true only for "true" in any letter case; every other string, including
            // "1", gives false.
            java.lang.Boolean.parseBoolean(value)
        } else {
            null
        }
    }

    /**
     * The target must be a Class with a no-argument constructor, or the cast or newInstance throws
     * and the catch returns null. Only declaredFields are scanned, so inherited fields are not
     * filled.
     */
    private fun convertToObject(entity: CoreEntity): T? {
        return try {
            val clz = type as Class<T>
            val instance = clz.newInstance()
            instance ?: return null

            for (field in clz.declaredFields) {
                val annotation = field.getAnnotation(FieldIndex::class.java)
                if (annotation != null) {
                    // The annotation index chooses the column. For example, index 3 on an int
                    // field with data3 "42" gives 42. An index outside 1..19 gives null, so that
                    // field is skipped.
                    val value = when (annotation.index) {
                        1 -> parseValue(entity.data1, field.type)
                        2 -> parseValue(entity.data2, field.type)
                        3 -> parseValue(entity.data3, field.type)
                        4 -> parseValue(entity.data4, field.type)
                        5 -> parseValue(entity.data5, field.type)
                        6 -> parseValue(entity.data6, field.type)
                        7 -> parseValue(entity.data7, field.type)
                        8 -> parseValue(entity.data8, field.type)
                        9 -> parseValue(entity.data9, field.type)
                        10 -> parseValue(entity.data10, field.type)
                        11 -> parseValue(entity.data11, field.type)
                        12 -> parseValue(entity.data12, field.type)
                        13 -> parseValue(entity.data13, field.type)
                        14 -> parseValue(entity.data14, field.type)
                        15 -> parseValue(entity.data15, field.type)
                        16 -> parseValue(entity.data16, field.type)
                        17 -> parseValue(entity.data17, field.type)
                        18 -> parseValue(entity.data18, field.type)
                        19 -> parseValue(entity.data19, field.type)
                        else -> null
                    }

                    // Skipping nulls leaves unsupported or out-of-range fields at the value the
                    // constructor set.
                    if (value != null) {
                        // This is needed before set on private fields, which would otherwise throw
                        // IllegalAccessException and make the whole conversion return null.
                        field.isAccessible = true
                        field.set(instance, value)
                    }
                }
            }

            instance
        } catch (e: Exception) {
            GlobalLogger.logError("EntityConverterImpl", e.message ?: "convertToObjError", e)
            return null
        }
    }

    /**
     * Scalar targets read only data1. For example, a Long target with data1 "1500" gives 1500L
     * through NumberParser. Any other type goes through field-by-field object mapping.
     */
    override fun convert(value: CoreEntity): T? {
        return when (type) {
            String::class.java -> value.data1
            Short::class.javaPrimitiveType -> NumberParser.parseShort(value.data1)
            Int::class.javaPrimitiveType -> NumberParser.parseInt(value.data1)
            Long::class.javaPrimitiveType -> NumberParser.parseLong(value.data1)
            Float::class.javaPrimitiveType -> NumberParser.parseFloat(value.data1)
            Double::class.javaPrimitiveType -> NumberParser.parseDouble(value.data1)
            Boolean::class.javaPrimitiveType -> value.data1.toBoolean()
            else -> convertToObject(value)
        } as T?
    }

    /**
     * This assumes the input is a Map<String, String>; the unchecked cast is not verified until
     * the map's contents are used.
     */
    override fun transform(input: Any?): Map<String, String>? {
        return toQueryMap(input as Map<String, String>)
    }

    @Suppress("UNCHECKED_CAST")
    fun toQueryMap(value: Map<String, String>): Map<String, String> {
        return try {
            val clz = type as Class<T>
            if (Any::class.java.isAssignableFrom(clz) && clz != String::class.java) {
                // LinkedHashMap keeps the entries in declared-field order.
                val map: MutableMap<String, String> = LinkedHashMap()
                clz.declaredFields.filter {
                    value.containsKey(it.name)
                }.forEach { field ->
                    val annotation = field.getAnnotation(FieldIndex::class.java) ?: return@forEach
                    val key = "data${annotation.index}"
                    val fieldValue = value[field.name].toString()
                    map[key] = fieldValue
                }
                map
            } else {
                value
            }
        } catch (e: Exception) {
            // A failure here, such as a parameterized type that is not a Class, logs the error and
            // returns the input map unchanged.
            GlobalLogger.logError("EntityConverterImpl", e.message ?: "convertQueryError", e)
            value
        }
    }
}
