/*
 * SQLite helper holding the DNS cache in one table keyed by host, with each host's addresses
 * joined by commas into one text column. saveDnsRecord joins a list to write it and
 * queryDnsRecords splits the rows back into lists.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The HTTP stack's database; it keeps the DNS cache, one row of addresses per host.
 */
class HttpDatabase private constructor(
    context: Context,
    private val logger: Logger,
    fileName: String
) : SQLiteOpenHelper(context, fileName, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Because host is the primary key, there is at most one row per host, which the replace in
        // saveDnsRecord relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_DNS ($COLUMN_HOST TEXT PRIMARY KEY, $COLUMN_IPS TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** Every cached host with its addresses. */
    fun queryDnsRecords(): Map<String, List<String>> {
        val records = LinkedHashMap<String, List<String>>()
        readableDatabase.query(TABLE_DNS, arrayOf(COLUMN_HOST, COLUMN_IPS), null, null, null, null, null)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    records[cursor.getString(0)] = cursor.getString(1).split(",").filter { it.isNotEmpty() }
                }
            }
        return records
    }

    fun saveDnsRecord(host: String, ips: List<String>) {
        val values = ContentValues()
        values.put(COLUMN_HOST, host)
        values.put(COLUMN_IPS, ips.joinToString(","))
        // CONFLICT_REPLACE removes the host's existing row and inserts the new one, so a save
        // overwrites the old addresses instead of merging with them.
        writableDatabase.insertWithOnConflict(TABLE_DNS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        logger.d(TAG, "dns record saved: $host -> $ips")
    }

    companion object {
        private const val TAG = "HttpDatabase"
        private const val VERSION = 1
        const val TABLE_DNS = "dns_record"
        const val COLUMN_HOST = "host"
        const val COLUMN_IPS = "ips"

        /** Opens "<dbName><suffix>.db", e.g. "tap_http_42.db". */
        fun create(context: Context, logger: Logger, dbName: String, suffix: String): HttpDatabase {
            return HttpDatabase(context, logger, "$dbName$suffix.db")
        }
    }
}
