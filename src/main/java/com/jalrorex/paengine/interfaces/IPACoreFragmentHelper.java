/*
 * Extends the core fragment helper with second-screen control: cancelling a request, resetting the
 * screen, and showing approved, declined or three-button input views, each with a timeout in
 * seconds.
 */
package com.jalrorex.paengine.interfaces;

import com.jalrorex.interfaces.IUICoreFragmentHelper;

import org.jetbrains.annotations.Nullable;

public interface IPACoreFragmentHelper extends IUICoreFragmentHelper {

    void cancelRequestSecondScreen();

    void resetSecondScreen();

    void showSecondScreenApprovedView(@Nullable String line1, @Nullable String line2, @Nullable String line3, int timeoutSeconds);

    /**
     * Unlike the approved view, the declined view takes its three lines as resource ids rather
     * than strings.
     */
    void showSecondScreenDeclineView(int line1ResId, int line2ResId, int line3ResId, int timeoutSeconds);

    void showSecondScreenInputOptionDialog(@Nullable String title, @Nullable String message, @Nullable String button1Text, @Nullable String button2Text, @Nullable String button3Text, int timeoutSeconds);
}
