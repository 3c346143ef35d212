// Stand-in for the config library's parameter annotation (com.heytap.nearx.cloudconfig.annotation.CountryCode):
// marks the service-method parameter that carries the country code of a domain lookup.
package com.heytap.nearx.cloudconfig.annotation

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CountryCode
