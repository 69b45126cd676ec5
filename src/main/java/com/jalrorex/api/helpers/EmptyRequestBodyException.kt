/*
 * Defines an unchecked exception whose message defaults to an empty string.
 */
package com.jalrorex.api.helpers

class EmptyRequestBodyException @JvmOverloads constructor(msg: String = "") : RuntimeException(msg)
