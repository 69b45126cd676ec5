/*
 * Declares an empty final class with no members.
 */
package com.jalrorex.view;

public final class ViewUtils {}
