// Stand-in for the config library's field annotation (com.heytap.nearx.cloudconfig.anotation.FieldIndex):
// marks an entity field with the CoreEntity column (data1..data19) it is read from.
package com.heytap.nearx.cloudconfig.anotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
