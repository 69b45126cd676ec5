/*
 * The dispatch entry point ignores both the action and its parameter.
 */
package ui.actions;

import com.jalrorex.interfaces.IAction;

// No-op default implementation.
public final class ActionBridge {

    public static void dispatch(IAction action, Object actionParam)
    {
    }
}
