package com.jalrorex.paengine.actions.core

import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.interfaces.IPACoreActivity

import kotlin.jvm.JvmField

/**
 * The activity reference may be null; subclasses must check it before use.
 */
abstract class AbstractPACoreAction(
    @JvmField protected var paCoreActivity: IPACoreActivity?
): IAction {
    override fun setData(data: Any) {
        // NOOP for actions that do not care about any data
    }
}
