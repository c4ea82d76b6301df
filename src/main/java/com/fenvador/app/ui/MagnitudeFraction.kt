package com.fenvador.app.ui

import androidx.compose.runtime.State
import com.fenvador.app.core.MonitorState

/**
 * Maps the current magnitude onto 0..1, with 30 as full scale.
 */
internal class MagnitudeFraction(private val stateDelegate: State<MonitorState>) : () -> Float by {
    (stateDelegate.value.currentMagnitude / 30f).coerceIn(0f, 1f)
}
