/*
 * Exposes one flavor-specific sensor strategy and one provisioning gate to the UI, both built by
 * StrategyFactory from the application. The state and provisioning flows are read from them once
 * at construction, while the motion and simulation flags query the strategy on each access and the
 * background and oscillation flags are fixed at false. Commands forward directly, and background
 * and consent calls pass the application to StrategyFactory. The gate is refreshed at creation.
 */
package com.fenvador.app.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.fenvador.app.core.MonitorState
import com.fenvador.app.core.ProvisioningGate
import com.fenvador.app.core.ProvisioningUiState
import com.fenvador.app.core.SensorStrategy
import com.fenvador.app.flavor.StrategyFactory
import kotlinx.coroutines.flow.StateFlow

/**
 * UI ViewModel for the monitor screen. Instantiates the flavor-specific
 * SensorStrategy through StrategyFactory.
 */
class MonitorViewModel(app: Application) : AndroidViewModel(app) {

    private val strategy: SensorStrategy = StrategyFactory.create(app)
    private val gate: ProvisioningGate = StrategyFactory.provisioningGate(app)

    val state: StateFlow<MonitorState> = strategy.state
    val provisioning: StateFlow<ProvisioningUiState> = gate.ui

    val supportsMotion: Boolean get() = strategy.supportsMotion
    val supportsSimulation: Boolean get() = strategy.supportsSimulation
    val supportsBackground: Boolean get() = false
    val supportsOscillation: Boolean get() = false

    val oscillationConsent: StateFlow<Boolean> =
        StrategyFactory.oscillationConsent(app)

    init {
        // Re-check provisioning state when the ViewModel is created.
        gate.refresh()
    }

    fun start() = strategy.start()
    fun stop() = strategy.stop()
    fun simulate(seismic: Boolean) = strategy.simulate(seismic)
    fun startBackground() = StrategyFactory.startBackground(getApplication())
    fun stopBackground() = StrategyFactory.stopBackground(getApplication())

    fun provision(context: Context, pairingCode: String, label: String) =
        gate.provision(context, pairingCode, label)

    fun refreshProvisioning() = gate.refresh()

    fun unlinkDevice() = gate.unlink()

    /**
     * Passes a new oscillation consent choice on to the StrategyFactory.
     */
    fun setOscillationConsent(value: Boolean) {
        StrategyFactory.setOscillationConsent(getApplication(), value)
    }

    override fun onCleared() {
        // Only the strategy is stopped on clear; background work started through StrategyFactory
        // is left to stopBackground.
        strategy.stop()
    }
}
