/*
 * Shows debug log items in a RecyclerView and narrows them by note text, minimum level and type.
 * setLogs stores the full list in allLogs and starts the Filter. performFiltering builds the
 * subset off the main thread, and publishResults swaps it into visibleLogs and redraws. Changing
 * minLevel or filterTypes reruns the filter with the last text, so all three criteria always apply
 * together. Binding colors each header by level and motion, and shows the trigger line only for
 * stop or exit triggers.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.LogLevel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

internal class DebugLogAdapter : RecyclerView.Adapter<DebugLogAdapter.LogItemViewHolder>(), Filterable {
    /**
     * Looks up every child view once per holder; `!!` makes a missing id fail when the holder is
     * created rather than on each bind.
     */
    class LogItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: View = itemView.findViewById(R.id.header)!!
        val dateView: TextView = itemView.findViewById(R.id.date)!!
        val notesView: TextView = itemView.findViewById(R.id.notes)!!
        val levelView: TextView = itemView.findViewById(R.id.level)!!
        val motionView: TextView = itemView.findViewById(R.id.motion)!!
        val triggerView: TextView= itemView.findViewById(R.id.trigger)!!
        val locationView: TextView = itemView.findViewById(R.id.location)!!
        val triggerLocationView: View = itemView.findViewById(R.id.triggerLocation)!!
    }

    /**
     * Uses the default locale, giving time first, then month abbreviation, day and two-digit year.
     */
    private val dateFormat = SimpleDateFormat("h:mm:ssaa MMM d, yy")
    /**
     * Holds the last text given to the filter, so the setters and setLogs can rerun filtering
     * without a new query.
     */
    private var filterText: CharSequence = ""

    var minLevel: LogLevel = LogLevel.ALL
    set(value) {
        field = value
        filter.filter(filterText)
    }

    /**
     * Entries count only if they equal one of the four literal keys checked by the matches
     * functions; an empty set hides every log, since no type check can pass.
     */
    var filterTypes: Set<String> = HashSet(listOf("trigger", "moving", "stop", "everything else"))
    set(value) {
        field = value
        filter.filter(filterText)
    }

    /**
     * visibleLogs is what the list displays; allLogs is the unfiltered source that filterItems
     * reads.
     */
    private var visibleLogs: List<DebugLogItem> = ArrayList()
    var allLogs: List<DebugLogItem> = ArrayList()
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogItemViewHolder =
        LogItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_radar_log, parent, false)
        )

    override fun onBindViewHolder(holder: LogItemViewHolder, position: Int) {
        val log = visibleLogs[position]
        holder.headerView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, getItemColorRes(log)))
        holder.dateView.text = dateFormat.format(Date(log.timestamp))
        holder.notesView.text = log.notes
        // With no motion the text is set to empty rather than the view being hidden.
        holder.motionView.text = if (log.motion.isNullOrEmpty()) "" else holder.itemView.context.getString(R.string.motion, log.motion)

        if (isStopOrExitTrigger(log)) {
            holder.triggerView.visibility = View.VISIBLE
            holder.triggerView.text = holder.itemView.context.getString(R.string.trigger, log.trigger)
        } else {
            holder.triggerView.visibility = View.GONE
        }

        holder.locationView.text = log.location
        // The container stays visible while either its trigger or its location child has something
        // to show.
        holder.triggerLocationView.visibility = if(isStopOrExitTrigger(log) || !log.location.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.levelView.text = log.level.toString()
    }

    /**
     * Exact, case-sensitive comparison; a null trigger gives false.
     */
    private fun isStopOrExitTrigger(log: DebugLogItem) = "stop" == log.trigger || "exit" == log.trigger

    @ColorRes
    private fun getItemColorRes(log: DebugLogItem): Int {
        // ERROR overrides motion; otherwise motion picks the hue, with the stronger shade for stop
        // or exit triggers. For example, MOVING with trigger "exit" gives bg_green, MOVING with no
        // trigger gives bg_light_green, and a null motion gives bg_light_grey.
        return when(log.level) {
            LogLevel.ERROR -> R.color.bg_light_red
            else -> when (log.motion) {
                "MOVING" -> if (isStopOrExitTrigger(log)) R.color.bg_green else R.color.bg_light_green
                "STOPPED" -> if (isStopOrExitTrigger(log)) R.color.bg_orange else R.color.bg_light_orange
                else -> R.color.bg_light_grey
            }
        }
    }

    override fun getItemCount(): Int = visibleLogs.size
    override fun getFilter(): Filter = logFilter

    /**
     * A null list becomes empty; the unfiltered list shows at once and is then narrowed when the
     * filter publishes.
     */
    fun setLogs(logs: List<DebugLogItem>?) {
        this.allLogs = logs ?: emptyList()
        this.visibleLogs = logs ?: emptyList()
        notifyDataSetChanged()
        filter.filter(filterText)
    }

    private val logFilter: Filter = object: Filter() {
        override fun performFiltering(newFilterText: CharSequence?): Filter.FilterResults {
            // A null constraint is stored as empty text, so later reruns always pass non-null
            // text.
            filterText = newFilterText ?: ""

            val filteredLogs = filterItems(filterText)
            val results = FilterResults()
            results.values = filteredLogs
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {

            visibleLogs = results.values as List<DebugLogItem>
            notifyDataSetChanged()
        }

        // Keeps a log only if its notes match the text, its level is high enough and it fits one of the selected types
        private fun filterItems(filterText: CharSequence): MutableList<DebugLogItem> {
            val filteredLogs: MutableList<DebugLogItem> = mutableListOf()
            // Quoting makes the text literal, so "a.b" matches only "a.b" and not "axb"; the match
            // ignores case, and empty text matches any notes.
            val pattern = Pattern.compile(Pattern.quote(filterText.toString()), Pattern.CASE_INSENSITIVE)
            for (log in allLogs) {
                // A log whose notes are null or empty passes the text test whatever the text is.
                val isNotMatchedTextFilter = !TextUtils.isEmpty(log.notes) &&
                    !pattern.matcher(log.notes).find()
                // A log is kept only if it passes the text and level tests and at least one type
                // test. For example, a log with trigger "stop" and motion STOPPED is kept with
                // types {"stop"} alone.
                if (isNotMatchedTextFilter ||
                    !matchesMinLevel(log) ||
                    (!matchesTrigger(log) && !matchesMoving(log) &&
                        !matchesEverythingElse(log) && !matchesStopped(log))) {
                        continue
                }
                filteredLogs.add(log)
            }
            return filteredLogs
        }

        private fun matchesMinLevel(log: DebugLogItem): Boolean {
            // Relies on LogLevel declaration order: a level passes when it is declared at or after
            // minLevel.
            return log.level.ordinal >= minLevel.ordinal
        }

        private fun matchesMoving(log: DebugLogItem): Boolean {
            return filterTypes.contains("moving") && "MOVING" == log.motion
        }

        // A log with motion MOVING and a stop trigger matches neither this test nor both; it can
        // pass through "moving" or through "trigger".
        private fun matchesEverythingElse(log: DebugLogItem): Boolean {
            return filterTypes.contains("everything else") && !isStopOrExitTrigger(log) &&
                "MOVING" != log.motion && "STOPPED" != log.motion
        }

        private fun matchesStopped(log: DebugLogItem): Boolean {
            return filterTypes.contains("stop") && "STOPPED" == log.motion
        }

        private fun matchesTrigger(log: DebugLogItem): Boolean {
            return filterTypes.contains("trigger") && isStopOrExitTrigger(log)
        }
    }
}
