/*
 * Start and resume hooks for an activity; both return at once, ignoring every argument.
 */
package ui.actions;

import com.jalrorex.interfaces.IUICoreActivity;

// No-op default implementations.
public final class UiActivityHelper {

    public static void start(IUICoreActivity activity){}
    public static void resume (IUICoreActivity activity, Object res){}
}
