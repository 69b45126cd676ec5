package com.jalrorex.presentation.util

/** An error without a cause of its own, logged to the bug tracker to record that a case occurred. */
class GenericException(message: String? = null) : Exception(message)
