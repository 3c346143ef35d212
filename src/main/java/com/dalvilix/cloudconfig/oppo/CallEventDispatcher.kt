package com.dalvilix.cloudconfig.oppo

/**
 * Receives every call event with the call's tags and the event's own arguments.
 */
interface CallEventDispatcher {
    /**
     * The args depend on the event type. call gives access to the request's tags.
     */
    fun dispatch(type: CallEventType, call: CallTagProvider, vararg args: Any)
}
