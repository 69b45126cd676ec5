/*
 * Exposes CameraInfoCollector.getCameraInfos(owner) as a no-argument function returning a
 * CameraInfo list.
 */
package com.zalmeza.android.fpjs_pro_internal

internal class DelegatingLambda(private val owner: CameraInfoCollector) : () -> List<CameraInfo> {

    operator override fun invoke(): List<CameraInfo> {
        return CameraInfoCollector.getCameraInfos(owner) as List<CameraInfo>
    }

}
