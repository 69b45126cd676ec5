/*
 * Declares an empty final class with no members of its own.
 */
package com.jalrorex.util;

public final class EmptyUtilMarker {
}
