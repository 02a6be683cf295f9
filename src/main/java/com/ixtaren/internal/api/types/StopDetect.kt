package com.ixtaren.internal.api.types

import com.ixtaren.api.types.LocationPriority

/**
 * How stops are detected: the speeds in meters per second below which the user counts as stopped
 * ([lowThres]) and above which as moving again ([highThres]), the polling interval and the fastest
 * one in seconds, and the priority of the location requests.
 */
class StopDetect(
    val lowThres: Double = 1.0,
    val highThres: Double = 3.0,
    val sampleRateInSeconds: Long = 60,
    var fastestIntervalInSeconds: Int = 60,
    val locationPriority: LocationPriority? = LocationPriority.BALANCED,
)
