package com.fenvador.app.flavor

import android.content.Context

import com.fenvador.app.core.ProvisioningGate
import com.fenvador.app.core.ProvisioningUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Build demo: l'app risulta già provisionata e il provisioning non fa nulla.
 */
object DemoProvisioningGate : ProvisioningGate {
    /**
     * Starts as already provisioned, and nothing here ever changes it, so the demo build always
     * reports a provisioned device.
     */
    private val _ui = MutableStateFlow(
        ProvisioningUiState(provisioned = true)
    )
    override val ui: StateFlow<ProvisioningUiState> = _ui

    override fun refresh() { /* nessuno stato da ricaricare */ }

    override fun provision(context: Context, pairingCode: String, label: String) {
        // Non utilizzabile nella build demo.
    }
}
