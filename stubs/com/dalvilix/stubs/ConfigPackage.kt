// Helper for the config-server stand-in, tests and examples: builds and reads signed config packages
// in the format that StreamConfigParser reads (all numbers big-endian):
//   short check, short format version, int header size, short name size, name (the config id, UTF-8),
//   int config version, byte storage type (1 database, 2 file, 3 zip), signature, content.
// The header size counts the bytes from the name size through the signature. The signature is
// SHA256withECDSA (DER) over the content, made with an EC P-256 key; the client gets the public key
// as the hex of its X.509 encoding (TestEnv.signatureKey).
package com.dalvilix.stubs

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.zip.GZIPOutputStream

object ConfigPackage {
    const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
    const val FORMAT_VERSION = 1

    /** One package, read back by [read]. */
    class Info(
        val configId: String,
        val version: Int,
        val type: Int,
        val signature: ByteArray,
        val content: ByteArray
    )

    /** A new EC P-256 key pair to sign packages with. */
    @JvmStatic
    fun newKeyPair(): KeyPair {
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"))
        return generator.generateKeyPair()
    }

    /** The key as the client takes it: lowercase hex of its X.509 encoding. */
    @JvmStatic
    fun publicKeyHex(key: PublicKey): String =
        key.encoded.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    @JvmStatic
    fun gzip(bytes: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(bytes) }
        return out.toByteArray()
    }

    /** A package whose content is [content] as given, signed with [privateKey]. */
    @JvmStatic
    fun build(configId: String, version: Int, type: Int, content: ByteArray, privateKey: PrivateKey): ByteArray {
        val signer = Signature.getInstance(SIGNATURE_ALGORITHM)
        signer.initSign(privateKey)
        signer.update(content)
        val signature = signer.sign()
        val name = configId.toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use {
            it.writeShort(0)
            it.writeShort(FORMAT_VERSION)
            it.writeInt(2 + name.size + 4 + 1 + signature.size)
            it.writeShort(name.size)
            it.write(name)
            it.writeInt(version)
            it.writeByte(type)
            it.write(signature)
            it.write(content)
        }
        return out.toByteArray()
    }

    /**
     * A package of storage type 1 (a database file) or 2 (a plain file): the client gunzips their
     * content when it copies it, so [payload] is gzipped here.
     */
    @JvmStatic
    fun buildGzipped(configId: String, version: Int, type: Int, payload: ByteArray, privateKey: PrivateKey): ByteArray =
        build(configId, version, type, gzip(payload), privateKey)

    @JvmStatic
    fun read(bytes: ByteArray): Info {
        DataInputStream(bytes.inputStream()).use {
            it.readShort()
            it.readShort()
            val headerSize = it.readInt()
            val nameSize = it.readShort().toInt()
            val name = ByteArray(nameSize).also { buf -> it.readFully(buf) }
            val version = it.readInt()
            val type = it.readByte().toInt()
            val signature = ByteArray(headerSize - 2 - nameSize - 4 - 1).also { buf -> it.readFully(buf) }
            val content = it.readBytes()
            return Info(String(name, Charsets.UTF_8), version, type, signature, content)
        }
    }
}
