/*
 * Declares another empty final class, with no members and no behavior.
 */
package com.jalrorex.util;

public final class EmptyUtilMarkerTwo {
}
