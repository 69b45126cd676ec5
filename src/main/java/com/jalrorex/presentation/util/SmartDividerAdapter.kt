package com.jalrorex.presentation.util

/** An adapter that tells [SmartDividerItemDecoration] which rows get a divider below them. */
interface SmartDividerAdapter {
    /**
     * The position is an adapter position; NO_POSITION is filtered out before this is asked.
     */
    fun shouldDrawDivider(position: Int): Boolean
}
