/*
 * Models a user site plus three ring nodes and predicts when a P wave from a given epicentre
 * reaches each of them. Each arrival is the origin time plus the great-circle distance divided by
 * vpKmS. Ring positions are recomputed from the centre on every call, so no mutable state is
 * shared between calls.
 */
package com.fenvador.app.flavor

import com.fenvador.app.core.NodeReport
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 3-node + user virtual seismic network.
 *
 * Topology (distances in km):
 * - Center: user position
 * - N  : bearing 0°,   r = ringKm
 * - SE : bearing 120°, r = ringKm
 * - SO : bearing 240°, r = ringKm
 */
class PWaveNetwork(
    private val centerLat: Double,
    private val centerLon: Double,
    private val ringKm: Double = 6.0,
    private val vpKmS: Double = 6.0
) {
    /**
     * Bearings and labels are index-aligned, so a new bearing needs a matching label.
     */
    private val bearings = listOf(0.0, 120.0, 240.0)
    private val labels = listOf("Nodo N", "Nodo SE", "Nodo SO")

    fun arrivalsFrom(epLat: Double, epLon: Double, originMs: Long): List<PWaveNode> {
        val out = ArrayList<PWaveNode>(4)
        // User
        out += node("Utente (centro)", centerLat, centerLon, epLat, epLon, originMs)
        // Ring
        bearings.forEachIndexed { i, b ->
            val (lat, lon) = offset(centerLat, centerLon, ringKm, b)
            out += node(labels[i], lat, lon, epLat, epLon, originMs)
        }
        // Earliest arrival comes first; sortedBy is stable, so on a tie the user node stays ahead
        // of the ring nodes.
        return out.sortedBy { it.arrivalMs }
    }

    fun ringReports(epLat: Double, epLon: Double, originMs: Long, peak: Float): List<NodeReport> {
        return bearings.mapIndexed { i, b ->
            val (lat, lon) = offset(centerLat, centerLon, ringKm, b)
            val dKm = haversineKm(lat, lon, epLat, epLon)
            // Seconds are converted to milliseconds and truncated: 30 km at 6 km/s gives 5000 ms.
            val tt = (dKm / vpKmS * 1000).toLong()
            NodeReport("ring-$i", lat, lon, peak, originMs + tt)
        }
    }

    fun localReport(peak: Float, ts: Long): NodeReport = NodeReport("utente", centerLat, centerLon, peak, ts)

    private fun node(id: String, la: Double, lo: Double, epLat: Double, epLon: Double, originMs: Long): PWaveNode {
        val dKm = haversineKm(la, lo, epLat, epLon)
        val tt = (dKm / vpKmS * 1000).toLong()
        return PWaveNode(id, la, lo, originMs + tt)
    }

    private fun offset(lat: Double, lon: Double, km: Double, bearingDeg: Double): Pair<Double, Double> {
        // Simple equirect offsets approximation for small radii.
        val br = Math.toRadians(bearingDeg)
        val dLat = (km / 111.32) * cos(br)
        // A degree of longitude shrinks with cos(lat); bearing 0 with 6 km gives dLat ≈ 0.0539°
        // and dLon 0.
        val dLon = (km / (111.32 * cos(Math.toRadians(lat)))) * sin(br)
        return (lat + dLat) to (lon + dLon)
    }

    private fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        // The central angle in radians times the 6371 km Earth radius gives the distance in km.
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
