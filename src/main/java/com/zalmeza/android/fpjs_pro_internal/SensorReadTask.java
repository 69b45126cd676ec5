/*
 * Callable that reads events from one sensor using batch size, timeout and sample limit from the
 * collector's FetchConfig, or returns an empty list when sensor collection is disabled. The config
 * is read at call time, not when the task is constructed.
 */
package com.zalmeza.android.fpjs_pro_internal;

import android.hardware.Sensor;

import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

public final class SensorReadTask implements Callable {

    public final SensorReader collector;

    public final Sensor sensor;

    public SensorReadTask(SensorReader collector, Sensor sensor) {
        this.collector = collector;
        this.sensor = sensor;
    }

    @Override
    public final Object call() {
        SensorReader collector = this.collector;
        FetchConfig config = collector.config;
        Object sensorEvents;
        if (config.sensorCollectionEnabled) {
            Sensor sensor = this.sensor;
            int batchSize = config.sensorBatchSize;
            long timeout = config.sensorTimeout;
            int maxSamples = config.sensorMaxSamples;

            sensorEvents = SensorReader.Companion.collectSensorEvents(collector, sensor, batchSize, timeout, maxSamples);
        } else {
            // Disabled collection yields an empty list rather than null, so callers can iterate
            // the result directly.
            sensorEvents = CollectionsKt.emptyList();
        }
        return sensorEvents;
    }
}
