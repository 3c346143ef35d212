package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.d

/**
 * Turns the entities a query found into the result a service method returns.
 */
interface QueryResultAdapter {

    fun <ResultT, ReturnT> query(queryParams: d, list: List<ResultT>?): ReturnT?

    companion object {
        /**
         * A method whose entity type is a List gets the whole list; any other gets the first
         * entity, or null when none was found.
         */
        private val default = object : QueryResultAdapter {
            @Suppress("UNCHECKED_CAST")
            override fun <ResultT, ReturnT> query(queryParams: d, list: List<ResultT>?): ReturnT? {
                // Index 1 is read as the entity type; with fewer keys it counts as not a List.
                val entityType = queryParams.upKeys().getOrNull(1)
                return if (entityType == List::class.java) {
                    (list ?: emptyList<ResultT>()) as ReturnT
                } else {
                    // Further entities are dropped; an empty or null list gives null.
                    list?.firstOrNull() as ReturnT?
                }
            }
        }

        // Returns the same single instance every time.
        fun get(): QueryResultAdapter = default
    }
}
