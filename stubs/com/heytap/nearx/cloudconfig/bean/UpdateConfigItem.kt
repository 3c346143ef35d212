// Stand-in for the config library's protobuf message UpdateConfigItem
// (com.heytap.nearx.cloudconfig.bean): one config the server has a newer version of, and where to
// download it. Encoded by a hand-written adapter on the Wire runtime.
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class UpdateConfigItem(
    val config_code: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    val url: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(message = "Builders are not used", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdateConfigItem) return false
        return unknownFields == other.unknownFields && config_code == other.config_code &&
            type == other.type && version == other.version && url == other.url
    }

    override fun hashCode(): Int =
        listOf(unknownFields, config_code, type, version, url).hashCode()

    override fun toString(): String =
        "UpdateConfigItem{config_code=$config_code, type=$type, version=$version, url=$url}"

    fun copy(
        config_code: String? = this.config_code,
        type: Int? = this.type,
        version: Int? = this.version,
        url: String? = this.url,
        unknownFields: ByteString = this.unknownFields
    ): UpdateConfigItem = UpdateConfigItem(config_code, type, version, url, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: UpdateConfigItem): Int =
                value.unknownFields.size +
                    STRING.encodedSizeWithTag(1, value.config_code) +
                    INT32.encodedSizeWithTag(2, value.type) +
                    INT32.encodedSizeWithTag(3, value.version) +
                    STRING.encodedSizeWithTag(4, value.url)

            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.config_code)
                INT32.encodeWithTag(writer, 2, value.type)
                INT32.encodeWithTag(writer, 3, value.version)
                STRING.encodeWithTag(writer, 4, value.url)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var configCode: String? = null
                var type: Int? = null
                var version: Int? = null
                var url: String? = null
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> configCode = STRING.decode(reader)
                        2 -> type = INT32.decode(reader)
                        3 -> version = INT32.decode(reader)
                        4 -> url = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateConfigItem(configCode, type, version, url, reader.endMessageAndGetUnknownFields(token))
            }

            override fun redact(value: UpdateConfigItem): UpdateConfigItem =
                value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
