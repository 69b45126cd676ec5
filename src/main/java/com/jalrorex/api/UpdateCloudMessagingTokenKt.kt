package com.jalrorex.api

import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

fun runAndUpdateCloudMessagingToken(){
    val dispatches: CoroutineDispatchers by inject(CoroutineDispatchers::class.java)
    val updateCloudMessagingToken: UpdateCloudMessagingToken by inject(UpdateCloudMessagingToken::class.java)
    val coroutineScope = ApplicationScope
    // Runs on the IO dispatcher in the application scope, so the network call outlives any screen
    // and the caller never blocks.
    coroutineScope.launch(dispatches.io) {
        // override = true resends the token even if one was already accepted.
        updateCloudMessagingToken.run(UpdateCloudMessagingToken.UpdateCloudMessagingTokenParam(override = true))
    }
}
