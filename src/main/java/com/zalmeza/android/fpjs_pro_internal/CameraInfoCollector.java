/*
 * Builds one CameraInfo per camera reported by the legacy android.hardware.Camera API, recording
 * its index as the id and its facing and orientation as text.
 */
package com.zalmeza.android.fpjs_pro_internal;

import android.hardware.Camera;

import java.util.LinkedList;

public final class CameraInfoCollector {

    public static final LinkedList getCameraInfos(CameraInfoCollector config) {
        int numberOfCameras = Camera.getNumberOfCameras();
        LinkedList cameraInfoList = new LinkedList();

        // Indices run from 0 up to numberOfCameras minus one, so a device with zero cameras yields
        // an empty list.
        int index = 0;
        while (index < numberOfCameras) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            String position;

            int facingValue = cameraInfo.facing;
            if (facingValue == Camera.CameraInfo.CAMERA_FACING_BACK) {
                position = "back";
            } else if (facingValue == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                position = "front";
            } else {
                // Facing values other than back and front map to an empty string.
                position = "";
            }

            // Orientation is kept as a decimal string, for example 90 becomes "90".
            String orientationText = String.valueOf(cameraInfo.orientation);

            String cameraId = String.valueOf(index);

            CameraInfo cameraDetails = new CameraInfo(cameraId, position, orientationText);
            cameraInfoList.add(cameraDetails);
            ++index;
        }
        return cameraInfoList;
    }
}
