/*
 * Declares an empty final class that has no fields or methods.
 */
package com.jalrorex.api.helpers;

public final class HelperUtils {

}
