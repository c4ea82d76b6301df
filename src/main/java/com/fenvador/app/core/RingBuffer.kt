package com.fenvador.app.core

/**
 * Buffer circolare a lunghezza fissa per finestre scorrevoli della magnitudo.
 * Una volta pieno, i nuovi valori sovrascrivono i più vecchi.
 */
class RingBuffer(
    private val capacity: Int,
) {
    private val data = FloatArray(capacity)
    private var index = 0
    private var filled = 0

    fun add(value: Float) {
        data[index] = value
        // Wraps to slot 0, so once full each add overwrites the oldest value.
        index = (index + 1) % capacity
        // Stops at capacity; until then snapshot returns only the slots written so far.
        if (filled < capacity) filled++
    }

    fun isFull(): Boolean = filled == capacity

    /** Copia dei soli campioni validi, nell'ordine di memorizzazione (non cronologico dopo il riavvolgimento). */
    fun snapshot(): FloatArray = data.copyOf(filled)
}
