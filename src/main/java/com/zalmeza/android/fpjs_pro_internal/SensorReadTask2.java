/*
 * Packages one sensor read as a Callable for an executor, passing the reader's configured count,
 * timeout and interval to the companion collection routine.
 */
package com.zalmeza.android.fpjs_pro_internal;

import android.hardware.Sensor;

import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

public final class SensorReadTask2 implements Callable {
    public final SensorReader collector;
    public final Sensor sensor;

    public SensorReadTask2(SensorReader collector2, Sensor sensor2) {
        this.collector = collector2;
        this.sensor = sensor2;
    }

    @Override
    public final Object call() {
        if (this.collector.config.sensorsEnabled) {
            return SensorReader.Companion.collectSensorEvents(this.collector, this.sensor, this.collector.config.sensorReadCount, this.collector.config.sensorReadTimeout, this.collector.config.sensorReadInterval);
        }
        // When sensors are disabled in config, no read is attempted and the caller gets an empty
        // list rather than null.
        return CollectionsKt.emptyList();
    }
}
