package com.ixtaren.api.types.events

/** How serious an event the SDK reports is. */
enum class EventLevel { ERROR }

/** Something the SDK reports to the server: when, how serious, and the exceptions behind it. */
class PilgrimEvent(val time: Long, val level: EventLevel, val message: String?, val exceptions: List<String>)
