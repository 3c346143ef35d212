// Stand-in for the config library's protobuf message SystemCondition
// (com.heytap.nearx.cloudconfig.bean): the device conditions sent with an update check. Encoded by a
// hand-written adapter on the Wire runtime.
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class SystemCondition(
    val network_type: String? = null,
    val area_code: String? = null,
    val platform_version: String? = null,
    val os_version: String? = null,
    val abi: String? = null,
    val format_factor: String? = null,
    val resolution: String? = null,
    val language_code: String? = null,
    val operator_code: String? = null,
    val local_version: Int? = null,
    val app_version: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(message = "Builders are not used", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SystemCondition) return false
        return unknownFields == other.unknownFields &&
            network_type == other.network_type &&
            area_code == other.area_code &&
            platform_version == other.platform_version &&
            os_version == other.os_version &&
            abi == other.abi &&
            format_factor == other.format_factor &&
            resolution == other.resolution &&
            language_code == other.language_code &&
            operator_code == other.operator_code &&
            local_version == other.local_version &&
            app_version == other.app_version
    }

    override fun hashCode(): Int =
        listOf(unknownFields, network_type, area_code, platform_version, os_version, abi, format_factor, resolution, language_code, operator_code, local_version, app_version).hashCode()

    override fun toString(): String =
        "SystemCondition{network_type=$network_type, area_code=$area_code, platform_version=$platform_version, os_version=$os_version, abi=$abi, format_factor=$format_factor, resolution=$resolution, language_code=$language_code, operator_code=$operator_code, local_version=$local_version, app_version=$app_version}"

    fun copy(
        network_type: String? = this.network_type,
        area_code: String? = this.area_code,
        platform_version: String? = this.platform_version,
        os_version: String? = this.os_version,
        abi: String? = this.abi,
        format_factor: String? = this.format_factor,
        resolution: String? = this.resolution,
        language_code: String? = this.language_code,
        operator_code: String? = this.operator_code,
        local_version: Int? = this.local_version,
        app_version: String? = this.app_version,
        unknownFields: ByteString = this.unknownFields
    ): SystemCondition = SystemCondition(network_type, area_code, platform_version, os_version, abi, format_factor, resolution, language_code, operator_code, local_version, app_version, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> = object : ProtoAdapter<SystemCondition>(
            FieldEncoding.LENGTH_DELIMITED, SystemCondition::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: SystemCondition): Int =
                value.unknownFields.size +
                    STRING.encodedSizeWithTag(1, value.network_type) +
                    STRING.encodedSizeWithTag(2, value.area_code) +
                    STRING.encodedSizeWithTag(3, value.platform_version) +
                    STRING.encodedSizeWithTag(4, value.os_version) +
                    STRING.encodedSizeWithTag(5, value.abi) +
                    STRING.encodedSizeWithTag(6, value.format_factor) +
                    STRING.encodedSizeWithTag(7, value.resolution) +
                    STRING.encodedSizeWithTag(8, value.language_code) +
                    STRING.encodedSizeWithTag(9, value.operator_code) +
                    INT32.encodedSizeWithTag(10, value.local_version) +
                    STRING.encodedSizeWithTag(11, value.app_version)

            override fun encode(writer: ProtoWriter, value: SystemCondition) {
                STRING.encodeWithTag(writer, 1, value.network_type)
                STRING.encodeWithTag(writer, 2, value.area_code)
                STRING.encodeWithTag(writer, 3, value.platform_version)
                STRING.encodeWithTag(writer, 4, value.os_version)
                STRING.encodeWithTag(writer, 5, value.abi)
                STRING.encodeWithTag(writer, 6, value.format_factor)
                STRING.encodeWithTag(writer, 7, value.resolution)
                STRING.encodeWithTag(writer, 8, value.language_code)
                STRING.encodeWithTag(writer, 9, value.operator_code)
                INT32.encodeWithTag(writer, 10, value.local_version)
                STRING.encodeWithTag(writer, 11, value.app_version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SystemCondition {
                var network_type: String? = null
                var area_code: String? = null
                var platform_version: String? = null
                var os_version: String? = null
                var abi: String? = null
                var format_factor: String? = null
                var resolution: String? = null
                var language_code: String? = null
                var operator_code: String? = null
                var local_version: Int? = null
                var app_version: String? = null
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> network_type = STRING.decode(reader)
                        2 -> area_code = STRING.decode(reader)
                        3 -> platform_version = STRING.decode(reader)
                        4 -> os_version = STRING.decode(reader)
                        5 -> abi = STRING.decode(reader)
                        6 -> format_factor = STRING.decode(reader)
                        7 -> resolution = STRING.decode(reader)
                        8 -> language_code = STRING.decode(reader)
                        9 -> operator_code = STRING.decode(reader)
                        10 -> local_version = INT32.decode(reader)
                        11 -> app_version = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SystemCondition(
                    network_type, area_code, platform_version, os_version, abi, format_factor, resolution, language_code, operator_code, local_version, app_version,
                    reader.endMessageAndGetUnknownFields(token)
                )
            }

            override fun redact(value: SystemCondition): SystemCondition =
                value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
