package com.fenvador.app.core

/** Un singolo campione grezzo dall'accelerometro. */
data class SeismicSample(
    val ax: Float,
    val ay: Float,
    val az: Float,
    val timestampNs: Long,
) {
    /** Magnitudo del vettore accelerazione. */
    val magnitude: Float get() = SensorMath.magnitude(ax, ay, az)
}
