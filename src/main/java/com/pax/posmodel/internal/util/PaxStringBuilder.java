/*
 * Wraps a StringBuilder and forwards every edit, search and toString call to it, returning this
 * from each editing method so calls can be chained. The one change in behavior is append(String),
 * which turns a null String into an empty append instead of the text "null" that StringBuilder
 * writes. Index arguments pass straight through, so out-of-range values raise StringBuilder's own
 * exceptions.
 */
package com.pax.posmodel.internal.util;

public class PaxStringBuilder {
    /**
     * The single backing buffer, created by each constructor and never reassigned; all state lives
     * here.
     */
    private final StringBuilder buffer;

    public PaxStringBuilder() {
        buffer = new StringBuilder();
    }

    /**
     * Capacity only presizes the buffer; the builder still starts empty.
     */
    public PaxStringBuilder(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    /**
     * Starts with a copy of s; a null s throws NullPointerException from StringBuilder.
     */
    public PaxStringBuilder(String s) {
        buffer = new StringBuilder(s);
    }

    public PaxStringBuilder(CharSequence s) {
        buffer = new StringBuilder(s);
    }

    /**
     * Replaces chars from substart up to subend (exclusive), and StringBuilder clamps a subend
     * past the length, e.g. replace(2, 99, "x") on "abcd" gives "abx".
     */
    public PaxStringBuilder replace(int substart, int subend, String str) {
        buffer.replace(substart, subend, str);
        return this;
    }

    public PaxStringBuilder append(StringBuffer sb) {
        buffer.append(sb);
        return this;
    }

    /**
     * A null s appends "null" here, unlike append(String); a String argument picks the String
     * overload because it is more specific.
     */
    public PaxStringBuilder append(CharSequence s) {
        buffer.append(s);
        return this;
    }

    public PaxStringBuilder append(CharSequence s, int start, int end) {
        buffer.append(s, start, end);
        return this;
    }

    public PaxStringBuilder append(char[] str) {
        buffer.append(str);
        return this;
    }

    public PaxStringBuilder append(char[] str, int offset, int len) {
        buffer.append(str, offset, len);
        return this;
    }

    public PaxStringBuilder append(boolean b) {
        buffer.append(b);
        return this;
    }

    public PaxStringBuilder append(char c) {
        buffer.append(c);
        return this;
    }

    public PaxStringBuilder append(int i) {
        buffer.append(i);
        return this;
    }

    public PaxStringBuilder append(long lng) {
        buffer.append(lng);
        return this;
    }

    public PaxStringBuilder append(float f) {
        buffer.append(f);
        return this;
    }

    public PaxStringBuilder append(double d) {
        buffer.append(d);
        return this;
    }

    /**
     * A null obj appends "null" through String.valueOf.
     */
    public PaxStringBuilder append(Object obj) {
        buffer.append(obj);
        return this;
    }

    /**
     * A null String becomes "", so append((String) null) on "ab" leaves "ab" rather than giving
     * "abnull".
     */
    public PaxStringBuilder append(String str) {
        if (str == null){
            str = "";
        }
        buffer.append(str);
        return this;
    }

    public PaxStringBuilder appendCodePoint(int codePoint) {
        buffer.appendCodePoint(codePoint);
        return this;
    }

    /**
     * Removes chars from start up to end (exclusive), clamping end to the length, e.g. delete(1,
     * 3) on "abcd" gives "ad".
     */
    public PaxStringBuilder delete(int start, int end) {
        buffer.delete(start, end);
        return this;
    }

    public PaxStringBuilder deleteCharAt(int index) {
        buffer.deleteCharAt(index);
        return this;
    }

    public int indexOf(String str) {
        return buffer.indexOf(str);
    }

    public int indexOf(String str, int fromIndex) {
        return buffer.indexOf(str, fromIndex);
    }

    public PaxStringBuilder insert(int index, char[] str, int offset, int len) {
        buffer.insert(index, str, offset, len);
        return this;
    }

    public PaxStringBuilder insert(int index, Object obj) {
        buffer.insert(index, obj);
        return this;
    }

    public PaxStringBuilder insert(int index, String str) {
        buffer.insert(index, str);
        return this;
    }

    public PaxStringBuilder insert(int index, char[] str) {
        buffer.insert(index, str);
        return this;
    }

    public PaxStringBuilder insert(int index, CharSequence s) {
        buffer.insert(index, s);
        return this;
    }

    public PaxStringBuilder insert(int dstOffset, CharSequence s, int start, int end) {
        buffer.insert(dstOffset, s, start, end);
        return this;
    }

    public PaxStringBuilder insert(int index, boolean b) {
        buffer.insert(index, b);
        return this;
    }

    public PaxStringBuilder insert(int index, char c) {
        buffer.insert(index, c);
        return this;
    }

    public PaxStringBuilder insert(int index, int i) {
        buffer.insert(index, i);
        return this;
    }

    public PaxStringBuilder insert(int offset, long l) {
        buffer.insert(offset, l);
        return this;
    }

    public PaxStringBuilder insert(int offset, float f) {
        buffer.insert(offset, f);
        return this;
    }

    public PaxStringBuilder insert(int offset, double d) {
        buffer.insert(offset, d);
        return this;
    }

    /**
     * Searches backwards for a match starting no later than fromIndex; returns -1 when there is
     * none.
     */
    public int lastIndexOf(String str, int fromIndex) {
        return buffer.lastIndexOf(str, fromIndex);
    }

    public int lastIndexOf(String str) {
        return buffer.lastIndexOf(str);
    }

    /**
     * Reverses in place but keeps surrogate pairs in order, so supplementary characters stay
     * intact.
     */
    public PaxStringBuilder reverse() {
        buffer.reverse();
        return this;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
