package com.fenvador.app.core

/** Report emesso da un nodo della rete. */
data class NodeReport(
    val nodeId: String,
    val lat: Double,
    val lon: Double,
    val magnitudePeak: Float,
    val timestampMs: Long,
)
