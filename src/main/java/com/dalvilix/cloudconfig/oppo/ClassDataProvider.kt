/*
 * Reads the rows of a database config from its stored SQLite file and turns each row into a
 * CoreEntity. provide builds a WHERE clause from the query's equal and like pairs, runs it
 * read-only, and maps data1 to data19 onto the entity's nineteen arguments in order. A missing
 * file gives an empty list.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.d

/**
 * A database config (storage type 1): its rows live in the table "config_data", columns data1 to
 * data19. A query keeps the rows whose columns equal the query's equal conditions and contain its
 * like conditions.
 */
class ClassDataProvider(context: Context, configId: String) :
    DataProvider<CoreEntity>(context, configId), IterableEntityProvider<CoreEntity> {

    /**
     * Only data1 to data19 match, so "data20" or "name" is dropped; column names enter the SQL
     * text only through this check, while values go in as bound arguments.
     */
    private val columnName = Regex("data([1-9]|1[0-9])")

    override fun provide(queryParams: d): Iterable<CoreEntity> {
        val file = storedFile() ?: return emptyList()
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        queryParams.d()?.forEach { (column, value) ->
            if (columnName.matches(column)) {
                where.add("$column = ?")
                args.add(value)
            }
        }
        // A query with data1="x" and a like pair data3="ab" gives "data1 = ? AND data3 LIKE ?"
        // with args ["x", "%ab%"].
        queryParams.e()?.forEach { (column, value) ->
            if (columnName.matches(column)) {
                where.add("$column LIKE ?")
                args.add("%$value%")
            }
        }
        val db = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
        try {
            // With no usable condition the selection is null, so every row is returned.
            db.query(
                TABLE, null, where.joinToString(" AND ").ifEmpty { null },
                args.toTypedArray(), null, null, null
            ).use { cursor ->
                val rows = ArrayList<CoreEntity>()
                // getColumnIndex gives -1 for a column the table lacks, and that value becomes ""
                // below, as does a null cell.
                val columns = (1..19).map { cursor.getColumnIndex("data$it") }
                while (cursor.moveToNext()) {
                    val values = columns.map { if (it >= 0) cursor.getString(it).orEmpty() else "" }
                    rows.add(
                        CoreEntity(
                            values[0], values[1], values[2], values[3], values[4], values[5], values[6],
                            values[7], values[8], values[9], values[10], values[11], values[12], values[13],
                            values[14], values[15], values[16], values[17], values[18]
                        )
                    )
                }
                // Returning from inside use closes the cursor first, and the finally block then
                // closes the database.
                return rows
            }
        } finally {
            db.close()
        }
    }

    companion object {
        const val TABLE = "config_data"
    }
}
