/*
 * Models navigation requests as a closed set of events: a start marker, an activity intent, or a
 * fragment or dialog class with its arguments.
 */
package com.jalrorex.domain.util

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

sealed class NavEvent {

    object InitNavEvent : NavEvent()

    data class ActivityNavEvent(val intent: Intent) : NavEvent()

    data class FragmentNavEvent(
        val clazz: Class<*>,
        val bundle: Bundle
    ) : NavEvent() {

        /**
         * Reflection needs a public no-argument constructor, and a class that is not a Fragment
         * fails the cast.
         */
        fun build(): Fragment = (clazz.getConstructor().newInstance() as Fragment)
            .apply { arguments = bundle }
    }

    data class DialogFragmentNavEvent(
        val clazz: Class<*>,
        val bundle: Bundle
    ) : NavEvent() {

        fun build(): DialogFragment = (clazz.getConstructor().newInstance() as DialogFragment)
            .apply { arguments = bundle }
    }
}
