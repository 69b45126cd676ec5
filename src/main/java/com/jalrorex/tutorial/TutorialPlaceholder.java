/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.jalrorex.tutorial;

public final class TutorialPlaceholder {
}
