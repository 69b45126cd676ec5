/*
 * Holds a text length threshold and the two text sizes to switch between.
 */
package com.jalrorex.util.models

data class TextResizeModel(
    var textLengthThreshold: Int, var biggerTextSize: Int, var smallerTextSize: Int
)
