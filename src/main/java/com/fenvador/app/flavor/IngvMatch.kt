package com.fenvador.app.flavor

import com.fenvador.app.data.IngvQuake

/** Result of matching a local trigger against the INGV feed. */
data class IngvMatch(
    val quake: IngvQuake,
    val distanceKm: Double,
    val expectedArrivalMs: Long
)
