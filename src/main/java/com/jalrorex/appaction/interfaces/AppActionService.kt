package com.jalrorex.appaction.interfaces

import com.jalrorex.appaction.model.AppActionRequest

/**
 * Acts on what the backend asks of the app (e.g. a newer app version in the heartbeat answer).
 */
interface AppActionService {
    /**
     * One call per request. The request carries what the backend asks for.
     */
    fun handleRequest(request: AppActionRequest)
}
