package com.ixtaren.placepicker

import kotlinx.serialization.KSerializer

/**
 * LatLng's hand-written serializer as a Kotlin object, the form in which the serialization plugin
 * takes it for the @Serializable models that hold a LatLng.
 */
object LatLngSerializer : KSerializer<LatLng> by LatLng.Serializer.INSTANCE
