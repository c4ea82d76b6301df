/*
 * Drives the whole app through its screen with AppDriver. It covers starting and stopping with an
 * accelerometer while the stub serves no events, refusing to start without one, the two simulation
 * buttons, and the privacy button's view intent.
 */
package com.fenvador.app

import android.content.Intent
import com.fenvador.app.AppDriver.click
import com.fenvador.app.AppDriver.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitorScreenTest {
    @Test
    fun startsAndStopsMonitoring() {
        IngvStubServer.serve()
        AppDriver.addAccelerometer()
        val activity = AppDriver.launch()
        assertEquals("Monitor sismico", texts(activity).first())
        click(activity, "Avvia monitoraggio")
        // Polled rather than checked at once, since the status waits on the INGV fetch made off
        // the main thread; the count is "0 eventi" because serve got no lines.
        AppDriver.idleUntil { "Nodo fermo — collegato INGV (0 eventi reali monitorati)" in texts(activity) }
        click(activity, "Ferma monitoraggio")
        assertTrue(texts(activity).containsAll(listOf("Fermo", "Avvia monitoraggio")))
    }

    @Test
    fun withoutAnAccelerometerMonitoringDoesNotStart() {
        // No accelerometer is added here, and Robolectric resets the sensor shadow between tests,
        // so none is available.
        val activity = AppDriver.launch()
        click(activity, "Avvia monitoraggio")
        assertTrue(texts(activity).containsAll(listOf("Accelerometro non disponibile", "Avvia monitoraggio")))
    }

    @Test
    fun simulateButtonsChangeTheScreen() {
        val activity = AppDriver.launch()
        click(activity, "Simula terremoto INGV")
        assertTrue(texts(activity).any { it.startsWith("Nessun evento INGV recente da mostrare") })
        click(activity, "Simula picco locale")
        assertTrue(texts(activity).containsAll(listOf("Picco locale isolato — nessuna correlazione INGV",
            "Nessuna conferma INGV: nessun allarme", "Nodi vicini in segnalazione: 1")))
    }

    @Test
    fun privacyLinkOpensItsAddress() {
        val activity = AppDriver.launch()
        click(activity, "Privacy")
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://monitor.example/privacy", intent.dataString)
    }
}
