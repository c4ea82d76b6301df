package com.fenvador.app.core

import kotlin.math.sqrt

/**
 * Trasforma i campioni grezzi (ax, ay, az) nelle grandezze alla base del
 * rilevamento sismico: magnitudo del vettore e varianza su finestra scorrevole.
 *
 * Concetto chiave: un sensore fermo misura sempre ~9.81 m/s^2 (la gravita), mentre
 * durante una scossa le tre componenti oscillano. Calcolando la *varianza* su una
 * finestra di campioni recenti, attivita sismica e quiete si distinguono con un
 * semplice confronto numerico con una soglia.
 */
object SensorMath {
    /** sqrt(x^2 + y^2 + z^2): il modulo del vettore accelerazione. */
    fun magnitude(
        ax: Float,
        ay: Float,
        az: Float,
    ): Float = sqrt(ax * ax + ay * ay + az * az)

    /**
     * Varianza di popolazione. Restituisce 0 se la finestra ha meno di due valori.
     */
    fun variance(values: FloatArray): Float {
        // Empty or single-value windows return 0, which also avoids dividing by zero when
        // computing the mean.
        if (values.size < 2) return 0f
        var mean = 0f
        for (v in values) mean += v
        mean /= values.size
        var sumSq = 0f
        for (v in values) {
            val d = v - mean
            sumSq += d * d
        }
        // Divides by n, not n-1 (population variance): for 9 and 11 the mean is 10 and the result
        // is (1 + 1) / 2 = 1.
        return sumSq / values.size
    }

    /**
     * Filtro passa-alto di primo ordine.
     *
     * Rimuove la componente quasi-statica (gravita) preservando i transienti
     * ad alta frequenza.
     *
     * @param alpha coefficiente del passa-alto in (0,1); valori piu vicini a 1
     *   tagliano frequenze piu basse.
     */
    fun highPass(
        previousOut: Float,
        previousIn: Float,
        currentIn: Float,
        alpha: Float = 0.9f,
    ): Float = alpha * (previousOut + currentIn - previousIn)
}
