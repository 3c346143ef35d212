/*
 * Holds five fixed byte-array tokens in a companion object, so callers read them without creating
 * an instance.
 */
package com.dalvilix.cloudconfig.oppo

class ByteTokens {


    companion object {

        // 以字节数组形式保存的标识串
        val firstToken = byteArrayOf(67, 111, 108, 111, 114, 79, 83)

        val secondToken = byteArrayOf(79, 80, 80, 79)

        val thirdToken = byteArrayOf(111, 112, 112, 111)

        val fourthToken = byteArrayOf(111, 110, 101, 112, 108, 117, 115)

        val fifthToken = byteArrayOf(109, 111, 98, 105)
    }
}
