package com.jalrorex.api.listeners;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import androidx.annotation.Nullable;

/**
 * Restricts text input to digits and periods and allows at most three periods, never two in a row
 * and never one leading the text.
 */
public class IPAddressKeyListener extends NumberKeyListener {

    /**
     * The characters that are used.
     *
     * @see #getAcceptedChars
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final char[] CHARACTERS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'
    };

    private char[] mAccepted;

    /**
     * Lazily created shared instance with no synchronization; two threads racing in getInstance
     * may each build one, which is harmless because the listener holds no per-call state.
     */
    private static IPAddressKeyListener sInstance;

    private IPAddressKeyListener() {
        mAccepted = CHARACTERS;
    }

    /**
     * Returns a IPAddressKeyListener that accepts the digits 0 through 9, and period "." separator.
     */
    public static IPAddressKeyListener getInstance() {
        IPAddressKeyListener listener = IPAddressKeyListener.sInstance;
        if (listener != null) {
            return listener;
        }
        IPAddressKeyListener.sInstance = new IPAddressKeyListener();
        return IPAddressKeyListener.sInstance;
    }


    @Nullable
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The superclass first drops characters outside CHARACTERS; when it changes anything, the
        // rest works on its result instead of the raw source.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int dlen = dest.length();

        // Position of a period "." that blocks another one from being inserted, -1 if none
        int dotPosition = -1;
        // Period "." right before or right after the replaced range
        int adjacentDot;

        // A period just before or just after the replaced range blocks any inserted period, which
        // would otherwise make two in a row.
        if (dstart > 0) {
            adjacentDot = dstart - 1;
            if (dest.charAt(adjacentDot) != '.') {
                adjacentDot = -1;
            }
        } else {
            adjacentDot = -1;
        }
        if (dend < dlen && dest.charAt(dend) == '.') {
            adjacentDot = dend;
        }

        if (adjacentDot == -1) {
            // Count the periods outside the replaced range; an address holds at most three
            int dotCount = 0;
            for (int i = 0; i < dstart; i++) {
                if (dest.charAt(i) == '.') {
                    dotCount++;
                    adjacentDot = i;
                }
            }
            for (int i = dend; i < dlen; i++) {
                if (dest.charAt(i) == '.') {
                    dotCount++;
                    adjacentDot = i;
                }
            }
            // With three periods already outside the range, e.g. "1.2.3." plus another ".", every
            // inserted period is dropped.
            if (dotCount >= 3) {
                dotPosition = adjacentDot;
            }
        } else {
            dotPosition = adjacentDot;
        }

        SpannableStringBuilder filtered = null;

        // Walk the inserted text from the end and drop every period "." that is not allowed
        for (int i = end - 1; i >= start; i--) {
            boolean isDeletePoint;

            if (source.charAt(i) == '.') {
                isDeletePoint = true;
                // Keep one period, unless it would lead the whole text
                if ((i != start || dstart != 0) && dotPosition < 0) {
                    dotPosition = i;
                    isDeletePoint = false;
                }
            } else {
                isDeletePoint = false;
            }

            if (isDeletePoint) {
                // A lone dropped character rejects the whole edit.
                if (end == start + 1) {
                    return "";
                }
                if (filtered == null) {
                    filtered = new SpannableStringBuilder(source, start, end);
                }
                // Positions are shifted by start because filtered holds only source[start, end).
                filtered.delete(i - start, i + 1 - start);
            }
        }

        if (filtered != null) {
            return filtered;
        }
        // If filter returned a character, use it
        if (out != null) {
            return out;
        }
        // Keep original
        return null;

    }

    @Override
    protected char[] getAcceptedChars() {
        return mAccepted;
    }

    @Override
    public int getInputType() {
        // The decimal flag makes the soft keyboard offer the period key.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL; // Number
    }

}
