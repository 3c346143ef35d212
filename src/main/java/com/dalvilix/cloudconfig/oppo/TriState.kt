package com.dalvilix.cloudconfig.oppo

/**
 * A per-request switch: NONE leaves the choice to the client setting.
 */
enum class TriState {
    /**
     * NONE defers to the client setting, while TRUE and FALSE decide for one request.
     */
    NONE,
    TRUE,
    FALSE
}
