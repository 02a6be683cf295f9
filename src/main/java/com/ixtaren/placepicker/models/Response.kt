/*
 * Serializable wrapper holding a list of Venue objects.
 */
package com.ixtaren.placepicker.models

import kotlinx.serialization.Serializable

@Serializable
data class Response(val venues: List<Venue>)
