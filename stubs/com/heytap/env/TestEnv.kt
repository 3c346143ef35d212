// Stand-in for the test-environment settings (com.heytap.env.TestEnv): the config server URL, the
// lookup of bundled config resources and the config signature key. All point at this machine: a
// test or example sets them (the URL of the loopback config server, its folder of resources, the
// public key its packages are signed with).
package com.heytap.env

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

object TestEnv {
    /** Base URL of the test config server; checkUpdate goes to "$configUrl/v2/checkUpdate". */
    @JvmStatic
    @Volatile
    var configUrl: String = "http://127.0.0.1"

    /** Folder searched first by [cloudConfigResource]; the class path is searched after it. */
    @JvmStatic
    @Volatile
    var resourceDir: File? = null

    /** Hex of the X.509-encoded public key that config packages are verified with. */
    @JvmStatic
    @Volatile
    var signatureKey: String = ""

    @JvmStatic
    fun cloudConfigUrl(): String = configUrl

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun cloudConfigResource(name: String): InputStream {
        val file = resourceDir?.let { File(it, name) }
        if (file != null && file.isFile) {
            return FileInputStream(file)
        }
        return TestEnv::class.java.classLoader?.getResourceAsStream(name)
            ?: throw FileNotFoundException("no test config resource: $name")
    }

    @JvmStatic
    fun cloudConfigSignatureKey(): String = signatureKey
}
