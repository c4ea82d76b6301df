package com.fenvador.app.flavor

import com.fenvador.app.data.IngvQuake
import com.fenvador.app.data.IngvRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Live correlation with the INGV feed.
 *
 * It polls the feed and exposes a correlator that decides whether
 * a locally-triggered event is explained by a recent INGV earthquake, expected
 * inside a travel-time window computed from the source↔user distance and the
 * assumed P-wave speed.
 */
class IngvLive(
    private val centerLat: Double,
    private val centerLon: Double,
    private val repo: IngvRepository = IngvRepository(),
    private val vpKmS: Double = 6.0,
    private val maxRadiusKm: Double = 1500.0,
    private val toleranceMs: Long = 30_000L,
    private val minMagnitude: Double = 2.0
) {
    private var job: Job? = null

    /**
     * Written by the IO poll loop and read by correlate() and latest() on caller threads; each
     * cycle swaps the whole list.
     */
    @Volatile
    private var recent: List<IngvQuake> = emptyList()

    // SimpleDateFormat is not thread-safe: the poll loop and parseMs() both
    // synchronise on it explicitly.
    @Suppress("SimpleDateFormat")
    private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        // UTC is used both for the query start and for parsing feed times that have no offset.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** Start the background poll loop. [onUpdate] is called with the current quake count. */
    fun start(scope: CoroutineScope, onUpdate: (Int) -> Unit) {
        job = scope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    // The query window starts 24 hours before now, formatted in UTC without
                    // fractional seconds.
                    val start = synchronized(iso) { iso.format(Date(System.currentTimeMillis() - 24 * 3600_000L)) }
                    recent = repo.fetchTodayEvents(start, minMagnitude)
                } catch (_: Throwable) {
                    // keep last known list; offline is fine
                }
                // Runs every cycle, even after a failed fetch, reporting the size of the last
                // known list.
                withContext(Dispatchers.Main) { onUpdate(recent.size) }
                delay(30_000)
            }
        }
    }

    /**
     * Safe before start(); clearing job lets a later start() begin a new loop.
     */
    fun stop() { job?.cancel(); job = null }

    /** The recent quake with the latest origin time, or null when none is known. */
    fun latest(): IngvQuake? = recent.maxByOrNull { parseMs(it.timeIso) }

    /** Distance (km) from the user centre to a specific event. */
    fun distanceKm(lat: Double, lon: Double): Double = haversineKm(centerLat, centerLon, lat, lon)

    /**
     * Returns the first recent quake within [maxRadiusKm] whose expected arrival
     * at the user site lies within [toleranceMs] of the local trigger [localMs].
     */
    fun correlate(localMs: Long): IngvMatch? {
        for (q in recent) {
            val originMs = parseMs(q.timeIso)
            // parseMs returns 0 on any parse failure, so a quake with an unreadable time is
            // skipped rather than matched.
            if (originMs <= 0) continue
            val dKm = haversineKm(centerLat, centerLon, q.lat, q.lon)
            if (dKm > maxRadiusKm) continue
            // Expected arrival is origin time plus straight-line P-wave travel time; for example,
            // 120 km at 6 km/s adds 20000 ms.
            val expectedMs = originMs + (dKm / vpKmS * 1000).toLong()
            // Returns the first match in feed order, not the nearest one, so the list order
            // decides ties.
            if (abs(localMs - expectedMs) <= toleranceMs) return IngvMatch(q, dKm, expectedMs)
        }
        return null
    }

    /**
     * Returns 0 when the text cannot be parsed.
     */
    fun parseMs(timeIso: String): Long {
        return try {
            // drop fractional seconds and a trailing "Z".
            val clean = timeIso.substringBefore('.').removeSuffix("Z")
            // SimpleDateFormat is not thread-safe: serialise access.
            synchronized(iso) { iso.parse(clean)?.time ?: 0L }
        } catch (_: Throwable) { 0L }
    }

    private fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return r * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
