package com.fenvador.app.flavor

/** A seismic node (user or ring) with its expected arrival time. */
data class PWaveNode(
    val id: String,
    val lat: Double,
    val lon: Double,
    val arrivalMs: Long
)
