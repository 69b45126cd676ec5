package com.jalrorex.domain.util

open class SingleEvent<T>(private val value: T) {
    var consumed: Boolean = false
        private set

    /**
     * Only the first call returns the value; every later call returns null, so a null value can't
     * be told apart from an already consumed event.
     */
    fun consume(): T? {
        return if (consumed) null
        else {
            consumed = true
            value
        }
    }

    /**
     * Returns the value without marking the event as consumed.
     *
     * @return The value of the event.
     */
    fun peek(): T = value

    /**
     * Checks if this instance is equal to another object.
     *
     * @param other The object to compare to.
     * @return `true` if the objects are equal, `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SingleEvent<*>

        // The consumed flag is part of equality, so an event stops equaling its twin once only one
        // of them is consumed.
        if (value != other.value) return false
        if (consumed != other.consumed) return false

        return true
    }

    /**
     * Calculates the hash code for this instance.
     *
     * @return The hash code.
     */
    override fun hashCode(): Int {
        // Uses the same fields as equals; consuming an event changes its hash, so don't hold one
        // in a hash set across consume.
        return 31 * (value?.hashCode() ?: 0) + consumed.hashCode()
    }
}
