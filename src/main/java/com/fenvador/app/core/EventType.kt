package com.fenvador.app.core

/** Tipo di evento rilevato dal nodo. */
enum class EventType { P_WAVE, EARTHQUAKE }
