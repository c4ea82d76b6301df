/*
 * Runs the real app under Robolectric on the test thread. Sensor events go through the shadow
 * SensorManager and reach the registered listeners at once. Activities are built on the main
 * looper, and the Compose screen is read and clicked through its semantics tree. Posted work runs
 * only when the main looper is idled, so launch and click idle it after acting.
 */
package com.fenvador.app

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/** Drives the app as Android would under Robolectric: the accelerometer, the activity and its Compose screen. */
object AppDriver {
    /**
     * A getter, not a stored value, so each test reaches the application that Robolectric creates
     * afresh for it.
     */
    private val sensorManager get() = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)

    /** The device's stand-in: Robolectric's sensor shadow, added before the app looks for it. */
    fun addAccelerometer(): Sensor =
        SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build().also { shadowOf(sensorManager).addSensor(it) }

    fun send(sensor: Sensor, x: Float, y: Float, z: Float) =
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, y, z)).build())

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper run until [done] holds, for at most ten seconds. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Idles the looper every 10 ms so main-thread callbacks run, while work on other threads,
        // such as a network fetch, advances in real time; after ten seconds the assertion fails.
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertTrue(done())
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(composeRoot(activity.window.decorView)!!.semanticsOwner.rootSemanticsNode)
        return out
    }

    private fun SemanticsNode.texts() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    /** The texts that the screen shows, top to bottom. */
    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { it.texts() }

    fun click(activity: Activity, label: String) {
        // Searches the merged tree, where a button's label text sits on the button's own node
        // along with its OnClick; first throws if no node shows exactly this label.
        nodes(activity).first { label in it.texts() }.config[SemanticsActions.OnClick].action!!()
        idle()
    }
}
