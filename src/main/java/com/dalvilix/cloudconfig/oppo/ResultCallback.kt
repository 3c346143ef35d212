/*
 * A callback invoked with a result that also handles errors through ErrorHandler.
 */
package com.dalvilix.cloudconfig.oppo

interface ResultCallback<in T> : ErrorHandler, (@ParameterName("result") T) -> Unit
