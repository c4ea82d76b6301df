package com.fenvador.app.flavor

import android.content.Context
import com.fenvador.app.core.ProvisioningGate
import com.fenvador.app.core.SensorStrategy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * This flavor always uses the demo strategy and gate and has no background or oscillation.
 */
object StrategyFactory {
    // No background in this flavor.
    const val SUPPORTS_BACKGROUND = false
    const val SUPPORTS_OSCILLATION = false

    fun create(context: Context): SensorStrategy = DemoSensorStrategy(context)

    fun provisioningGate(context: Context): ProvisioningGate = DemoProvisioningGate

    // No oscillation in this flavor.
    fun oscillationConsent(context: Context): StateFlow<Boolean> = ConsentOff

    /**
     * The value is ignored, so oscillationConsent() stays false.
     */
    fun setOscillationConsent(context: Context, value: Boolean) { /* no-op */ }

    fun startBackground(context: Context) { /* no-op */ }
    fun stopBackground(context: Context) { /* no-op */ }
}

// Never true: there is no oscillation capability in this flavor.
private val ConsentOff = MutableStateFlow(false)
