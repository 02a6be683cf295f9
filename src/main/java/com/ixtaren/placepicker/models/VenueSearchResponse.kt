/*
 * Top-level search reply, decoded as a meta part and a response part.
 */
package com.ixtaren.placepicker.models

import kotlinx.serialization.Serializable

@Serializable
data class VenueSearchResponse(val meta: Meta, val response: Response)
