package com.fenvador.app.core

import android.content.Context
import kotlinx.coroutines.flow.StateFlow

/**
 * Punto di aggancio per l'abbinamento dell'installazione prima di sbloccare
 * il monitoraggio.
 */
interface ProvisioningGate {
    val ui: StateFlow<ProvisioningUiState>
    /**
     * Returns nothing, so callers read the outcome from ui.
     */
    fun provision(context: Context, pairingCode: String, label: String)
    fun refresh()

    /** Scollega l'installazione; l'implementazione di default non fa nulla. */
    fun unlink() {}
}
