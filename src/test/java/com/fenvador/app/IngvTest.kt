/*
 * Checks the INGV path against the stub: what IngvRepository reads and filters, its empty list on
 * an error answer, how IngvLive matches a local trigger time to a served quake, and its UTC
 * parsing.
 */
package com.fenvador.app

import com.fenvador.app.IngvStubServer.utc
import com.fenvador.app.data.IngvQuake
import com.fenvador.app.data.IngvRepository
import com.fenvador.app.flavor.IngvLive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IngvTest {
    @Test
    fun repositoryReadsWhatTheStubServes() {
        IngvStubServer.serve(
            "2026-12-14T09:00:00,38.1,15.6,20,4.0,Messina",
            "2026-12-15T10:00:00.5,41.95,12.55,8.5,3.4,5 km NE Roma (RM)",
            "2026-12-15T11:00:00,40.8,14.2,3.0,1.5,Napoli",
        )
        // Of the three served lines only one passes: one is before starttime and one is below
        // magnitude 2.0; its time text keeps the .5 fraction.
        val quakes = IngvRepository().fetchTodayEvents("2026-12-15T00:00:00", 2.0)
        assertEquals(listOf(IngvQuake(3.4, "5 km NE Roma (RM)", "2026-12-15T10:00:00.5", 8.5, 41.95, 12.55)), quakes)
    }

    @Test
    fun repositoryGivesNothingOnAnErrorAnswer() {
        IngvStubServer.serve("2026-12-15T10:00:00,41.95,12.55,8.5,3.4,Roma")
        System.setProperty("ingv.url", IngvStubServer.url + "/altro")
        assertEquals(emptyList<IngvQuake>(), IngvRepository().fetchTodayEvents("2026-12-15T00:00:00"))
    }

    @Test
    fun correlateMatchesArrivalsWithinToleranceAndRadius() {
        // Rounded to whole seconds because parseMs drops fractions, as the last test shows, so
        // served times read back as exactly the values derived here.
        val now = System.currentTimeMillis() / 1000 * 1000
        val live = IngvLive(41.9028, 12.4964)
        val farKm = live.distanceKm(60.0, 12.5)
        val nearKm = live.distanceKm(41.95, 12.55)
        IngvStubServer.serve(
            "${utc(now - (farKm / 6.0 * 1000).toLong())},60.0,12.5,10,6.0,Norvegia",
            "${utc(now - 60_000).take(16)},41.96,12.56,5,3.0,ora senza secondi",
            "${utc(now - 120_000)},41.95,12.55,8.5,3.4,Roma",
        )
        var updates = 0
        live.start(CoroutineScope(Dispatchers.Main)) { updates++ }
        AppDriver.idleUntil { updates > 0 }
        live.stop()
        // Expected P arrival is the quake time plus the distance at 6 km/s, in ms; a quake 12 km
        // away adds 2 000 ms.
        val expected = now - 120_000 + (nearKm / 6.0 * 1000).toLong()
        assertEquals("Roma", live.correlate(expected + 30_000)?.quake?.place)
        assertNull(live.correlate(expected + 30_001))
        // The distant quake's time was set so that its expected arrival is exactly now, so null
        // here shows it is excluded even though its timing fits.
        assertNull(live.correlate(now))
        assertNull(live.correlate((nearKm / 6.0 * 1000).toLong()))
        assertNotNull(live.correlate(expected - 30_000))
    }

    @Test
    fun parseMsReadsUtcAndGivesZeroWhenUnreadable() {
        val live = IngvLive(41.9028, 12.4964)
        assertEquals(1_765_792_800_000, live.parseMs("2025-12-15T10:00:00.123456Z"))
        assertEquals(0L, live.parseMs("ieri"))
    }
}
