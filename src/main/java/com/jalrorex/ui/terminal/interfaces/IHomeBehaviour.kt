package com.jalrorex.ui.terminal.interfaces

import com.google.android.material.appbar.MaterialToolbar

/**
 * What a home screen offers the fragments it hosts: its navigation drawer and its toolbar.
 */
interface IHomeBehaviour {

    /** The toolbar the home screen currently shows, if any. */
    val toolbar: MaterialToolbar?

    fun openLeftDrawer()

    /**
     * Closes the navigation drawer that openLeftDrawer opens.
     */
    fun closeLeftDrawer()

    /** Lets a hosted fragment hand its own toolbar to the home screen. */
    fun setSupportActionBar(toolbar: MaterialToolbar?)
}
