package com.dalvilix.cloudconfig.oppo

/** Null-default helpers: a missing text becomes "", a missing number 0. */
fun String?.toValue(): String = this ?: ""

/**
 * Null becomes 0, so a null and a real 0 cannot be told apart afterwards.
 */
fun Int?.toValue(): Int = this ?: 0

fun String?.toSafeString(): String = toValue()

fun Int?.toIntSafe(): Int = toValue()

object Converters {
    fun toInt(value: Int?): Int = value.toValue()

    fun toStr(value: String?): String = value.toValue()
}
