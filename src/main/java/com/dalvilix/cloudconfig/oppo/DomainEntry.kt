package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

/**
 * One row of the country config: a country code, its update host and area code; type tells
 * whether the entry came from the config (1) or was derived (2).
 */
data class DomainEntry @JvmOverloads constructor(
    @field:FieldIndex(index = 1) val countryCode: String? = null,
    @field:FieldIndex(index = 2) val host: String = "",
    @field:FieldIndex(index = 3) val areaCode: String = "",
    var type: Int = 0
)
