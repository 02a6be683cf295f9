package sdk.location.base.model

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType

/** The last event of a geofence: its type and time in epoch milliseconds. */
class GeofenceEventRecord(
    val id: String,
    val name: String?,
    val venueId: String?,
    val geofenceEventType: GeofenceEventType,
    val geofenceType: GeofenceType,
    val timestamp: Long,
    val location: FoursquareLocation,
)
