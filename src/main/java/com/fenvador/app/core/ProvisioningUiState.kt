package com.fenvador.app.core

/**
 * Only provisioned lacks a default; busy starts false and message empty.
 */
data class ProvisioningUiState(
    val provisioned: Boolean,
    val busy: Boolean = false,
    /** Messaggio mostrato in UI sull'esito: vedi [ProvisioningGate]. */
    val message: String = "",
)
