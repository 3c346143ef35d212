package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * Holds the id given in the config; an empty id means none was set.
 */
class DefaultIdProvider(
    private val context: Context,
    private val logger: Logger,
    private val heyTapId: String
) : IdProvider
