/*
 * Starts the app's only screen: onCreate gets the MonitorViewModel through ViewModelProvider, so
 * the same instance outlives configuration changes such as rotation, and hands it to the Compose
 * MonitorScreen.
 */
package com.fenvador.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.fenvador.app.ui.MonitorScreen
import com.fenvador.app.ui.MonitorViewModel

/** Unica schermata dell'app: il monitor sismico. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = ViewModelProvider(this)[MonitorViewModel::class.java]
        setContent { MonitorScreen(vm) }
    }
}
