package extensions

import androidx.fragment.app.Fragment

/**
 * Whether the fragment's host is gone or on its way out (detached, finishing or destroyed), so no
 * dialog or other UI work should be started from it.
 */
fun finishedOrFinishing(fragment: Fragment): Boolean {
    val activity = fragment.activity ?: return true
    return activity.isFinishing || activity.isDestroyed
}

/** Receiver form of [finishedOrFinishing]. */
@JvmName("finishedOrFinishingReceiver")
fun Fragment.finishedOrFinishing(): Boolean = finishedOrFinishing(this)
