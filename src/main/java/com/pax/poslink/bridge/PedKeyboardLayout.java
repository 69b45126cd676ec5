/*
 * Sends custom key layouts to a device class loaded at run time through NeptuneBase.loadDex, using
 * reflection. The constructor fills the shared key code table and caches two layout methods from
 * the device singleton. Each setCustomLayout overload turns its input, either on-screen views or
 * PedKeyInfo entries, into the same 256-byte table of sixteen 16-byte key records. It then passes
 * that table to one of the two cached methods. Invocation errors are logged, not thrown.
 */
package com.pax.poslink.bridge;

import android.content.Context;
import android.view.View;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.peripheries.PedManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PedKeyboardLayout implements KeyboardLayoutApi {

    /**
     * Shared by all instances and filled only by the constructor, so the static toKeyLayoutBytes
     * maps every key to '0' until at least one instance has been built. Digit keys map to their
     * character codes.
     */
    private static Map<PedManager.KeyCode, Byte> keyCodeMap = new HashMap<>();
    private Method setLayoutMethod;
    private Method setLayoutOnceMethod;
    private Object instance;

    //Constructor
    public PedKeyboardLayout(Context context) {
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_0, (byte) '0');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_1, (byte) '1');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_2, (byte) '2');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_3, (byte) '3');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_4, (byte) '4');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_5, (byte) '5');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_6, (byte) '6');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_7, (byte) '7');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_8, (byte) '8');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_9, (byte) '9');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_ENTER, (byte) 13);
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_CLEAR, (byte) 8);
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_CANCEL, (byte) 27);
        // If loading fails, the Method fields stay null. setCustomLayout then hits a
        // NullPointerException, which its catch only logs.
        try {
            Class<?> clazz = loadPedClass(context);
            Method getInstance = clazz.getMethod("getInstance");
            //static
            instance = getInstance.invoke(null);
            setLayoutMethod = clazz.getMethod("pedSetCustomKeyBoardLayout", new Class[]{byte[].class});
            setLayoutOnceMethod = clazz.getMethod("pedSetCustomKeyBoardLayoutOnce", new Class[]{byte[].class});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    private Class<?> loadPedClass(Context context) throws Exception {
        ClassLoader jarDex = NeptuneBase.loadDex(context);
        String clsName = "";
        return jarDex.loadClass(clsName);
    }

    @Override
    public void setCustomLayout(boolean tableLayout, Map<PedManager.KeyCode, View> keyCodeViewMap) {
        // The table is built before the try, so exceptions from the conversion reach the caller
        // instead of being logged. tableLayout true selects setLayoutOnceMethod, and false selects
        // setLayoutMethod.
        byte[] keyDefinition = viewsToKeyLayoutBytes(keyCodeViewMap);
        try {
            if (tableLayout) {
                setLayoutOnceMethod.invoke(instance, new Object[]{keyDefinition});
            } else {
                setLayoutMethod.invoke(instance, new Object[]{keyDefinition});
            }
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Override
    public void setCustomLayout(boolean tableLayout, List<PedManager.PedKeyInfo> pedKeyInfoList) {
        // As in the other overload, conversion errors propagate to the caller, while invocation
        // errors are only logged.
        byte[] keyDefinition = toKeyLayoutBytes(pedKeyInfoList);
        try {
            if (tableLayout) {
                setLayoutOnceMethod.invoke(instance, new Object[]{keyDefinition});
            } else {
                setLayoutMethod.invoke(instance, new Object[]{keyDefinition});
            }
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Packs up to sixteen keys into 16-byte records. Byte 0 is the key code, bytes 1-2 hold the X
     * offset and bytes 3-4 the Y offset as big-endian 16-bit values, bytes 5-8 hold the width and
     * bytes 9-12 the height as big-endian 32-bit values, and bytes 13-15 are zero. Entries past
     * the sixteenth are ignored, and missing entries leave an all-zero record. A null list throws
     * NullPointerException, which is rethrown.
     */
    public static byte[] toKeyLayoutBytes(List<PedManager.PedKeyInfo> pedKeyInfoList) {
        byte[] result = new byte[256];
        int keyOffsetY = 0;
        int keyOffsetX = 0;
        int keyWidth = 0;
        int keyHeight = 0;
        byte keyCode = 0;
        try {
            for (int i = 0; i < 16; i++) {// max 16 keys
                if (i < pedKeyInfoList.size()) {
                    PedManager.PedKeyInfo pedKeyInfo = pedKeyInfoList.get(i);
                    PedManager.KeyCode kc = pedKeyInfo.getKeyCode();
                    if (keyCodeMap.containsKey(kc)) {
                        keyCode = keyCodeMap.get(kc);
                    } else {
                        // unmapped keys default to '0'
                        keyCode = (byte) '0';
                    }
                    keyOffsetX = pedKeyInfo.getOffsetX();
                    keyOffsetY = pedKeyInfo.getOffsetY();
                    keyWidth = pedKeyInfo.getWidth();
                    keyHeight = pedKeyInfo.getHeight();
                } else {
                    // Unused slots are zeroed explicitly because the variables otherwise keep the
                    // previous key's values across iterations.
                    keyHeight = 0;
                    keyCode = 0;
                    keyOffsetX = 0;
                    keyOffsetY = 0;
                    keyWidth = 0;
                }
                // Record i starts at i * 16. Example: key 3 occupies bytes 48 to 63.
                result[i * 16 + 0] = keyCode;
                // Only the low 16 bits of each offset are written. Example: an X offset of 300 =
                // 0x012C gives bytes 0x01 and 0x2C, and a width of 120 gives 0x00 0x00 0x00 0x78.
                result[i * 16 + 1] = (byte) (keyOffsetX >> 8);
                result[i * 16 + 2] = (byte) (keyOffsetX & 0xFF);
                result[i * 16 + 3] = (byte) (keyOffsetY >> 8);
                result[i * 16 + 4] = (byte) (keyOffsetY & 0xFF);
                result[i * 16 + 5] = (byte) (keyWidth >> 24);
                result[i * 16 + 6] = (byte) ((keyWidth >> 16) & 0xFF);
                result[i * 16 + 7] = (byte) ((keyWidth >> 8) & 0xFF);
                result[i * 16 + 8] = (byte) (keyWidth & 0xFF);
                result[i * 16 + 9] = (byte) (keyHeight >> 24);
                result[i * 16 + 10] = (byte) ((keyHeight >> 16) & 0xFF);
                result[i * 16 + 11] = (byte) ((keyHeight >> 8) & 0xFF);
                result[i * 16 + 12] = (byte) (keyHeight & 0xFF);
                result[i * 16 + 13] = 0; // reserve
                result[i * 16 + 14] = 0; // reserve
                result[i * 16 + 15] = 0; // reserve
            }
        } catch (Exception e) {
            // The exception is printed and rethrown unchanged, so the caller still sees the
            // failure.
            e.printStackTrace();
            throw e;
        }
        return result;
    }


    /**
     * Uses the same record layout as toKeyLayoutBytes, but geometry comes from each view's
     * on-screen position and current width and height. Keys are taken in the map's iteration
     * order, so slot positions follow that order, and only the first sixteen entries are used.
     */
    private byte[] viewsToKeyLayoutBytes(Map<PedManager.KeyCode, View> keyCodeViewMap) {
        byte[] result = new byte[256];
        int keyOffsetY = 0;
        int keyOffsetX = 0;
        int keyWidth = 0;
        int keyHeight = 0;
        byte keyCode = 0;
        try {
            Iterator iterator = keyCodeViewMap.entrySet().iterator();
            for (int i = 0; i < 16; i++) {// max 16 keys
                if (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    View view = (View) entry.getValue();
                    PedManager.KeyCode kc = (PedManager.KeyCode) entry.getKey();
                    // A null view still produces a record with its key code, but with zero
                    // position and size.
                    if (view != null) {
                        int[] viewLocation = new int[2];
                        // Coordinates are absolute on the screen, not relative to the parent, and
                        // a view not yet laid out reports zero width and height.
                        view.getLocationOnScreen(viewLocation);
                        keyOffsetX = viewLocation[0];
                        keyOffsetY = viewLocation[1];
                        keyWidth = view.getWidth();
                        keyHeight = view.getHeight();
                    } else {
                        keyHeight = 0;
                        keyOffsetY = 0;
                        keyOffsetX = 0;
                        keyWidth = 0;
                    }
                    if (keyCodeMap.containsKey(kc)) {
                        keyCode = keyCodeMap.get(kc);
                    } else {
                        // unmapped keys default to '0'
                        keyCode = (byte) '0';
                    }
                } else {
                    // Slots beyond the map's size are zeroed, matching the padding in
                    // toKeyLayoutBytes.
                    keyCode = 0;
                    keyHeight = 0;
                    keyOffsetY = 0;
                    keyOffsetX = 0;
                    keyWidth = 0;
                }
                result[i * 16 + 0] = keyCode;
                result[i * 16 + 1] = (byte) (keyOffsetX >> 8);// MSB of keyOffsetX
                result[i * 16 + 2] = (byte) (keyOffsetX & 0xFF);// LSB of keyOffsetX
                result[i * 16 + 3] = (byte) (keyOffsetY >> 8);// MSB of keyOffsetY
                result[i * 16 + 4] = (byte) (keyOffsetY & 0xFF);// LSB of keyOffsetY
                result[i * 16 + 5] = (byte) (keyWidth >> 24); // MSB of keyWidth
                result[i * 16 + 6] = (byte) ((keyWidth >> 16) & 0xFF);
                result[i * 16 + 7] = (byte) ((keyWidth >> 8) & 0xFF);
                result[i * 16 + 8] = (byte) (keyWidth & 0xFF); // LSB of keyWidth
                result[i * 16 + 9] = (byte) (keyHeight >> 24); // MSB of keyHeight
                result[i * 16 + 10] = (byte) ((keyHeight >> 16) & 0xFF);
                result[i * 16 + 11] = (byte) ((keyHeight >> 8) & 0xFF);
                result[i * 16 + 12] = (byte) (keyHeight & 0xFF); // LSB of keyHeight
                result[i * 16 + 13] = 0; // reserve
                result[i * 16 + 14] = 0; // reserve
                result[i * 16 + 15] = 0; // reserve
            }
        } catch (Exception e) {
            // Printed and rethrown unchanged; since this runs before invocation, setCustomLayout
            // passes it on to its caller.
            e.printStackTrace();
            throw e;
        }
        return result;
    }

}
