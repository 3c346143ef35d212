package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.d

/**
 * Answers a query on a config with its entities.
 */
interface EntityProvider<T>

/**
 * Answers with stored rows, which are converted to the asked type.
 */
interface IterableEntityProvider<T> : EntityProvider<T> {
    /**
     * The rows come back unconverted; a converter turns each into the asked type.
     */
    fun provide(queryParams: d): Iterable<CoreEntity>
}

/**
 * Answers with the stored file of a file config.
 */
interface ListEntityProvider<T> : EntityProvider<T> {
    /**
     * EntityDataProvider answers with at most its one stored file.
     */
    fun provide(queryParams: d): List<*>
}

/**
 * Answers with the stored archive of a zip config.
 */
interface CollectionEntityProvider<T> : EntityProvider<T> {
    /**
     * PropertyDataProvider answers with at most its one stored archive.
     */
    fun provide(queryParams: d): List<*>
}
