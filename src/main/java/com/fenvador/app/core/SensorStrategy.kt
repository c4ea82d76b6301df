/*
 * Monitoring source contract: state flows out between start and stop; simulation is off and a
 * no-op by default.
 */
package com.fenvador.app.core

import kotlinx.coroutines.flow.StateFlow

interface SensorStrategy {
    val state: StateFlow<MonitorState>
    val supportsMotion: Boolean
    val supportsSimulation: Boolean get() = false
    fun start()
    fun stop()
    fun simulate(seismic: Boolean) { }
}
