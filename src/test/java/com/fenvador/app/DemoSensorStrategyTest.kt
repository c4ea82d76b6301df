/*
 * Feeds accelerometer samples straight into the strategy from StrategyFactory, with no activity or
 * screen, and checks its published state after each step. A lone jolt with no served quakes is an
 * isolated P wave. The same kind of jolt just after a served INGV quake raises the network alarm,
 * which ends once the samples show the phone moving.
 */
package com.fenvador.app

import com.fenvador.app.AppDriver.send
import com.fenvador.app.IngvStubServer.utc
import com.fenvador.app.core.EventType
import com.fenvador.app.flavor.StrategyFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DemoSensorStrategyTest {
    /**
     * Declared before strategy, so the sensor is already registered when the strategy is created;
     * Kotlin runs property initializers in order.
     */
    private val accelerometer = AppDriver.addAccelerometer()
    private val strategy = StrategyFactory.create(RuntimeEnvironment.getApplication())

    private fun rest(samples: Int) = repeat(samples) { send(accelerometer, 0f, 0f, 9.81f) }

    @Test
    fun aJoltAmongRestingSamplesIsAnIsolatedPeak() {
        IngvStubServer.serve()
        strategy.start()
        rest(50)
        assertNull(strategy.state.value.lastEvent)
        send(accelerometer, 0f, 0f, 13f)
        assertEquals(EventType.P_WAVE, strategy.state.value.lastEvent?.type)
        assertEquals("Picco locale isolato — nessuna correlazione INGV", strategy.state.value.statusMessage)
        assertEquals(13f, strategy.state.value.lastEvent!!.magnitude)
        strategy.stop()
    }

    @Test
    fun aJoltNearAnIngvQuakeRaisesTheAlarmUntilThePhoneMoves() {
        IngvStubServer.serve("${utc(System.currentTimeMillis() - 1_000)},41.95,12.55,8.5,3.4,5 km NE Roma (RM)")
        strategy.start()
        // The INGV fetch finishes off the test thread, so the test waits for the status that
        // reports one served event.
        AppDriver.idleUntil { "(1 eventi reali monitorati)" in strategy.state.value.statusMessage }
        rest(250)
        send(accelerometer, 0f, 0f, 12f)
        with(strategy.state.value) {
            assertTrue(networkAlarm)
            assertEquals(EventType.EARTHQUAKE, lastEvent?.type)
            assertEquals(4, nearbyNodesReporting)
            assertTrue(ingvNote!!.startsWith("INGV: M3.4 5 km NE Roma (RM)") && ingvNote!!.endsWith("correlato"))
            assertEquals("≈ 41.950, 12.550", epicenter)
            assertEquals(4, pWaveArrivals.size)
        }
        // Readings of 5 m/s², far from gravity, make the phone count as moving, which pauses
        // detection and clears the alarm.
        repeat(5) { send(accelerometer, 0f, 0f, 5f) }
        assertEquals("In pausa: il rilevamento richiede il telefono fermo.", strategy.state.value.statusMessage)
        assertFalse(strategy.state.value.networkAlarm)
        strategy.simulate(true)
        assertTrue(strategy.state.value.ingvNote!!.endsWith("replay reale"))
        strategy.stop()
    }
}
