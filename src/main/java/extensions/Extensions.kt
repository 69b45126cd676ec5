package extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Small view and fragment helpers the screens share: inflating a row into its parent, and telling
 * whether a fragment is gone or going away (so no dialog or view work should start).
 */

/** Inflates [layoutRes] with this group as parent; it is attached only when [attachToRoot]. */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** True when the fragment is no longer added, is being removed, or its activity is finishing. */
fun Fragment.finishedOrFinishing(): Boolean {
    // activity is a getter. A local val lets Kotlin smart-cast it to non-null for isFinishing and
    // isDestroyed.
    val host = activity
    // Evaluated left to right, so isFinishing and isDestroyed are read only once host is known to
    // be non-null.
    return !isAdded || isRemoving || isDetached || host == null || host.isFinishing || host.isDestroyed
}

/** Argument form of [Fragment.finishedOrFinishing]. */
@JvmName("isFinishedOrFinishing")
fun finishedOrFinishing(fragment: Fragment): Boolean = fragment.finishedOrFinishing()
