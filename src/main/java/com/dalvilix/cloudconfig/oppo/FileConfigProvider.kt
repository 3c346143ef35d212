/*
 * Copies a prepared temporary file to the final config file path and hands back that path.
 * getDecompressedPath runs prepareFile, which copies and removes the temp file, and then
 * verifyFile; steps 2, 3 and 4 are reported to the listener. The downloading flag is set by
 * prepareFile and cleared by verifyFile once the target exists. While the flag stays set, an
 * existing target is reused.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.f
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

/**
 *@Description: 普通文件处理版本
 */
internal class FileConfigProvider(
    private val dirConfig: ConfigStore,
    private val data: UnzipResult,
    private val listener: UpdateRequestBuilder?
) : Provider<Any, Any> {

    private var downloading: AtomicBoolean = AtomicBoolean(false)
    /**
     * Requires data.data to be non-null; otherwise the first path lookup throws.
     */
    private val configLazy: Lazy< com.heytap.nearx.cloudconfig.bean.a> = lazy { data.data!! }
    private val holderLazy: Lazy<ConfigHolder<UnzipResult, String>> = lazy {
        object : ConfigHolder<UnzipResult, String>(
            this@FileConfigProvider
        ) {}
    }


    private fun prepareFile(result: UnzipResult): File {
        val filePath = this.getFilePath()
        val decompressed = File(filePath)

        if (result.success) {
            listener?.onStep(2)
            //check whether decompressed File exist
            val decompressStarted = !downloading.compareAndSet(false, true)
            // When the flag is already set and the target is present, the copy is skipped and only
            // the leftover temp file is removed.
            if (decompressStarted && decompressed.exists()) {

                return decompressed.also {
                    val file = File(result.decompressPath!!)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }

            try {
                // The source is opened first, so a missing source leaves the target file intact.
                f.a(f.b(File(result.decompressPath!!))).use { fileGzSource ->
                    f.a(f.a(decompressed)).use { sink ->
                        sink.writeAll(fileGzSource)
                        sink.flush()
                    }
                }
                // Deleted only after a full copy; on an exception the temp file stays and the
                // error goes to the listener.
                File(result.decompressPath).delete()
            } catch (e: Exception) {
                listener?.onError(e)
            }

        }
        // On an unsuccessful result nothing is copied, but the path is still returned.
        return decompressed
    }

    private fun verifyFile(file: File) {
        if (file.exists()) {
            listener?.onStep(3)
            try {
                file.setWritable(true)
                downloading.set(false)
                if (file.canRead()) {
                    // Step 4 carries the path and is sent only when the file is readable.
                    listener?.onStep(4, this.getFilePath())
                }
            } catch (e: SQLException) {
                listener?.onError(e)
            }

        }
    }

    private fun getHolder(): ConfigHolder<UnzipResult, String> = holderLazy.value

    private fun getCachedConfig() = configLazy.value

    /**
     * The type is always 2 for this provider.
     */
    private fun getFilePath() =
        dirConfig.filePath(
            configId = getCachedConfig().a(),
            fileId = getCachedConfig().c(),
            type = 2
        )

    /**
     * 获取provider加载之后的内容信息
     */
    override fun get(): Any {
        return getDecompressedPath()
    }

    /**
     * 获取已处理完的结果
     */
    fun getResult(): String {
        return getHolder().get()
    }


    fun getDecompressedPath(): String {
        return prepareFile(data).also {
            verifyFile(it)
        }.absolutePath
    }
}
