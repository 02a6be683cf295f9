/*
 * Builds the debug screen in onCreate. Stored rows from the SDK's DebugLogTable go into
 * DebugLogAdapter. The text field, the level spinner and one check box per log type each push a
 * filter setting into that same adapter, which holds all filter state. Sharing reads the adapter's
 * full log list, exports it on a worker thread and returns to the UI thread to open a chooser.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtaren.internal.data.db.tables.DebugLogTable
import com.ixtaren.internal.pilgrim.PilgrimManager
import com.ixtaren.pilgrim.LogLevel
import kotlin.concurrent.thread

/**
 * The SDK's debug screen, opened from the demo's settings: the SDK's stored log, narrowed by text, minimum
 * level and type, and a share button that exports the debug files.
 */
class PilgrimSdkDebugActivity : AppCompatActivity() {
    private val adapter = DebugLogAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pilgrim_sdk_debug)
        setSupportActionBar(findViewById(R.id.pilgrimSdkDebugToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.debugLogs)!!.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The logs are loaded once, when the screen is created; rows written later appear only
        // when the activity is created again.
        adapter.setLogs(PilgrimManager.getInstance().database.getTable(DebugLogTable::class.java).getLogs())
        findViewById<EditText>(R.id.debugFilterText)!!.addTextChangedListener(object : TextWatcher {
            // Every edit refilters through the adapter's Filter, which does the filtering on a
            // background thread and publishes the result on the UI thread.
            override fun afterTextChanged(text: Editable) = adapter.filter.filter(text)
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
        findViewById<Spinner>(R.id.debugLevel)!!.let {
            it.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, LogLevel.values())
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The spinner lists LogLevel.values() in the same order it is indexed here, so
                    // a position maps straight to its level.
                    adapter.minLevel = LogLevel.values()[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>) = Unit
            }
        }
        val types = findViewById<ViewGroup>(R.id.debugTypes)!!
        // One check box for each type the adapter starts with, all checked. Unchecking removes
        // that type from filterTypes and checking adds it back; each change assigns a new
        // collection to the property.
        adapter.filterTypes.forEach { type ->
            types.addView(CheckBox(this).apply {
                text = type
                isChecked = true
                setOnCheckedChangeListener { _, checked ->
                    adapter.filterTypes = if (checked) adapter.filterTypes + type else adapter.filterTypes - type
                }
            })
        }
        findViewById<View>(R.id.debugShare)!!.setOnClickListener { share() }
    }

    /** Exports the debug files off the main thread, then offers them to the apps that can send them. */
    private fun share() {
        // allLogs is read on the main thread before the worker starts, so the worker never touches
        // the adapter.
        val logs = adapter.allLogs
        thread {
            // Wrapped in an ArrayList because putParcelableArrayListExtra takes only that type;
            // the read-URI grant lets the chosen app open the exported files.
            val uris = ArrayList(DebugFileExporter.exportAll(this, logs))
            runOnUiThread {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        onBackPressed()
        return true
    }
}
