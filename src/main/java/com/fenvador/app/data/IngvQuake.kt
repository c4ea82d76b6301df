/*
 * One earthquake event; depth in kilometres, position as latitude and longitude.
 */
package com.fenvador.app.data

data class IngvQuake(
    val magnitude: Double,
    val place: String,
    val timeIso: String,
    val depthKm: Double,
    val lat: Double,
    val lon: Double
)
