package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.annotation.CountryCode

/**
 *@Description: 地区配置接口
 */
interface CountryConfigSource {

    /**
     *  get configuration matching with country code
     *
     *  @return  matching configuration, or null
     */
    fun lookup(@CountryCode countryCode: String?): DomainEntry?
}
