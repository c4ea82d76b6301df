/*
 * Turns accelerometer samples into P-wave detections for a demo node network centred on Rome and
 * checks them against live INGV quakes. start registers the sensor listener and starts the INGV
 * feed. Each sample passes a stillness check and a high-pass filter in onSensorChanged, and a
 * strong enough peak goes to evaluate. evaluate pairs the peak with an INGV quake (live, or the
 * one forced by simulate), builds network and local reports, runs the CoincidenceDetector and
 * publishes the outcome. All results go into the single MonitorState flow, and unmatched peaks
 * fall back to evaluateNoIngv.
 */
package com.fenvador.app.flavor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.fenvador.app.core.CoincidenceDetector
import com.fenvador.app.core.DetectedEvent
import com.fenvador.app.core.EventType
import com.fenvador.app.core.MonitorState
import com.fenvador.app.core.RingBuffer
import com.fenvador.app.core.SensorMath
import com.fenvador.app.core.SensorProfile
import com.fenvador.app.core.SensorStrategy
import com.fenvador.app.data.IngvQuake

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Build demo collegata all'INGV reale.
 *
 * Il telefono-nodo ascolta l'onda P e correla i picchi con i terremoti
 * segnalati dall'INGV e con i nodi della rete demo, tramite la
 * correlazione distanza ↔ ritardo.
 */
class DemoSensorStrategy(context: Context) : SensorStrategy, SensorEventListener {

    override val supportsMotion = false
    override val supportsSimulation = true

    // Centro della rete demo: Roma.
    private val centerLat = 41.9028
    private val centerLon = 12.4964

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * This can be null on devices without an accelerometer, and start checks for that before
     * registering.
     */
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private val _state = MutableStateFlow(MonitorState(sensorProfile = SensorProfile.from(accelerometer)))
    override val state: StateFlow<MonitorState> = _state

    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the other work launched
     * in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val ingv = IngvLive(centerLat, centerLon)
    private val net = PWaveNetwork(centerLat, centerLon)
    /**
     * An alarm needs agreement from 3 nodes with correlation 25.0 inside a 15-second window.
     */
    private val coincidence = CoincidenceDetector(requiredNodes = 3, requiredCorrelation = 25.0, windowMillis = 15_000)

    /**
     * Holds the last 250 magnitudes; variance is only computed once it is full.
     */
    private val window = RingBuffer(250)
    /**
     * Filter output carried from one sample to the next, so each call continues the same filter.
     */
    private var hpOut = 0f
    // Preso dal primo campione: partendo da 0 la gravita sembrerebbe un picco.
    private var prevIn = Float.NaN
    private val stationaryVarianceThreshold: Float = 0.05f

