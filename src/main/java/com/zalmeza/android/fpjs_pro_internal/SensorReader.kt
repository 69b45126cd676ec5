/*
 * Samples the accelerometer and gyroscope in parallel on a shared executor and returns both event
 * lists as SensorData. readSensors submits one task per sensor before waiting on either future.
 * collectSensorEvents is a blocking helper that registers a listener and waits for up to maxEvents
 * events or timeoutMs. A failure while submitting or awaiting one sensor's task turns that
 * sensor's list into an empty list. Any other failure, such as a null sensorManager, yields
 * SensorData with both lists empty.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.hardware.Sensor
import android.hardware.SensorManager

import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class SensorReader(
    private val sensorManager: SensorManager?,
    @JvmField val config: FetchConfig,
) {
    fun readSensors(): SensorData {
        val result = runCatching {
            val accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

            // Both readings are started before either one is awaited.
            val accelerometerTask = try {
                Success(SensorExecutor.executor.submit(AccelerometerReadTask(this, accelerometer)))
            } catch (exception: Throwable) {
                Failure(exception)
            }
            val gyroscopeTask = try {
                Success(SensorExecutor.executor.submit(GyroscopeReadTask(this, gyroscope)))
            } catch (exception: Throwable) {
                Failure(exception)
            }

            // Blocks until the accelerometer task finishes. An exception from get() becomes a
            // Failure, so the gyroscope result is still awaited.
            val accelerometerEvents = when (accelerometerTask) {
                is Success -> try {
                    Success(accelerometerTask.value.get())
                } catch (exception: Throwable) {
                    Failure(exception)
                }
                is Failure -> accelerometerTask
            }
            val gyroscopeEvents = when (gyroscopeTask) {
                is Success -> try {
                    Success(gyroscopeTask.value.get())
                } catch (exception: Throwable) {
                    Failure(exception)
                }
                is Failure -> gyroscopeTask
            }

            val pair = Pair(accelerometerEvents, gyroscopeEvents)
            SensorData(
                accelerometer = pair.first.valueOr(emptyList()),
                gyroscope = pair.second.valueOr(emptyList())
            )
        }
        return ApiResultFactory.of(result).valueOr(SensorData(emptyList(), emptyList()))
    }

    companion object {
        fun collectSensorEvents(
            sensorReader: SensorReader,
            sensor: Sensor?,
            maxEvents: Int,
            timeoutMs: Long,
            samplingPeriodUs: Int
        ): List<Any> {
            // A missing sensor or sensor manager returns an empty list without registering a
            // listener.
            if (sensor == null) {
                return emptyList()
            } else if (sensorReader.sensorManager == null) {
                return emptyList()
            }

            // The latch starts at maxEvents. await returns once the latch reaches zero or after
            // timeoutMs, whichever comes first.
            val latch = CountDownLatch(maxEvents)
            val events: MutableList<Any> = LinkedList()
            val listener = SensorEventCollector(latch, events)
            sensorReader.sensorManager.registerListener(listener, sensor, samplingPeriodUs)

            try {
                // An interrupt is swallowed, so the listener is still unregistered and the events
                // collected so far are returned.
                latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            } catch (ignored: InterruptedException) {
            }

            sensorReader.sensorManager.unregisterListener(listener)
            return events
        }
    }
}
