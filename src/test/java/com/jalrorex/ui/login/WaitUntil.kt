package com.jalrorex.ui.login

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper while the app's background work goes on, until [done] or [tries] rounds. */
fun waitUntil(tries: Int = 300, done: () -> Boolean) {
    repeat(tries) {
        if (done()) return
        // idleFor moves the looper clock on so delayed posts run, and the sleep lets real
        // background threads progress. When the tries run out this returns without failing, so
        // callers assert afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
}
