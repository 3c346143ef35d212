package com.dalvilix.cloudconfig.oppo

import java.util.Random

object RandomUtil {
    /**
     * One shared Random; nextInt throws for a bound of 0 or less.
     */
    private val random = Random()

    /** A value from 0 (inclusive) to bound (exclusive). */
    fun nextInt(bound: Int): Int = random.nextInt(bound)
}
