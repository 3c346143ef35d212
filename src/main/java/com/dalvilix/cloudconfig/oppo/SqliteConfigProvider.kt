/*
 * Copies a prepared temporary database to its config path, checks that SQLite can open it
 * read-only, and reports the outcome. load calls prepareFile, which copies the temp file when
 * needed, and then openDatabase, which opens and closes the copy. It returns whether the open
 * worked, together with the target path. Steps 2, 3 and 4 and any errors go to the listener. The
 * downloading flag is set in prepareFile and cleared only after openDatabase opens without
 * throwing.
 */
package com.dalvilix.cloudconfig.oppo

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.bean.f
import java.io.File
import android.database.SQLException
import java.util.concurrent.atomic.AtomicBoolean

/**
 *@Description: 打开db文件操作
 */
internal class SqliteConfigProvider(
    private val dirConfig: ConfigStore,
    private val data: UnzipResult,
    private val listener: UpdateRequestBuilder?
) : Provider<Any, Any> {

    private var downloading: AtomicBoolean = AtomicBoolean(false)

    private val configLazy: Lazy< com.heytap.nearx.cloudconfig.bean.a> = lazy { data.data!! }

    private val holderLazy: Lazy<ConfigHolder<UnzipResult, Pair<Boolean, String>>> = lazy {
        object : ConfigHolder<UnzipResult, Pair<Boolean, String>>(
            this@SqliteConfigProvider
        ) {}
    }

    private fun prepareFile(result: UnzipResult): File? {
        return if (result.success) {
            listener?.onStep(2)
            // True only when the flag was clear, so the first call copies even over an existing
            // file. A later call made while the flag is still set may reuse that file.
            val isDownLoadFirst = downloading.compareAndSet(false, true)
            val filePath = this.getFilePath()
            var sqLiteFile: File? = File(filePath)

            when {
                // Example: an earlier call set the flag, its open threw, and the target is
                // present. The else branch then removes the temp file and keeps the existing
                // database.
                isDownLoadFirst || !sqLiteFile!!.exists() -> {
                    sqLiteFile!!.parentFile?.let {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }
                    try {
                        // The source is opened first, so a missing source leaves the target file
                        // intact. The temp file is deleted only after a complete copy; on failure
                        // it is kept.
                        f.a(f.b(File(result.decompressPath!!))).use { dbGzSource ->
                            f.a(f.a(sqLiteFile!!)).use { sink ->
                                sink.writeAll(dbGzSource)
                                sink.flush()
                            }
                        }
                        File(result.decompressPath!!).delete()
                    } catch (e: Exception) {
                        listener?.onError(e)
                        // A failed copy reports the error and yields null, so load reports false.
                        return null
                    }
                }
                else -> {
                    val tempFile = File(result.decompressPath!!)
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                }
            }
            sqLiteFile
        } else {
            null
        }
    }

    private fun openDatabase(file: File): Boolean {
        if (file.exists()) {
            listener?.onStep(3)
            var db: SQLiteDatabase? = null
            try {
                file.setWritable(true)
                db = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                // Reset only once opening has returned; if opening throws, the flag stays set.
                downloading.set(false)
                // Closed straight away: the open serves only as a check, and the handle is not
                // kept.
                return if (db?.isOpen == true) {
                    db.close()
                   listener?.onStep(4, this.getFilePath())
                   true
                } else {
                    false
                }
            } catch (e: SQLException) {
                listener?.onError(e)
            }

        }
        return false
    }


    private fun getHolder(): ConfigHolder<UnzipResult, Pair<Boolean, String>> = holderLazy.value

    private fun getCachedConfig() = configLazy.value

    /**
     * Unlike the plain file provider, the type comes from the cached config.
     */
    private fun getFilePath() =
        dirConfig.filePath(
            configId = getCachedConfig().a(),
            fileId = getCachedConfig().c(),
            type = getCachedConfig().b()
        )


    /**
     * 获取provider加载之后的内容信息
     */
    override fun get(): Any {
       return load()
    }

    /**
     * 获取已处理完的结果
     */
    fun getResult(): Pair<Boolean, String> {
        return getHolder().get()
    }

    fun load(): Pair<Boolean, String> {
        val sqliteFile = prepareFile(data)
        // The path is returned even on failure, paired with false; a result without data has none.
        return Pair(sqliteFile?.let { openDatabase(it) } ?: false , data.data?.let { getFilePath() }.orEmpty())
    }
}
