// Stand-in for the config library's protobuf message CheckUpdateConfigResponse
// (com.heytap.nearx.cloudconfig.bean): the server's answer to an update check, a response code, the
// configs it has newer versions of, and its product version. Encoded by a hand-written adapter on
// the Wire runtime.
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class CheckUpdateConfigResponse(
    val response_code: Int? = null,
    items: List<UpdateConfigItem> = emptyList(),
    val product_max_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    val items: List<UpdateConfigItem> = items.toList()

    @Deprecated(message = "Builders are not used", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        return unknownFields == other.unknownFields && response_code == other.response_code &&
            items == other.items && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int =
        listOf(unknownFields, response_code, items, product_max_version).hashCode()

    override fun toString(): String =
        "CheckUpdateConfigResponse{response_code=$response_code, items=$items, product_max_version=$product_max_version}"

    fun copy(
        response_code: Int? = this.response_code,
        items: List<UpdateConfigItem> = this.items,
        product_max_version: Int? = this.product_max_version,
        unknownFields: ByteString = this.unknownFields
    ): CheckUpdateConfigResponse = CheckUpdateConfigResponse(response_code, items, product_max_version, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
            FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int =
                value.unknownFields.size +
                    INT32.encodedSizeWithTag(1, value.response_code) +
                    UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.items) +
                    INT32.encodedSizeWithTag(3, value.product_max_version)

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                INT32.encodeWithTag(writer, 1, value.response_code)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.items)
                INT32.encodeWithTag(writer, 3, value.product_max_version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var responseCode: Int? = null
                val items = mutableListOf<UpdateConfigItem>()
                var productMaxVersion: Int? = null
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> responseCode = INT32.decode(reader)
                        2 -> items.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> productMaxVersion = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigResponse(
                    responseCode, items, productMaxVersion, reader.endMessageAndGetUnknownFields(token)
                )
            }

            override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse =
                value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
