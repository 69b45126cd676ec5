/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.jalrorex.util.image;

public final class EmptyImageMarker {
}
