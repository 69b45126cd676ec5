package ui.actions;

import com.jalrorex.interfaces.IUICoreActivity;

// No-op default implementations.
public final class UiActivityHelper {

    /**
     * The activity and res are never read.
     */
    public static void start(IUICoreActivity action){}
    public static void resume (IUICoreActivity action, Object res){}
}
