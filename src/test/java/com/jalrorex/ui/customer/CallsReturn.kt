package com.jalrorex.ui.customer

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper for about [seconds] while the screens' background calls come back. */
fun idleWhileCallsReturn(seconds: Int = 3) = repeat(seconds * 8) {
    // Eight passes of 100 ms looper time plus 25 ms of real sleep make one second.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(25)
}
