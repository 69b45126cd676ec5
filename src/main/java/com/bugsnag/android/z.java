/*
 * Returns true for a null or zero-length character sequence, testing null first so length() is
 * never called on null.
 */
package com.bugsnag.android;

class z {

    static boolean a(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
