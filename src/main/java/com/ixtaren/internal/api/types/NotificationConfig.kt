/*
 * Exposes the three notification flags only through the should methods, while triggers stay
 * public; each trigger's lists and minimum confidence are nullable.
 */
package com.ixtaren.internal.api.types

/**
 * Which visits the server wants notified: departures, home and work visits, and those that match
 * one of the [triggers].
 */
class NotificationConfig(
    private val notifyOnExit: Boolean = false,
    private val notifyAtHome: Boolean = false,
    private val notifyAtWork: Boolean = false,
    val triggers: List<NotificationTrigger> = emptyList(),
) {
    /**
     * Every flag defaults to false and triggers to empty, so a config built with no arguments asks
     * for no notifications.
     */
    fun shouldNotifyOnExit() = notifyOnExit

    fun shouldNotifyAtHome() = notifyAtHome

    fun shouldNotifyAtWork() = notifyAtWork

    /** Venues by category, chain or id (any venue when none is given), at a minimum confidence. */
    class NotificationTrigger(
        val minConfidence: String? = null,
        val categoryIds: List<String>? = null,
        val chainIds: List<String>? = null,
        val venueIds: List<String>? = null,
    )
}
