/*
 * Opens one visit's details. createIntent packs a PilgrimVisit under EXTRA_VISIT, and onCreate
 * unpacks it into a fresh TimelineDetailsFragment placed in the container, on first creation only.
 * The toolbar's Up arrow does the same as Back.
 */
package com.ixtaren.pilgrimdemo.main.timeline.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.ixtaren.pilgrimdemo.R
import com.ixtaren.pilgrimdemo.base.BaseActivity
import com.ixtaren.pilgrimdemo.model.PilgrimVisit

/**
 * Shows one visit in a TimelineDetailsFragment under a toolbar with Up.
 */
class TimelineDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.timelineDetailsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On re-creation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            // A missing extra yields null, which is passed on to the fragment unchanged.
            val visit = intent.getParcelableExtra<PilgrimVisit>(EXTRA_VISIT)
            supportFragmentManager.beginTransaction()
                .replace(R.id.timelineDetailsContainer, (TimelineDetailsFragment.Companion).newInstance(visit, false))
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The same key is used by createIntent and by onCreate, so the two must stay in step.
         */
        private const val EXTRA_VISIT = "visit"

        fun createIntent(context: Context, visit: PilgrimVisit): Intent {
            return Intent(context, TimelineDetailsActivity::class.java).putExtra(EXTRA_VISIT, visit)
        }
    }
}
