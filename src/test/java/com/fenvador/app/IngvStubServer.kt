/*
 * Starts the stub once per JVM, on first use of url, and keeps it. serve only rewrites the data
 * file that the stub rereads on each request, so every test sets its own events without a restart.
 */
package com.fenvador.app

import java.io.File
import java.time.Instant

/** Runs stubs/IngvStub.java once per test JVM, as the README starts it, and points the app at it. */
object IngvStubServer {
    private val file = File.createTempFile("ingv", ".txt").apply { deleteOnExit() }
    val url: String by lazy {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/IngvStub.java", "0", file.path).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // The stub's first output line announces it; the text after " su " is its base address.
        process.inputStream.bufferedReader().readLine().substringAfter(" su ")
    }

    /** Serves these events ("time,lat,lon,depth,magnitude,place") and sets -Dingv.url to the stub. */
    fun serve(vararg lines: String) {
        file.writeText(lines.joinToString("\n"))
        System.setProperty("ingv.url", url)
    }

    /** The stub's UTC time for epoch milliseconds. */
    fun utc(ms: Long): String = Instant.ofEpochMilli(ms).toString().removeSuffix("Z")
}
