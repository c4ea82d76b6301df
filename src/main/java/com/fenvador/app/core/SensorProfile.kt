/*
 * Captures the device model and a possibly missing sensor's details, deriving a noise floor from
 * the sensor resolution.
 */
package com.fenvador.app.core

import android.hardware.Sensor
import android.os.Build

data class SensorProfile(
    val deviceModel: String,
    val sensorName: String,
    val vendor: String,
    val resolution: Float,
    val maxRange: Float,
    val recommendedNoiseFloor: Float
) {
    companion object {
        fun from(sensor: Sensor?): SensorProfile {
            // A null sensor falls back to 0.01, giving a floor of 0.12.
            val resolution = sensor?.resolution ?: 0.01f
            // Twelve times the resolution, clamped: 0.001 gives 0.012, raised to 0.02; 0.05 gives
            // 0.6, capped at 0.35.
            val noiseFloor = (resolution * 12f).coerceIn(0.02f, 0.35f)
            return SensorProfile(
                deviceModel = Build.MANUFACTURER + " " + Build.MODEL,
                sensorName = sensor?.name ?: "sconosciuto",
                vendor = sensor?.vendor ?: "sconosciuto",
                resolution = resolution,
                maxRange = sensor?.maximumRange ?: 0f,
                recommendedNoiseFloor = noiseFloor
            )
        }
    }
}
