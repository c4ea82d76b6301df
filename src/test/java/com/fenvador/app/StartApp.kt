/*
 * Nothing is asserted, so it passes unless launching throws; the printed lines are AppDriver.texts
 * after launch has idled the main looper.
 */
package com.fenvador.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: starts the app as Android would, under Robolectric, with an accelerometer from
 * Robolectric's sensor shadow, and prints what the screen shows. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppDriver.addAccelerometer()
        AppDriver.texts(AppDriver.launch()).forEach(::println)
    }
}
