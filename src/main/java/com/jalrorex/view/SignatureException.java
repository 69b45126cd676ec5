/*
 * Unchecked error for a signature bitmap that could not be created; it carries the requested width
 * and height, which also appear in the message.
 */
package com.jalrorex.view;

public final class SignatureException extends RuntimeException {
    private final int height;
    private final int width;

    public SignatureException(int width, int height) {
        super("Unable to create signature view bitmap W=" + width + " H=" + height);
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}
