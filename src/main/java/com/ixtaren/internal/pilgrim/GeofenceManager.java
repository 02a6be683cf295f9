/*
 * Turns location fixes into geofence ENTRANCE, DWELL and EXIT events and keeps the stored geofence
 * set current. onLocation drops fixes whose accuracy value is 300 or more. It then runs
 * computeEvents, which compares the fix with each stored geofence and with that geofence's last
 * recorded event. Next, notifyEvents hands the events to the app's notification handler and queues
 * them for submission. Last, fetchNewGeofences refetches geofences once the fix is far enough from
 * the centre of the stored area. Every step reaches the database, preferences and network through
 * the services set in attach, so attach must run before anything else.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.GeofenceEvent;
import com.ixtaren.api.types.geofence.GeofenceEventType;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.ixtaren.api.types.geofence.area.GeofenceRegion;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.data.db.tables.GeofenceEventTable;
import com.ixtaren.internal.data.db.tables.GeofenceTable;
import com.ixtaren.internal.jobs.GeofenceEventSubmissionJob;
import com.ixtaren.internal.network.api.ApiExecutor;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.network.response.FetchGeofencesResponse;
import com.ixtaren.internal.util.Base64Utils;
import com.ixtaren.internal.util.BoundaryUtils;
import com.ixtaren.internal.util.GeoUtils;
import com.ixtaren.internal.util.GzipUtils;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import sdk.location.base.android.compat.AndroidCompat;
import app.logging.Logger;
import sdk.location.base.model.GeofenceEventRecord;

public final class GeofenceManager implements PilgrimModule {
    /**
     * Set only by attach; getServices throws until then.
     */
    public PilgrimServices services;

    /**
     * Orders EXIT events first: returns -1 whenever the first event is an EXIT, 1 when only the
     * second is, and 0 otherwise. Kotlin's sortedWith is a stable sort, so non-exit events keep
     * their input order.
     */
    private static final int compareExitFirst(GeofenceEvent event, GeofenceEvent otherEvent) {
        if (event.getGeofenceEventType() == GeofenceEventType.EXIT) {
            return -1;
        }
        return otherEvent.getGeofenceEventType() == GeofenceEventType.EXIT ? 1 : 0;
    }

    @Override
    public void clearState(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Also clears the stored area, so fetchNewGeofences does nothing until a new area is
        // saved.
        clearGeofences();
    }

    @Override
    public void attach(@NotNull Context context, @NotNull PilgrimEngine pilgrimEngine, @NotNull PilgrimServices pilgrimServices) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(pilgrimEngine, "engine");
        Intrinsics.checkNotNullParameter(pilgrimServices, "services");
        this.services = pilgrimServices;
        // A new listener, holding this manager and the context, is registered on every call to
        // attach.
        getServices().responseListeners().register(new GeofenceResponseListener(context, this));
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onLocation(@NotNull Context context, @NotNull FoursquareLocation foursquareLocation, @NotNull BackgroundWakeupSource backgroundWakeupSource, @NotNull PilgrimEngine.EngineRestartReason engineRestartReason) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(foursquareLocation, "newLocation");
        Intrinsics.checkNotNullParameter(backgroundWakeupSource, "wakeupSource");
        Intrinsics.checkNotNullParameter(engineRestartReason, "needsEngineRestart");
        try {
            // Returns before any table read, so a fix this coarse neither produces events nor
            // triggers a fetch.
            if (foursquareLocation.getAccuracy() >= 300) {
                getServices().logger().logMessage(LogLevel.DEBUG, "The hacc was too high, ignoring location for geofences feature " + foursquareLocation.getAccuracy());
                return;
            }
            // Events are computed and persisted against the current geofence set before the fetch,
            // so a replacement fetched by this fix only affects later fixes.
            notifyEvents(context, computeEvents(context, foursquareLocation));
            fetchNewGeofences(foursquareLocation);
        } catch (Exception e) {
            getServices().logger().logWithError(LogLevel.ERROR, "Something went wrong in GeofenceManager. ", e);
            getServices().errorReporter().reportException(e);
        }
    }

    @NotNull
    public final List<GeofenceEvent> computeEvents(@NotNull Context context, @NotNull FoursquareLocation foursquareLocation) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(foursquareLocation, "foursquareLocation");
        List<Geofence> geofences = getServices().database().getTable(GeofenceTable.class).getGeofences();
        // With no stored geofences, returns at once without reading the event table.
        if (geofences.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        long time = foursquareLocation.getTime();
        List<List<GeofenceEvent>> eventsPerGeofence = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(geofences, 10));
        for (Geofence geofence : geofences) {
            String id = geofence.getId();
            String venueId = geofence.getVenueId();
            Intrinsics.checkNotNullParameter(id, "geofenceId");
            // recordEvent deletes before inserting, so each geofence/venue pair has at most one
            // record and this is its latest state.
            GeofenceEventRecord lastEvent = CollectionsKt.firstOrNull(getServices().database().getTable(GeofenceEventTable.class).getEvents(id, venueId));
            List<GeofenceEvent> events = new ArrayList<>();
            Boundary boundary = geofence.getBoundary();
            // A stored geofence without a boundary throws here. The throw goes to onLocation's
            // catch, and the remaining geofences are skipped for this fix.
            Intrinsics.checkNotNull(boundary);
            boolean inside = BoundaryUtils.isInside(boundary, foursquareLocation);
            // ENTRANCE fires when the fix is inside and there is no record yet or the last record
            // is an EXIT.
            if ((lastEvent == null || lastEvent.getGeofenceEventType() == GeofenceEventType.EXIT) && inside) {
                recordEvent(GeofenceEventType.ENTRANCE, geofence, foursquareLocation);
                events.add(GeofenceEvent.Companion.fromGeofenceAndLocation(GeofenceEventType.ENTRANCE, geofence, foursquareLocation));
                Logger logger = getServices().logger();
                LogLevel logLevel = LogLevel.DEBUG;
                StringBuilder sb = new StringBuilder();
                sb.append("Geofence entrance event: ");
                sb.append(geofence.getType().name());
                sb.append(" - ");
                Venue venue = geofence.getVenue();
                sb.append(venue == null ? null : venue.getName());
                logger.logPlain(logLevel, sb.toString());
            } else if (lastEvent == null) {
                continue;
            } else {
                // DWELL needs the last record to be an ENTRANCE, the fix to be inside, and the
                // time since that entrance to exceed the dwell time. Example: a dwell time of 5
                // gives 300000 ms; with an entrance at 1000000 and a fix at 1400000, 400000 >
                // 300000, so DWELL fires. The record then becomes DWELL, so this branch fires at
                // most once per visit.
                if (lastEvent.getGeofenceEventType() == GeofenceEventType.ENTRANCE && inside
                        && time - lastEvent.getTimestamp() > TimeUnit.MINUTES.toMillis(geofence.getDwellTime())) {
                    recordEvent(GeofenceEventType.DWELL, geofence, foursquareLocation);
                    events.add(GeofenceEvent.Companion.fromGeofenceAndLocation(GeofenceEventType.DWELL, geofence, foursquareLocation));
                    Logger logger2 = getServices().logger();
                    LogLevel logLevel2 = LogLevel.DEBUG;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Geofence dwell event: ");
                    sb2.append(geofence.getType().name());
                    sb2.append(" - ");
                    Venue venue2 = geofence.getVenue();
                    sb2.append(venue2 == null ? null : venue2.getName());
                    logger2.logPlain(logLevel2, sb2.toString());
                } else {
                    Boundary boundary2 = geofence.getBoundary();
                    Intrinsics.checkNotNull(boundary2);
                    // Exit uses isOutside, a test separate from isInside; a fix for which
                    // isOutside is false produces no event and leaves the state as it is.
                    boolean stayedInside = !BoundaryUtils.isOutside(boundary2, foursquareLocation);
                    if (lastEvent.getGeofenceEventType() != null && !stayedInside) {
                        GeofenceEventType lastType = lastEvent.getGeofenceEventType();
                        if (lastType == GeofenceEventType.DWELL || lastType == GeofenceEventType.ENTRANCE) {
                            // Pending work carrying this tag is cancelled before the exit is
                            // recorded.
                            WorkManager.getInstance(context).cancelAllWorkByTag("EvernoteVenueConfirmationJob");
                            recordEvent(GeofenceEventType.EXIT, geofence, foursquareLocation);
                            events.add(GeofenceEvent.Companion.fromGeofenceAndLocation(GeofenceEventType.EXIT, geofence, foursquareLocation));
                            Logger logger3 = getServices().logger();
                            LogLevel logLevel3 = LogLevel.DEBUG;
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append("Geofence exit event: ");
                            sb3.append(geofence.getType().name());
                            sb3.append(" - ");
                            Venue venue3 = geofence.getVenue();
                            sb3.append(venue3 == null ? null : venue3.getName());
                            logger3.logPlain(logLevel3, sb3.toString());
                        }
                    }
                }
            }
            eventsPerGeofence.add(events);
        }
        // The result lists events in geofence order; notifyEvents reorders them.
        return CollectionsKt.flatten(eventsPerGeofence);
    }

    public final void notifyEvents(@NotNull Context context, @NotNull List<GeofenceEvent> events) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(events, "geofenceEventsToBeNotified");
        if (!events.isEmpty()) {
            // Exits come first, both for the handler and in the submitted payload.
            List<GeofenceEvent> sortedEvents = CollectionsKt.sortedWith(events, (event, otherEvent) -> compareExitFirst(event, otherEvent));
            try {
                PilgrimSdkGeofenceEventNotification pilgrimSdkGeofenceEventNotification = new PilgrimSdkGeofenceEventNotification(sortedEvents);
                getServices().sdkConfig().getNotificationHandler().handleGeofenceEventNotification(context, pilgrimSdkGeofenceEventNotification);
            } catch (Exception e) {
                getServices().errorReporter().reportException(e);
                getServices().sdkConfig().getExceptionHandler().logException(e);
                getServices().logger().log(LogLevel.ERROR, "There was an exception while handling a notification", e);
            }
            // The payload is JSON from GeofenceEventTypeAdapter, gzipped, then Base64-encoded into
            // a string.
            String json = Fson.toJson(sortedEvents, new GeofenceEventTypeAdapter());
            Intrinsics.checkNotNullExpressionValue(json, "events");
            byte[] gzipped = GzipUtils.gzip(json);
            String encoded;
            // If gzip returns null, no submission work is queued for these events.
            if (gzipped == null) {
                encoded = null;
            } else {
                char[] chars = Base64Utils.encode(gzipped);
                Intrinsics.checkNotNullExpressionValue(chars, "encode(gzippedEvents)");
                encoded = new String(chars);
            }
            if (encoded != null) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(encoded, "gzipAndBase64GeofenceEvents");
                WorkRequest.Builder requestBuilder = AndroidCompat.compatBuilder(new OneTimeWorkRequest.Builder(GeofenceEventSubmissionJob.class));
                Data.Builder dataBuilder = new Data.Builder().putString("geofence_events", encoded);
                Intrinsics.checkNotNullExpressionValue(dataBuilder, "Builder()\n              \u2026pAndBase64GeofenceEvents)");
                // The input data holds the encoded events under "geofence_events" plus a timestamp
                // from putTimestamp$default. The tag lets this work be looked up or cancelled as a
                // group.
                WorkRequest workRequest = ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) requestBuilder.setInputData(AndroidCompat.putTimestamp$default(dataBuilder, 0L, 1).build())).addTag("GeofenceEventSubmissionJob")).build();
                Intrinsics.checkNotNullExpressionValue(workRequest, "OneTimeWorkRequestBuilde\u2026\n                .build()");
                WorkManager.getInstance(context).enqueue(workRequest);
            }
        }
    }

    public final void fetchNewGeofences(@NotNull FoursquareLocation foursquareLocation) {
        Intrinsics.checkNotNullParameter(foursquareLocation, "locToUse");
        String areaJson = getServices().sdkPreferences().getPreferences().getString("geofence_area", null);
        // With no stored area, for example after clearGeofences, nothing is fetched.
        if (areaJson != null) {
            GeofenceRegion geofenceRegion = Fson.fromJson(areaJson, new GeofenceRegionTypeToken());
            if (geofenceRegion != null) {
                Intrinsics.checkNotNullParameter(geofenceRegion, "surface");
                Intrinsics.checkNotNullParameter(foursquareLocation, "point");
                // Fetches only when the fix is at least the area's threshold away from its centre.
                // Example: with a threshold of 1000 and a distance of 1200, a fetch runs; at 800
                // it does not.
                if (GeoUtils.distance(geofenceRegion.getLat(), geofenceRegion.getLng(), foursquareLocation.getLat(), foursquareLocation.getLng()) >= geofenceRegion.getThreshold()) {
                    try {
                        ApiExecutor apiExecutor = getServices().apiExecutor();
                        Requests requests = Requests.getInstance();
                        if (requests != null) {
                            // The stored checksum is sent with the request and may be null.
                            FetchGeofencesResponse fetchGeofencesResponse = apiExecutor.execute(requests.fetchGeofences(foursquareLocation, getServices().sdkPreferences().getPreferences().getString("geofence_checksum", null))).getResult();
                            if (fetchGeofencesResponse != null) {
                                // The new area is saved even when the response has no geofences,
                                // so later distance checks use the new centre.
                                getServices().sdkPreferences().setGeofenceArea(Fson.toJson(fetchGeofencesResponse.getArea(), new GeofenceAreaTypeToken()));
                                if (fetchGeofencesResponse.getGeofences() != null) {
                                    replaceGeofences(fetchGeofencesResponse.getGeofences());
                                    getServices().logger().logMessage(LogLevel.INFO, "New geofences successfully fetched");
                                }
                            }
                        } else {
                            // This throw is caught just below and logged like any other fetch
                            // failure.
                            throw new NullPointerException("Requests instance was not set via Requests.init before calling");
                        }
                    } catch (Exception e) {
                        getServices().logger().logMessage(LogLevel.INFO, "Unable to download new geofences after exiting region");
                    }
                }
            }
        }
    }

    /**
     * Replaces the pair's previous record rather than adding to it. The location's time becomes
     * the timestamp that later dwell checks measure from.
     */
    public final void recordEvent(@NotNull GeofenceEventType geofenceEventType, @NotNull Geofence geofence, @NotNull FoursquareLocation foursquareLocation) {
        Intrinsics.checkNotNullParameter(geofenceEventType, "geofenceEventType");
        Intrinsics.checkNotNullParameter(geofence, "geofence");
        Intrinsics.checkNotNullParameter(foursquareLocation, "foursquareLocation");
        GeofenceEventTable eventTable = getServices().database().getTable(GeofenceEventTable.class);
        eventTable.deleteEvents(geofence.getId(), geofence.getVenueId());
        eventTable.insert(new GeofenceEventRecord(geofence.getId(), geofence.getName(), geofence.getVenueId(), geofenceEventType, geofence.getType(), foursquareLocation.getTime(), foursquareLocation));
    }

    /**
     * Clears the geofence table and inserts the new list, then asks the event table to prune stale
     * records.
     */
    public final void replaceGeofences(@NotNull List<Geofence> geofences) {
        Intrinsics.checkNotNullParameter(geofences, "geofenceList");
        GeofenceEventTable eventTable = getServices().database().getTable(GeofenceEventTable.class);
        GeofenceTable geofenceTable = getServices().database().getTable(GeofenceTable.class);
        geofenceTable.clear();
        geofenceTable.insertAll(geofences);
        eventTable.pruneStale();
    }

    /**
     * Removes the stored area and empties both tables, resetting every geofence to the no-record
     * state.
     */
    public final void clearGeofences() {
        getServices().sdkPreferences().setGeofenceArea(null);
        getServices().database().getTable(GeofenceTable.class).clear();
        getServices().database().getTable(GeofenceEventTable.class).clear();
    }

    /**
     * Throws UninitializedPropertyAccessException if called before attach.
     */
    @NotNull
    public final PilgrimServices getServices() {
        PilgrimServices pilgrimServices = this.services;
        if (pilgrimServices != null) {
            return pilgrimServices;
        }
        Intrinsics.throwUninitializedPropertyAccessException("services");
        throw null;
    }
}
