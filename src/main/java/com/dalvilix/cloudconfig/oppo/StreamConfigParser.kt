/*
 * Reads a packed config from a stream, checks its signature and writes its content to a temp file.
 * load runs parseStream and wraps the outcome in an UnzipResult. A returned trace gives success
 * with the temp path and config data; anything else gives failure. parseStream returns null when
 * dirConfig.shouldSkip says so, when an equal or newer version already exists on disk, when the
 * signature fails, or on any exception.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.f
import java.io.File
import java.io.InputStream

internal class StreamConfigParser(
    private val dirConfig: ConfigStore,
    private val inputStream: InputStream,
    private val publicKey: String,
    private val traceFactory: (configId: String) -> com.heytap.nearx.cloudconfig.bean.b
) : Provider<Any, Any> {
    private var configPath: String = ""
    private val holderLazy: Lazy<ConfigHolder<InputStream, UnzipResult>> = lazy {
        object : ConfigHolder<InputStream, UnzipResult>(this@StreamConfigParser) {}
    }

    private fun parseStream(stream: InputStream): com.heytap.nearx.cloudconfig.bean.b? {
        try {
            val source = f.b(f.a(stream))
            // Fields are read in stream order, each starting where the previous one ended, so the
            // reads must not be reordered.
            val check = source.readShort()
            val version = source.readShort()
            val contentSize = source.readInt()
            val fileNameSize = source.readShort()
            val fileName = source.readByteArray(fileNameSize.toLong())
            val metaType = source.readInt()
            val contentType = source.readByte()
            // 签名长度：contentSize 减去文件名长度字段(2)、文件名、metaType(4)、contentType(1)
            val sign = source.readByteArray(
                (contentSize - 2 - fileNameSize - 4 - 1).toLong()
            )
            // Example: contentSize 40 and a 10-byte name give a 23-byte signature; everything left
            // after it is the content.
            val content = source.readByteArray()
            source.close()
            // The name is decoded as UTF-8 and used as the key for every store lookup below.
            configPath = String(fileName)
            if (dirConfig.shouldSkip(configPath, metaType)) {
                return null
            }

            val curFileSeq = dirConfig.fileVersion(configPath)
            val currentFile = dirConfig.filePath(configPath, curFileSeq, contentType.toInt())


            // Example: stored version 5 with metaType 5 returns null; metaType 6 proceeds to the
            // signature check.
            if (curFileSeq >= metaType && File(currentFile).exists()) {
                val trace = traceFactory(configPath)
                trace.c(contentType.toInt())
                trace.d(curFileSeq)
                trace.a(
                    currentFile
                )
                return null
            }
            if (SignatureUtils.Verifier.verify(content, sign, publicKey)) {
                val tempPath =
                    dirConfig.filePath(configPath, metaType, extension = "temp_config")
                f.a(f.a(File(tempPath))).use { sink ->
                    sink.write(content)
                    sink.flush()
                }
                val trace = traceFactory(configPath)
                trace.c(contentType.toInt())
                trace.d(metaType)
                trace.a(tempPath)
                trace.b().b(trace.c(), metaType)
                return trace
            } else {
                return null
            }

        } catch (e: Exception) {
            return null
        } finally {
            // The stream is closed on every path, including early returns and exceptions.
            stream.close()
        }
    }

    /**
     * 获取已处理完的结果
     */
    fun getResult(): UnzipResult {
        return getHolder().get()
    }

    private fun getHolder() = holderLazy.value

    /**
     * 获取provider加载之后的内容信息
     */
    override fun get(): Any {
       return load()
    }

    fun load(): UnzipResult {
            val trace = parseStream(inputStream)
            return if (trace == null) {
                UnzipResult(false, "", null)
            } else {
                UnzipResult(true,
                    decompressPath = trace.h(),
                    data = com.heytap.nearx.cloudconfig.bean.a(
                        trace.c(),
                        trace.d(),
                        trace.e()
                    )
                )
            }
        }

}
