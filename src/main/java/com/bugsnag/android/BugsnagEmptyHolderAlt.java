/*
 * Declares an empty final class with no fields or methods.
 */
package com.bugsnag.android;

public final class BugsnagEmptyHolderAlt {
}