    override fun start() {
        // Without a sensor the strategy only reports the problem and never sets isRunning.
        if (accelerometer == null) {
            _state.value = _state.value.copy(statusMessage = "Accelerometro non disponibile")
            return
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        _state.value = _state.value.copy(isRunning = true, statusMessage = "Collegamento all'INGV…")
        // Attiva l'INGV: nel frattempo il nodo ascolta.
        ingv.start(scope) {
            // The INGV callback only touches the status text while running and with no alarm
            // shown, so a feed refresh cannot overwrite an alarm message.
            if (_state.value.isRunning && !_state.value.networkAlarm) {
                _state.value = _state.value.copy(
                    statusMessage = "Nodo fermo — collegato INGV ($it eventi reali monitorati)"
                )
            }
        }
    }

    override fun stop() {
        // This resets network and INGV fields but leaves lastEvent and epicenter as they were.
        sensorManager.unregisterListener(this)
        ingv.stop()
        _state.value = _state.value.copy(
            isRunning = false, statusMessage = "Fermo", nearbyNodesReporting = 0, networkAlarm = false, ingvCorrelated = false,
            ingvNote = null, pWaveArrivals = emptyList()
        )
    }

    /**
     * Con [seismic] riproduce l'ultimo evento reale pubblicato dall'INGV,
     * propagandone gli arrivi verso i nodi della rete demo; altrimenti
     * mostra un picco locale senza correlazione INGV.
     */
    override fun simulate(seismic: Boolean) {
        if (seismic) {
            // Returns null until the INGV feed has produced an event, so a replay needs monitoring
            // started first.
            val quake = ingv.latest()
            if (quake == null) {
                _state.value = _state.value.copy(
                    statusMessage = "Nessun evento INGV recente da mostrare. Avvia il monitoraggio e attendi il primo aggiornamento."
                )
                return
            }
            // A replay uses the current time as the quake origin and a fixed peak of 14.
            evaluate(System.currentTimeMillis(), 14f, quake)
        } else {
            evaluateNoIngv()
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val magnitude = SensorMath.magnitude(event.values[0], event.values[1], event.values[2])
        window.add(magnitude)
        // Until the window fills, variance is 0, so the first 249 samples always count as
        // stationary.
        val variance = if (window.isFull()) SensorMath.variance(window.snapshot()) else 0f

        // Peaks are only looked for while the phone is still; movement clears any network alarm
        // instead.
        if (variance < stationaryVarianceThreshold) {
            if (prevIn.isNaN()) prevIn = magnitude
            hpOut = SensorMath.highPass(hpOut, prevIn, magnitude)
            prevIn = magnitude
            // With the default floor of 0.10, a filtered value above 0.8 counts as a peak.
            val floor = _state.value.sensorProfile?.recommendedNoiseFloor ?: 0.10f
            if (abs(hpOut) > floor * 8f) {
                evaluate(System.currentTimeMillis(), magnitude, null)
            } else {
                _state.value = _state.value.copy(
                    isStationary = true, currentMagnitude = magnitude, variance = variance,
                    statusMessage = "Nodo fermo — in ascolto onda P (collegato INGV)"
                )
            }
        } else {
            // A moving phone drops the reporting count and the alarm and INGV flags, so an alarm
            // does not survive movement.
            _state.value = _state.value.copy(
                isStationary = false, currentMagnitude = magnitude, variance = variance,
                statusMessage = "In pausa: il rilevamento richiede il telefono fermo.",
                nearbyNodesReporting = 0, networkAlarm = false, ingvCorrelated = false
            )
        }
    }

    /**
     * Se [forced] è valorizzato (replay) usa quel terremoto reale con origine
     * all'istante locale; altrimenti correla col feed INGV live.
     */
    private fun evaluate(localMs: Long, peak: Float, forced: IngvQuake?) {
        val m = if (forced != null) {
            // A forced quake skips feed matching; its distance is measured from the demo centre
            // and its match time is the local time.
            IngvMatch(forced, ingv.distanceKm(forced.lat, forced.lon), localMs)
        } else {
            // Returns null when no INGV event fits the local peak, which leads to the no-INGV
            // path.
            ingv.correlate(localMs)
        }
        if (m == null) {
            evaluateNoIngv(peak)
            return
        }
        val quake = m.quake
        // A live match takes its origin from the INGV timestamp, while a replay treats the local
        // instant as the origin.
        val originMs = if (forced != null) localMs else ingv.parseMs(quake.timeIso)

        val reports = net.ringReports(quake.lat, quake.lon, originMs, peak)
        // The local node reports at the origin for a replay and at the detection time for a live
        // peak.
        val local = net.localReport(peak, if (forced != null) originMs else localMs)
        val result = coincidence.evaluate(local, reports)

        val arrivals = net.arrivalsFrom(quake.lat, quake.lon, originMs)
        // Arrivals are shown relative to the earliest one; for example, arrivals at 1000 ms and
        // 3500 ms become "+0.00 s" and "+2.50 s".
        val t0 = arrivals.minOf { it.arrivalMs }
        val lines = arrivals.map { "%s: +%.2f s".format(it.id, (it.arrivalMs - t0) / 1000.0) }

        // Only a coincidence alarm upgrades the event from P_WAVE to EARTHQUAKE.
        val alarm = result.alarm
        _state.value = _state.value.copy(
            isStationary = true,
            currentMagnitude = peak,
            statusMessage = if (alarm) {
                "⚠️ ALLARME — scossa confermata da INGV e ${result.nodesInAgreement} nodi"
            } else {
                "Scossa correlata a INGV, ma nodi insufficienti per l'allarme"
            },
            lastEvent = DetectedEvent(
                type = if (alarm) EventType.EARTHQUAKE else EventType.P_WAVE,
                confidence = result.confidence,
                magnitude = peak,
                timestampMs = localMs,
                note = "Onda P da M${"%.1f".format(quake.magnitude)} ${quake.place}"
            ),
            nearbyNodesReporting = result.nodesInAgreement,
            networkAlarm = alarm,
            epicenter = "≈ %.3f, %.3f".format(quake.lat, quake.lon),
            ingvCorrelated = true,
            ingvNote = "INGV: M%.1f %s · %.0f km · %s".format(
                quake.magnitude, quake.place, m.distanceKm,
                if (forced != null) "replay reale" else "correlato"
            ),
            pWaveArrivals = lines
        )
    }

    /** Picco senza evento INGV corrispondente: nessun allarme. */
    private fun evaluateNoIngv(peak: Float = _state.value.currentMagnitude) {
        // Only the local node counts as agreeing, with a fixed confidence of 0.3 and the sensor
        // peak; a simulated peak has none and keeps the last stored magnitude.
        _state.value = _state.value.copy(
            isStationary = true,
            currentMagnitude = peak,
            statusMessage = "Picco locale isolato — nessuna correlazione INGV",
            lastEvent = DetectedEvent(EventType.P_WAVE, 0.3f, peak,
                System.currentTimeMillis(), "Nessuna conferma INGV: nessun allarme"),
            nearbyNodesReporting = 1, networkAlarm = false, ingvCorrelated = false,
            ingvNote = "Nessun terremoto INGV corrisponde: picco locale isolato, nessun allarme.",
            pWaveArrivals = emptyList()
        )
    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
