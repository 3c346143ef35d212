// Stand-in for the config library's protobuf message CheckUpdateConfigItem
// (com.heytap.nearx.cloudconfig.bean): one config the client asks about, with the version it holds.
// Encoded by a hand-written adapter on the Wire runtime.
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class CheckUpdateConfigItem(
    val config_code: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(message = "Builders are not used", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        return unknownFields == other.unknownFields && config_code == other.config_code &&
            type == other.type && version == other.version
    }

    override fun hashCode(): Int =
        listOf(unknownFields, config_code, type, version).hashCode()

    override fun toString(): String =
        "CheckUpdateConfigItem{config_code=$config_code, type=$type, version=$version}"

    fun copy(
        config_code: String? = this.config_code,
        type: Int? = this.type,
        version: Int? = this.version,
        unknownFields: ByteString = this.unknownFields
    ): CheckUpdateConfigItem = CheckUpdateConfigItem(config_code, type, version, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigItem::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: CheckUpdateConfigItem): Int =
                value.unknownFields.size +
                    STRING.encodedSizeWithTag(1, value.config_code) +
                    INT32.encodedSizeWithTag(2, value.type) +
                    INT32.encodedSizeWithTag(3, value.version)

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.config_code)
                INT32.encodeWithTag(writer, 2, value.type)
                INT32.encodeWithTag(writer, 3, value.version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                var configCode: String? = null
                var type: Int? = null
                var version: Int? = null
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> configCode = STRING.decode(reader)
                        2 -> type = INT32.decode(reader)
                        3 -> version = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigItem(configCode, type, version, reader.endMessageAndGetUnknownFields(token))
            }

            override fun redact(value: CheckUpdateConfigItem): CheckUpdateConfigItem =
                value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
