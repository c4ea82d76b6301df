/*
 * Fetches earthquake events from an FDSN event web service as GeoJSON and turns each feature into
 * an IngvQuake. fetchTodayEvents builds the query URL, runs a blocking OkHttp call and passes the
 * body to parseGeoJson; a non-success response or a missing body yields an empty list.
 */
package com.fenvador.app.data

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class IngvRepository(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(15, TimeUnit.SECONDS)
        .build()
) {

    /**
     * Blocks the calling thread until the call ends or the 15-second call timeout fires; network
     * failures surface as exceptions.
     */
    fun fetchTodayEvents(startTimeIso: String, minMagnitude: Double = 1.0): List<IngvQuake> {
        val url = buildString {
            // -Dingv.url punta l'app verso un altro servizio (es. lo stub di stubs/).
            append(System.getProperty("ingv.url", "https://webservices.ingv.it"))
            append("/fdsnws/event/1/query")
            append("?format=geojson")
            append("&starttime=")
            // Appended without URL encoding, so it must already be usable as a query value.
            append(startTimeIso)
            append("&minmagnitude=")
            append(minMagnitude)
            append("&orderby=time")
        }

        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .build()

        // use closes the response on every return path.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return emptyList()
            val body = response.body?.string() ?: return emptyList()
            return parseGeoJson(body)
        }
    }

    private fun parseGeoJson(body: String): List<IngvQuake> {
        val out = mutableListOf<IngvQuake>()
        val json = JSONObject(body)
        // A body without a features array gives an empty list; a feature lacking properties,
        // geometry or coordinates throws instead.
        val features = json.optJSONArray("features") ?: return out
        for (i in 0 until features.length()) {
            val feature = features.getJSONObject(i)
            val props = feature.getJSONObject("properties")
            val geom = feature.getJSONObject("geometry")
            // GeoJSON coordinates are [lon, lat, depth]
            val coords = geom.getJSONArray("coordinates")
            out += IngvQuake(
                magnitude = props.optDouble("mag", 0.0),
                place = props.optString("place", "n/d"),
                timeIso = props.optString("time", ""),
                depthKm = coords.optDouble(2, 0.0),
                lon = coords.optDouble(0, 0.0),
                lat = coords.optDouble(1, 0.0)
            )
        }
        return out
    }
}
