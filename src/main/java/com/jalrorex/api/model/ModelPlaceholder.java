/*
 * An empty final class with no fields, methods or declared constructors.
 */
package com.jalrorex.api.model;

final public class ModelPlaceholder {
}
