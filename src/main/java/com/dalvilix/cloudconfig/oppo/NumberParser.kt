package com.dalvilix.cloudconfig.oppo

/**
 * Parses config text into numbers; surrounding blanks are ignored and malformed text throws
 * NumberFormatException.
 */
object NumberParser {
    /**
     * Out-of-range text throws too, e.g. "40000" for a Short.
     */
    fun parseShort(value: String): Short = value.trim().toShort()

    fun parseInt(value: String): Int = value.trim().toInt()

    fun parseLong(value: String): Long = value.trim().toLong()

    /**
     * Also accepts forms such as "1e3", "NaN" and "Infinity".
     */
    fun parseFloat(value: String): Float = value.trim().toFloat()

    fun parseDouble(value: String): Double = value.trim().toDouble()

    /** Empties a text buffer in place. */
    fun clear(text: StringBuilder) {
        text.setLength(0)
    }
}
