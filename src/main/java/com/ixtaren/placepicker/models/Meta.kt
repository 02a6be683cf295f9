/*
 * Serializable holder for a single request identifier string.
 */
package com.ixtaren.placepicker.models

import kotlinx.serialization.Serializable

@Serializable
data class Meta(val requestId: String)
