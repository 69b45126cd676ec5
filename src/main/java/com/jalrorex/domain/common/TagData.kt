/*
 * Immutable tag record; data class equality compares id, name, creation date string and active
 * flag together.
 */
package com.jalrorex.domain.common

data class TagData(
    val createdDate: String,
    val id: Long,
    val name: String,
    val active: Boolean
)
