/*
 * Checks the converters a client hands out for CoreEntity rows, and the type check in its service
 * registry. Scalar targets read only data1, while entity targets fill each FieldIndex property
 * from the column with that number. The entity converter can also rename property names to column
 * names for queries.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.dalvilix.stubs.ConfigServer
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Properties map to data1 through data6 by FieldIndex. plain has no index, so conversion leaves it
 * at "unset".
 */
class Typed {
    @FieldIndex(1) var text: String = ""
    @FieldIndex(2) var count: Int = 0
    @FieldIndex(3) var big: Long = 0
    @FieldIndex(4) var ratio: Double = 0.0
    @FieldIndex(5) var flag: Boolean = false
    /**
     * The expected result shows boxed staying at -1, although data6 holds "3".
     */
    @FieldIndex(6) var boxed: Int? = -1
    var plain: String = "unset"

    override fun toString() = "$text,$count,$big,$ratio,$flag,$boxed,$plain"
}

@RunWith(RobolectricTestRunner::class)
class ConfigConverterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }
    private val cc = ConfigFixtures.build(context, "convert", TestAreaHost(""))

    @After
    fun stop() = server.stop()

    /**
     * The !! makes a missing converter fail the test at once.
     */
    private fun <T> convert(to: Class<T>, entity: CoreEntity): T? =
        cc.getConverter<CoreEntity, T>(CoreEntity::class.java, to)!!.convert(entity)

    @Test
    fun convertersReadScalarsFromData1AndEntitiesByFieldIndex() {
        val row = CoreEntity(data1 = " 42 ", data2 = "7", data3 = "9000000000", data4 = "0.5", data5 = "TRUE", data6 = "3")
        assertEquals(" 42 ", convert(String::class.java, row))
        // Scalars read data1 only: " 42 " stays as it is for String, becomes 42 for Int, Long and
        // Double, and becomes false for Boolean.
        assertEquals(42, convert(Int::class.javaPrimitiveType!!, row))
        assertEquals(42L, convert(Long::class.javaPrimitiveType!!, row))
        assertEquals(42.0, convert(Double::class.javaPrimitiveType!!, row))
        assertEquals(false, convert(Boolean::class.javaPrimitiveType!!, row))
        // data3 holds 9000000000, which is past the Int range but fits big as a Long; data5 "TRUE"
        // becomes true.
        assertEquals(" 42 ,7,9000000000,0.5,true,-1,unset", convert(Typed::class.java, row).toString())

        // One unparsable number ("seven" for the Int count) makes the whole result null rather
        // than a partly filled Typed.
        assertNull(convert(Typed::class.java, row.copy(data2 = "seven")))
        // Only a CoreEntity source is accepted; String to Typed throws.
        assertThrows(IllegalArgumentException::class.java) { cc.getConverter<String, Typed>(String::class.java, Typed::class.java) }

        val toQuery = cc.getConverter<CoreEntity, Typed>(CoreEntity::class.java, Typed::class.java) as CoreEntityConverter<*>
        // transform renames count to its column, data2, and drops plain, which has no FieldIndex.
        assertEquals(mapOf("data2" to "7"), toQuery.transform(mapOf("count" to "7", "plain" to "x")))
    }

    @Test
    fun serviceRegistryTakesOnlyInstancesOfTheServiceType() {
        val callback = object : NetworkCallback {
            override fun isNetworkAvailable() = false
        }
        cc.registerService(NetworkCallback::class.java, callback)
        assertSame(callback, cc.getService(NetworkCallback::class.java))
        @Suppress("UNCHECKED_CAST")
        val wrongType = ErrorSink::class.java as Class<Any>
        // The unchecked cast gets past the compile-time type. At run time the instance is checked
        // against the class and rejected.
        assertThrows(IllegalArgumentException::class.java) { cc.registerService(wrongType, callback) }
        // The rejected registration stores nothing.
        assertNull(cc.getService(ErrorSink::class.java))
    }
}
