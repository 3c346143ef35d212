// Stand-in for the config library's protobuf message CheckUpdateConfigRequest
// (com.heytap.nearx.cloudconfig.bean): an update check, the configs asked about, the product, the
// device conditions and extra properties. Encoded by a hand-written adapter on the Wire runtime.
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class CheckUpdateConfigRequest(
    items: List<CheckUpdateConfigItem> = emptyList(),
    val product_id: String? = null,
    val condition: SystemCondition? = null,
    ext_props: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    val items: List<CheckUpdateConfigItem> = items.toList()

    val ext_props: Map<String, String> = LinkedHashMap(ext_props)

    @Deprecated(message = "Builders are not used", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        return unknownFields == other.unknownFields && items == other.items &&
            product_id == other.product_id && condition == other.condition && ext_props == other.ext_props
    }

    override fun hashCode(): Int =
        listOf(unknownFields, items, product_id, condition, ext_props).hashCode()

    override fun toString(): String =
        "CheckUpdateConfigRequest{items=$items, product_id=$product_id, condition=$condition, ext_props=$ext_props}"

    fun copy(
        items: List<CheckUpdateConfigItem> = this.items,
        product_id: String? = this.product_id,
        condition: SystemCondition? = this.condition,
        ext_props: Map<String, String> = this.ext_props,
        unknownFields: ByteString = this.unknownFields
    ): CheckUpdateConfigRequest = CheckUpdateConfigRequest(items, product_id, condition, ext_props, unknownFields)

    companion object {
        private val extPropsAdapter: ProtoAdapter<Map<String, String>> =
            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
            FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest::class, null, Syntax.PROTO_2, null, null
        ) {
            override fun encodedSize(value: CheckUpdateConfigRequest): Int =
                value.unknownFields.size +
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items) +
                    STRING.encodedSizeWithTag(2, value.product_id) +
                    SystemCondition.ADAPTER.encodedSizeWithTag(3, value.condition) +
                    extPropsAdapter.encodedSizeWithTag(4, value.ext_props)

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items)
                STRING.encodeWithTag(writer, 2, value.product_id)
                SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.condition)
                extPropsAdapter.encodeWithTag(writer, 4, value.ext_props)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                val items = mutableListOf<CheckUpdateConfigItem>()
                var productId: String? = null
                var condition: SystemCondition? = null
                val extProps = LinkedHashMap<String, String>()
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        1 -> items.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                        2 -> productId = STRING.decode(reader)
                        3 -> condition = SystemCondition.ADAPTER.decode(reader)
                        4 -> extProps.putAll(extPropsAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigRequest(
                    items, productId, condition, extProps, reader.endMessageAndGetUnknownFields(token)
                )
            }

            override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest =
                value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
