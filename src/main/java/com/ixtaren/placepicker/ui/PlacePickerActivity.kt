/*
 * Runs a venue picker. onCreate wires the search field and the list, then starts a search with an
 * empty query. Each search runs as a coroutine on a MainScope: it gets the device location once
 * and caches it, fetches venues on the IO dispatcher, and shows their names in the list. Tapping a
 * row returns the venue at that position and finishes. The credentials passed to newIntent travel
 * in the intent and are read each time a request URL is built, and onDestroy cancels the scope so
 * pending searches stop with the activity.
 */
package com.ixtaren.placepicker.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.pilgrimdemo.R
import com.ixtaren.placepicker.FusedLocationProvider
import com.ixtaren.placepicker.LatLng
import com.ixtaren.placepicker.models.Venue
import com.ixtaren.placepicker.models.VenueSearchResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.net.URL
import java.net.URLEncoder
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Lets the user pick a venue, which goes back to the caller as the Parcelable
 * com.ixtaren.placepicker.models.Venue extra "fsq_venue". Leaving without a pick returns
 * RESULT_CANCELED.
 */
class PlacePickerActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_CLIENT_ID = "client_id"
        private const val EXTRA_CLIENT_SECRET = "client_secret"
        private const val SEARCH_RADIUS_METERS = 5000
        private const val SEARCH_LIMIT = 20
        /**
         * ignoreUnknownKeys lets the response carry fields the models lack without failing the
         * decode.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * The client credentials are those the venue search signs in with.
         */
        fun newIntent(context: Context, clientId: String, clientSecret: String): Intent =
            Intent(context, PlacePickerActivity::class.java)
                .putExtra(EXTRA_CLIENT_ID, clientId)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
    }

    private val scope = MainScope()
    private var location: LatLng? = null
    private var venues: List<Venue> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.placePickerToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val searchField = findViewById<EditText>(R.id.placePickerSearch)!!
        // Any editor action, whatever its id, searches with the current text and is reported as
        // handled.
        searchField.setOnEditorActionListener { _, _, _ ->
            search(searchField.text.toString())
            true
        }
        findViewById<ListView>(R.id.placePickerList)!!.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("fsq_venue", venues[position]))
            finish()
        }
        search("")
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        onBackPressed()
        return true
    }

    /**
     * Lists the venues near the device whose name or category holds the query, nearest first. The
     * device's location is got once, through the place picker's own location provider.
     */
    private fun search(query: String) {
        scope.launch {
            try {
                // location stays null until the first successful fix; every later search reuses
                // it.
                val here = location ?: suspendCoroutineUninterceptedOrReturn<LatLng> {
                    FusedLocationProvider(this@PlacePickerActivity).getLocation(it)
                }.also { location = it }
                venues = withContext(Dispatchers.IO) { searchVenues(here, query) }
                findViewById<ListView>(R.id.placePickerList)!!.adapter =
                    ArrayAdapter(this@PlacePickerActivity, android.R.layout.simple_list_item_1, venues.map { it.name })
            } catch (e: Exception) {
                Toast.makeText(this@PlacePickerActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Asks the venue search, at the server address the SDK uses, signed with the client credentials. */
    private fun searchVenues(here: LatLng, query: String): List<Venue> {
        // Example: the query "coffee shop" is encoded as coffee+shop, and a missing credential
        // extra becomes an empty parameter rather than the text null.
        val url = Requests.baseUrl(this) + "/v2/venues/search?ll=" + encode(here.formatCoordinates()) +
            "&query=" + encode(query) + "&radius=" + SEARCH_RADIUS_METERS + "&limit=" + SEARCH_LIMIT +
            "&client_id=" + encode(intent.getStringExtra(EXTRA_CLIENT_ID)) +
            "&client_secret=" + encode(intent.getStringExtra(EXTRA_CLIENT_SECRET))
        // readText blocks until the whole body has arrived, which is why the caller runs this on
        // Dispatchers.IO; the venues are read from the response.venues path of the decoded body.
        return json.decodeFromString(VenueSearchResponse.serializer(), URL(url).readText()).response.venues
    }

    private fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
