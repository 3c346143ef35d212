// Stand-in for the config library's IO helper (com.heytap.nearx.cloudconfig.bean.f): file and stream
// sinks and sources, buffering and gzip, handed to okio and java.util.zip.
package com.heytap.nearx.cloudconfig.bean

import okio.BufferedSink
import okio.BufferedSource
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object f {
    /** A sink writing [file], its folder made first. */
    @JvmStatic
    fun a(file: File): Sink {
        file.parentFile?.mkdirs()
        return file.sink()
    }

    @JvmStatic
    fun a(sink: Sink): BufferedSink = sink.buffer()

    @JvmStatic
    fun b(file: File): Source = file.source()

    /** The gunzipped content of [source]. */
    @JvmStatic
    fun a(source: Source): Source = GzipSource(source)

    @JvmStatic
    fun a(stream: InputStream): Source = stream.source()

    @JvmStatic
    fun b(source: Source): BufferedSource = source.buffer()

    /** Gzips [bytes]. */
    @JvmStatic
    fun b(bytes: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(bytes) }
        return out.toByteArray()
    }

    /** Gunzips [bytes]. */
    @JvmStatic
    fun a(bytes: ByteArray): ByteArray =
        GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes() }
}
