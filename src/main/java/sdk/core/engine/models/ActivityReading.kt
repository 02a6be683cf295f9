package sdk.core.engine.models

/** An activity the user entered, by its motion type's name, at a time in epoch milliseconds. */
class ActivityReading(val timestamp: Long, val name: String)
