/*
 * Calls closeProperly on the activity passed in. The constructor casts its argument, so anything
 * other than a BaseReaderActivity throws ClassCastException at construction.
 */
package com.jalrorex.ui.actions

import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.interfaces.IAction

class StartHomeAction(data: Any) : IAction {
    private val activity: BaseReaderActivity = data as BaseReaderActivity

    override fun perform(): Boolean {
        activity.closeProperly()
        return true
    }

    override fun setData(data: Any) {

    }
}
