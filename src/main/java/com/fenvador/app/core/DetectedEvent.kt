package com.fenvador.app.core

/** Ultimo evento rilevato, mostrato in UI tramite [MonitorState.lastEvent]. */
data class DetectedEvent(
    val type: EventType,
    val confidence: Float,
    val magnitude: Float,
    val timestampMs: Long,
    val note: String,
)
