/*
 * Lets a component receive hardware key-up events with their key code.
 */
package com.jalrorex.util.listeners;

import android.view.KeyEvent;

import org.jetbrains.annotations.NotNull;

public interface HardwareKeyListener {
    boolean onKeyUp(int keyCode, @NotNull KeyEvent event);
}
