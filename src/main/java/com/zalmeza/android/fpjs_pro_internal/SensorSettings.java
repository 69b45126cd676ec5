/*
 * Immutable pair of a SensorManager and the FetchConfig holding the sensor collection settings.
 */
package com.zalmeza.android.fpjs_pro_internal;

import android.hardware.SensorManager;

public final class SensorSettings {

    public final SensorManager sensorManager;

    public final FetchConfig settings;

    public SensorSettings(SensorManager sensorManager, FetchConfig settings) {
        this.sensorManager = sensorManager;
        this.settings = settings;
    }
}
