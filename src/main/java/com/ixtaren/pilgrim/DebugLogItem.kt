/*
 * Holds one log entry's fields and renders them as text. The level comes first, then labelled
 * trigger, motion and location lines, then the free notes. A field that is null or empty gets no
 * line.
 */
package com.ixtaren.pilgrim

/**
 * One stored SDK log entry. [timestamp] is epoch milliseconds; [trigger] and [motion] are set for
 * entries written by place detection.
 */
class DebugLogItem(
    val timestamp: Long,
    val level: LogLevel,
    val notes: String?,
    val motion: String?,
    val trigger: String?,
    val location: String?,
) {
    /** The entry as text lines (without the time), each line ending in a newline. */
    override fun toString(): String = buildString {
        // LogLevel does not override toString, so the level prints as its constant name, such as
        // ERROR.
        append(level).append('\n')
        if (!trigger.isNullOrEmpty()) append("trigger: ").append(trigger).append('\n')
        if (!motion.isNullOrEmpty()) append("motion: ").append(motion).append('\n')
        if (!location.isNullOrEmpty()) append("location: ").append(location).append('\n')
        if (!notes.isNullOrEmpty()) append(notes).append('\n')
    }
}
