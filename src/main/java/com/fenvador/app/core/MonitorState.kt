package com.fenvador.app.core

/**
 * Stato completo osservabile dalla UI.
 */
data class MonitorState(
    val isRunning: Boolean = false,
    val isStationary: Boolean = true,
    val currentMagnitude: Float = 0f,
    val variance: Float = 0f,
    val statusMessage: String = "In attesa\u2026",
    val lastEvent: DetectedEvent? = null,
    val sensorProfile: SensorProfile? = null,
    // Rete: quanti telefoni vicini stanno segnalando
    val nearbyNodesReporting: Int = 0,
    val networkAlarm: Boolean = false,
    val epicenter: String? = null,
    // Correlazione con dati ufficiali INGV
    val ingvCorrelated: Boolean = false,
    val ingvNote: String? = null,
    val pWaveArrivals: List<String> = emptyList(),
)
