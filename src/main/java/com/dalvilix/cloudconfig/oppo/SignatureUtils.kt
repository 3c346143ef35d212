package com.dalvilix.cloudconfig.oppo

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Signature checks for config packages.
 */
object SignatureUtils {

    object Verifier {
        /**
         * Verifies an ECDSA (SHA-256) signature over content with a public key given as the hex
         * of its X.509 encoding. Any malformed key or signature fails the check.
         */
        fun verify(content: ByteArray, sign: ByteArray, publicKey: String): Boolean {
            return try {
                // Two hex digits make one byte, so "3059" gives 0x30 then 0x59. A non-hex digit
                // throws, and the check ends in false.
                val keyBytes = ByteArray(publicKey.length / 2) {
                    publicKey.substring(it * 2, it * 2 + 2).toInt(16).toByte()
                }
                val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(keyBytes))
                val signature = Signature.getInstance("SHA256withECDSA")
                signature.initVerify(key)
                signature.update(content)
                // A signature not in the expected DER form can throw rather than return false. The
                // catch turns that into false as well.
                signature.verify(sign)
            } catch (e: Exception) {
                false
            }
        }
    }
}
