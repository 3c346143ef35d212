package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * Holds the application context for the HTTP stack.
 */
class ContextServiceImpl(context: Context, private val logger: Logger) : ContextService {
    /**
     * The application context is kept so the stack holds no activity. The given context is used
     * when it has no application context.
     */
    private val context: Context = context.applicationContext ?: context
}
