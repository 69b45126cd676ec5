/*
 * Declares an empty final class in the api package, with no members.
 */
package com.jalrorex.api;

public final class ApiRoot {
}
