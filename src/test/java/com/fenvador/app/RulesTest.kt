/*
 * Checks the pure rules one by one with fixed inputs: variance and the high-pass step, ring buffer
 * wraparound, the coincidence count and the order of P-wave arrivals.
 */
package com.fenvador.app

import com.fenvador.app.core.CoincidenceDetector
import com.fenvador.app.core.NodeReport
import com.fenvador.app.core.RingBuffer
import com.fenvador.app.core.SensorMath
import com.fenvador.app.flavor.PWaveNetwork
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun sensorMath() {
        assertEquals(0f, SensorMath.variance(floatArrayOf(5f)), 0f)
        // The mean is 10 and the squared deviations are 1 and 1, so dividing by n = 2 gives 1, not
        // the 2 that n − 1 would give.
        assertEquals(1f, SensorMath.variance(floatArrayOf(9f, 11f)), 1e-6f)
        // Expected 0.9 · (1 + 10 − 9) = 1.8: the first plus the third argument minus the second,
        // scaled by 0.9.
        assertEquals(0.9f * (1f + 10f - 9f), SensorMath.highPass(1f, 9f, 10f), 1e-6f)
    }

    @Test
    fun ringBufferOverwritesTheOldestOnceFull() {
        val buffer = RingBuffer(3)
        listOf(1f, 2f).forEach(buffer::add)
        assertFalse(buffer.isFull())
        assertArrayEquals(floatArrayOf(1f, 2f), buffer.snapshot(), 0f)
        listOf(3f, 4f).forEach(buffer::add)
        assertTrue(buffer.isFull())
        // 4 overwrote slot 0, and snapshot keeps slot order, so the result is [4, 2, 3], not
        // oldest first.
        assertArrayEquals(floatArrayOf(4f, 2f, 3f), buffer.snapshot(), 0f)
    }

    @Test
    fun coincidenceNeedsNodesNearInTimeAndPlace() {
        // near is about 5.6 km and 5 s away, late is 15 001 ms away, and far is 0.3° of latitude
        // (about 33 km) away, so only near agrees.
        val detector = CoincidenceDetector(requiredNodes = 3, requiredCorrelation = 25.0, windowMillis = 15_000)
        val local = NodeReport("utente", 41.9, 12.5, 10f, 100_000)
        val near = NodeReport("a", 41.95, 12.5, 10f, 105_000)
        val late = near.copy(nodeId = "b", timestampMs = 115_001)
        val far = near.copy(nodeId = "c", lat = 42.2)
        val tooFew = detector.evaluate(local, listOf(near, late, far))
        assertEquals(2, tooFew.nodesInAgreement)
        assertFalse(tooFew.alarm)
        assertEquals(0.5f, tooFew.confidence, 1e-6f)
        val alarm = detector.evaluate(local, listOf(near, near.copy(nodeId = "d", timestampMs = 85_000)))
        assertEquals(3, alarm.nodesInAgreement)
        assertTrue(alarm.alarm)
    }

    @Test
    fun arrivalsComeEarliestFirst() {
        val arrivals = PWaveNetwork(41.9028, 12.4964).arrivalsFrom(41.5, 12.55, 1_000)
        assertEquals(listOf("Nodo SE", "Nodo SO", "Utente (centro)", "Nodo N"), arrivals.map { it.id })
    }
}
