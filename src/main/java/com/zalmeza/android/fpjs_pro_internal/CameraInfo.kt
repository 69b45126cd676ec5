/*
 * Holds the name, type and orientation of one camera, all as strings.
 */
package com.zalmeza.android.fpjs_pro_internal

internal data class CameraInfo(
    val cameraName: String,
    val cameraType: String,
    val cameraOrientation: String
)
