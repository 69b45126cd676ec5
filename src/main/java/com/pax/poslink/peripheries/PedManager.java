/*
 * Forwards custom PIN pad keyboard layouts to a PedKeyboardLayout driver through one shared
 * instance. A layout is given either as a map from key codes to existing Views or as a list of
 * PedKeyInfo entries with each key's position and size, and both forms pass the visibility flag
 * straight to the driver.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.view.View;

import com.pax.poslink.bridge.KeyboardLayoutApi;
import com.pax.poslink.bridge.PedKeyboardLayout;

import java.util.List;
import java.util.Map;

/**
 * PED
 */
public class PedManager {

    /**
     * Created once in the constructor; both setPedKeyBoardLayout overloads call it.
     */
    private KeyboardLayoutApi keyboardDriver;
    private static PedManager instance;

    private PedManager(Context context) {
        keyboardDriver = new PedKeyboardLayout(context);
    }

    /**
     * Only the first caller's context creates the driver; later contexts are ignored.
     */
    public static synchronized PedManager getInstance(Context context) {
        if (instance == null) {
            instance = new PedManager(context);
        }
        return instance;
    }

    /**
     * Set a custom keyboard
     */
    public void setPedKeyBoardLayout(boolean isVisible, Map<KeyCode, View> keyMap) {
        keyboardDriver.setCustomLayout(isVisible, keyMap);
    }

    /**
     * Set a custom keyboard
     */
    public void setPedKeyBoardLayout(boolean isVisible, List<PedKeyInfo> keyInfoList) {
        keyboardDriver.setCustomLayout(isVisible, keyInfoList);
    }

    /**
     * Keys a custom layout can place: ten digits plus enter, clear and cancel.
     */
    public enum KeyCode {
        KEYCODE_0,
        KEYCODE_1,
        KEYCODE_2,
        KEYCODE_3,
        KEYCODE_4,
        KEYCODE_5,
        KEYCODE_6,
        KEYCODE_7,
        KEYCODE_8,
        KEYCODE_9,
        KEYCODE_ENTER,
        KEYCODE_CLEAR,
        KEYCODE_CANCEL
    }

    /**
     * Mutable description of one key: its KeyCode, its x and y offsets and its width and height,
     * all passed to the driver as they are.
     */
    public static class PedKeyInfo {

        private int width;
        private int height;
        private int offsetX;
        private int offsetY;
        private KeyCode keyCode;

        /**
         * The arguments come in the order offsets then size, with width before height.
         */
        public PedKeyInfo(KeyCode keyCode, int offsetX, int offsetY, int width, int height) {
            this.height = height;
            this.width = width;
            this.keyCode = keyCode;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public int getHeight() {
            return height;
        }

        public KeyCode getKeyCode() {
            return keyCode;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setKeyCode(KeyCode keyCode) {
            this.keyCode = keyCode;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

}
