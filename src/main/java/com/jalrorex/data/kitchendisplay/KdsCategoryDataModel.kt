/*
 * A kitchen category with a required id and name.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KdsCategoryDataModel(
	val id: Int,
	val name: String,
) {
	/**
	 * With id 3 and name Grill, this prints 3(Grill).
	 */
	override fun toString(): String = "$id($name)"
}
