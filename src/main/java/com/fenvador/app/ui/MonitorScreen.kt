/*
 * Renders MonitorViewModel's two flows. While provisioning is not done, its message replaces every
 * reading and control. Otherwise the monitor state's snapshot s fills the readings, the start/stop
 * and simulation buttons, the last event and the network results. Buttons only call back into the
 * view model, and the screen changes when its flows emit a new state. The title and the privacy
 * button show in both cases.
 */
package com.fenvador.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fenvador.app.R

/** Mostra lo stato del nodo sismico e i comandi del monitoraggio. */
@Composable
fun MonitorScreen(vm: MonitorViewModel) {
    // Kept as the State object, not its value, because MagnitudeFraction below is given the State
    // itself; the other lines read the snapshot s.
    val state = vm.state.collectAsState()
    val provisioning by vm.provisioning.collectAsState()
    val s = state.value
    val context = LocalContext.current
    MaterialTheme {
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            Text(stringResource(R.string.monitor_title), style = MaterialTheme.typography.titleLarge)
            if (!provisioning.provisioned) {
                Text(provisioning.message)
            } else {
                Text(s.statusMessage)
                LinearProgressIndicator(progress = MagnitudeFraction(state))
                // String.format uses the default locale, so an Italian device shows a decimal
                // comma, as in 9,81.
                Text("Magnitudo %.2f m/s² · varianza %.4f".format(s.currentMagnitude, s.variance))
                Text(if (s.isStationary) "Nodo fermo" else "Nodo in movimento")
                s.sensorProfile?.let {
                    Text("${it.deviceModel} · ${it.sensorName} · soglia rumore %.2f".format(it.recommendedNoiseFloor))
                }
                // The label and the action read the same isRunning snapshot, so the button always
                // names what a click will do.
                Button(onClick = { if (s.isRunning) vm.stop() else vm.start() }) {
                    Text(if (s.isRunning) "Ferma monitoraggio" else "Avvia monitoraggio")
                }
                if (vm.supportsSimulation) {
                    Button(onClick = { vm.simulate(true) }) { Text("Simula terremoto INGV") }
                    Button(onClick = { vm.simulate(false) }) { Text("Simula picco locale") }
                }
                s.lastEvent?.let {
                    Text("Evento ${it.type} · confidenza %.2f · magnitudo %.2f".format(it.confidence, it.magnitude))
                    Text(it.note)
                }
                Text("Nodi vicini in segnalazione: ${s.nearbyNodesReporting}")
                if (s.networkAlarm) Text("ALLARME DI RETE", color = MaterialTheme.colorScheme.error)
                s.epicenter?.let { Text("Epicentro $it") }
                s.ingvNote?.let { Text(it) }
                s.pWaveArrivals.forEach { Text(it) }
            }
            // Outside the provisioning branch, so privacy stays reachable before provisioning;
            // this is the Column's scope.
            TextButton(onClick = PrivacyLinkAction(this, context)) { Text("Privacy") }
        }
    }
}
