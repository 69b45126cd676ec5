package com.jalrorex.presentation.util

/** An exception with no cause of its own, reported to the bug tracker to record an event (e.g. a duplicate transaction). */
class GenericException(message: String? = null) : Exception(message)
