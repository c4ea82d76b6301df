/*
 * evaluate is the only entry point: a single count of agreeing reports, plus the local node, gives
 * both the alarm and the confidence.
 */
package com.fenvador.app.core

import android.location.Location
import kotlin.math.abs

/**
 * Conta i nodi che concordano con il trigger locale: un report concorda se il suo istante
 * cade entro [windowMillis] da quello locale e il suo nodo entro [requiredCorrelation] km.
 * Il nodo locale conta sempre; l'allarme richiede almeno [requiredNodes] nodi concordi.
 */
class CoincidenceDetector(
    private val requiredNodes: Int,
    private val requiredCorrelation: Double,
    private val windowMillis: Long,
) {
    data class Result(val alarm: Boolean, val nodesInAgreement: Int, val confidence: Float)

    fun evaluate(local: NodeReport, reports: List<NodeReport>): Result {
        val meters = FloatArray(1)
        val agreeing = reports.count {
            Location.distanceBetween(local.lat, local.lon, it.lat, it.lon, meters)
            // Both bounds are inclusive, so a gap of exactly windowMillis still agrees.
            abs(it.timestampMs - local.timestampMs) <= windowMillis && meters[0] / 1000.0 <= requiredCorrelation
        }
        val nodes = agreeing + 1
        /**
         * Confidence counts the local node on both sides: one agreeing report out of three gives
         * 2/4 = 0.5, and no reports gives 1/1 = 1.
         */
        return Result(nodes >= requiredNodes, nodes, nodes.toFloat() / (reports.size + 1))
    }
}
