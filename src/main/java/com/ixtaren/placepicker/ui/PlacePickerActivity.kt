package com.ixtaren.placepicker.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixtaren.pilgrimdemo.R

/**
 * Lets the user pick a venue, which goes back to the caller as the Parcelable
 * com.ixtaren.placepicker.models.Venue extra "fsq_venue". Leaving without a pick returns
 * RESULT_CANCELED.
 */
class PlacePickerActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_CLIENT_ID = "client_id"
        private const val EXTRA_CLIENT_SECRET = "client_secret"

        /**
         * The client credentials are those the venue search signs in with.
         */
        fun newIntent(context: Context, clientId: String, clientSecret: String): Intent =
            Intent(context, PlacePickerActivity::class.java)
                .putExtra(EXTRA_CLIENT_ID, clientId)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.placePickerToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        onBackPressed()
        return true
    }
}
