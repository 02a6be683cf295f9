/*
 * Turns stop and departure signals into server calls and stored visit state. onStop asks the
 * server which place the user stopped at. processSearchResponse applies the reply's directives
 * (shutdown, sleep, notification config, engine config, user state) and builds a Visit, which is
 * passed to the notification handler and saved as the current visit. onExit reports the departure
 * unless a place match says the user is still at the same home or work, and handleVisitResponse
 * applies that reply in the same way. Both reply handlers then either upload trail points or clear
 * trail state; onExit ends by re-creating a stop region or by clearing the saved visit and stop
 * region.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import sdk.internal.core.data.store.StateStore;
import sdk.internal.core.data.store.StateUtils;
import app.error.FailureException;
import app.logging.Logger;
import notification.VisitNotificationHandler;
import sdk.internal.core.places.PlaceMatch;
import sdk.internal.core.places.PlaceMatcher;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.extensions.RequestsExtensionsKt;
import com.ixtaren.api.types.PilgrimConfig;
import com.ixtaren.api.types.Segment;
import com.ixtaren.api.types.StopRegion;
import com.ixtaren.api.types.Venue;
import com.ixtaren.internal.api.types.NextPing;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.internal.api.types.Trail;
import com.ixtaren.internal.data.db.tables.VisitTable;
import com.ixtaren.internal.network.ApiCall;
import com.ixtaren.internal.network.NetworkPilgrimApi;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.internal.network.response.PilgrimVisitResponse;
import com.ixtaren.internal.util.PingUtils;
import com.ixtaren.internal.util.TrailUtils;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Visit;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class VisitDetector implements VisitChangeHandler {
    /**
     * Holds server config, feature flags, sleep time, next ping and stop region; most
     * server-directed state changes go through it.
     */
    private final ConfigUpdater settings;
    private final PilgrimPreferences prefs;
    private final Logger logger;
    private final PilgrimErrorReporter errorReporter;
    private final StateStore stateStore;
    private final Context context;
    private final NetworkPilgrimApi requests;
    private final VisitNotificationHandler visitsNotificationService;
    /**
     * Kept for lookups made at call time, such as the id provider, notification settings and a
     * second route to the config updater.
     */
    private final PilgrimServices services;

    public VisitDetector(Context context, PilgrimServices services, VisitNotificationHandler visitsNotificationService) {
        this.context = context;
        this.services = services;
        this.visitsNotificationService = visitsNotificationService;
        this.requests = services.getRequests();
        this.settings = services.getConfigUpdater();
        this.prefs = services.getPreferences();
        this.logger = services.getLogger();
        this.errorReporter = services.getErrorReporter();
        this.stateStore = services.getStateStore();
    }

    /**
     * Unwraps the search reply through getResponseOrThrow, so a failed call throws into onStop's
     * catch before any directive is applied. needEngineRestart works as an out-parameter that
     * receives whether the config changed.
     */
    private Visit processSearchResponse(
            Context context,
            ApiCall<PilgrimSearch> searchCall,
            FoursquareLocation location,
            PilgrimLogEntry logItem,
            StopDetectionAlgorithm stopDetectionAlgorithm,
            PilgrimEngine.EngineRestartReason needEngineRestart) throws UnsupportedEncodingException {
        PilgrimSearch result = RequestsExtensionsKt.getResponseOrThrow(searchCall, settings, logItem);

        // Stopping the SDK does not end this method; the visit is still built and returned.
        if (result.needsShutdown()) {
            PilgrimSdk.Companion.stop(context);
        }

        if (result.getSleep() > 0L) {
            logItem.addNote("Server instructs us to sleep for [" + result.getSleep() + "s]");
            // The sleep value is in seconds, e.g. 600 sets the sleep-until time to now plus 600000
            // ms.
            settings.setSleepUntil(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(result.getSleep()));
        }

        if (result.getNotificationConfig() != null) {
            // The notification checksum is stored only when the reply carries a notification
            // config.
            prefs.getSharedPreferences().edit()
                    .putString("notif_cfg_checksum", result.getNotificationConfigChecksum()).apply();
            services.getNotificationSettings().saveConfig(context, result.getNotificationConfig());
        }

        PilgrimConfig config = result.getPilgrimConfig();
        if (config != null) {
            boolean configChanged = settings.updateConfig(context, config, true);
            // needEngineRestart is written only when the reply carries a config; otherwise it
            // keeps whatever value the caller set.
            needEngineRestart.set(configChanged);

            if (configChanged) {
                NextPing nextPing = config.getNextPing();
                StopRegion stopRegion;
                Double radius;
                // The radius is only logged; a missing next ping or stop region logs "null".
                if (nextPing != null && (stopRegion = nextPing.getStopRegion()) != null) {
                    radius = stopRegion.getRadius();
                } else {
                    radius = null;
                }
                logItem.addNote("Setup a stop region with radius: " + radius + " as directed by server response.");
            }
        }

        // set up the visit
        Venue venue = result.getTopVenue();
        LocationType locationType = result.locationType();
        Confidence confidence = result.confidence();
        List<Segment> segments = result.getSegments();

        if (result.getUserState() != null) {
            PilgrimEngine engine = PilgrimEngine.getInstance();
            // Handling a user state needs the engine singleton; without it the method throws, and
            // the exception reaches the caller's catch.
            if (engine == null) {
                throw new IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim");
            }
            UserStateListener userStateListener = engine.getFeature(UserStateListener.class);
            if (userStateListener != null) {
                userStateListener.onUserStateChanged(context, result.getUserState(), location);
            }
        }

        // Arrival time is the stop location's time; the visit id comes from the reply and the
        // device id from the id provider.
        Visit visit = new Visit(
                result.getPilgrimVisitId(), venue, locationType, location.getTime(), confidence,
                location, services.getIdProvider().getId(), result.getOtherPossibleVenues(), stopDetectionAlgorithm,
                segments, null, 0L, false);

        // With the trail endpoint flag on, trail state is cleared only after a successful upload;
        // with it off, trail state is dropped at once.
        if (services.getConfigUpdater().isEnabled("useTrailEndpoint")) {
            sendTrailData(visit.getPilgrimVisitId());
        } else {
            clearTrailState();
        }

        return visit;
    }

    /**
     * Uploads the trails TrailUtils returns for the argument 1440 and clears trail state only on a
     * successful upload, so a rejected or failed upload keeps the points for a later attempt.
     * Errors are reported and logged but never rethrown, so a trail failure does not undo the
     * visit.
     */
    private void sendTrailData(String pilgrimVisitId) {
        try {
            List<Trail> trails = TrailUtils.INSTANCE.getTrails(services, 1440);
            // A null or empty trail list sends nothing and leaves the stored state as it is.
            if (trails != null && !trails.isEmpty()) {
                services.getLogger().logMessage(LogLevel.DEBUG, "Sending trail data to server.");

                boolean result = services.getRequests().uploadTrails(
                        trails,
                        pilgrimVisitId,
                        services.getConfigUpdater().isEnabled("collectCarrierId"))
                        .isSuccessful();
                if (result) {
                    clearTrailState();
                }
            }
        } catch (Exception e) {
            services.getErrorReporter().reportException(e);
            services.getLogger().logMessage(LogLevel.DEBUG, "Trail endpoint request FAILED.");
        }
    }

    /**
     * Resets the stored visit time and attempt count to zero and empties the trail store. It runs
     * after a successful upload, when the trail endpoint is off, and when the consumer is not
     * authorized.
     */
    private void clearTrailState() {
        prefs.setVisitTime(0L);
        prefs.setVisitAttempts(0);
        StateUtils.clearTrail(stateStore);
    }

    /**
     * Applies the departure reply: it copies the reply into the visit, honors shutdown and user
     * state, then handles trail data. It returns the server's stillAtVenue verdict, which replaces
     * the local verdict in onExit. A failed call throws from getResponseOrThrow before any of this
     * happens.
     */
    private boolean handleVisitResponse(
            Context context,
            Visit visit,
            ApiCall<PilgrimVisitResponse> visitCall,
            PilgrimLogEntry logItem,
            FoursquareLocation loc) {
        PilgrimVisitResponse result = RequestsExtensionsKt.getResponseOrThrow(visitCall, settings, logItem);

        logItem.addNote("Successfully sent the stop to the server");

        visit.updateVisitWithResponse$pilgrimsdk_library_release(result);

        if (result.needsShutdown()) {
            PilgrimSdk.Companion.stop(context);
        }

        if (result.getUserState() != null) {
            PilgrimEngine engine = PilgrimEngine.getInstance();
            if (engine == null) {
                throw new IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim");
            }
            UserStateListener userStateListener = engine.getFeature(UserStateListener.class);
            if (userStateListener != null) {
                userStateListener.onUserStateChanged(context, result.getUserState(), loc);
            }
        }

        if (services.getConfigUpdater().isEnabled("useTrailEndpoint")) {
            sendTrailData(visit.getPilgrimVisitId());
        } else {
            clearTrailState();
        }

        return result.isStillAtVenue();
    }

    /**
     * @return {@code true} if the user has left the visit, {@code false} if still at it.
     */
    @Override
    public boolean onExit(
            Visit departingVisit,
            FoursquareLocation newLocation,
            String providerName,
            PilgrimLogEntry logItem) {

        // A place-match failure is swallowed and leaves the match null, which makes the home/work
        // check below false, so the departure is reported.
        PlaceMatch placeMatcherResponse = null;
        try {
            placeMatcherResponse = PlaceMatcher.findPlace(context, newLocation);
        } catch (Exception e) {
        }

        logger.logMessage(LogLevel.DEBUG, "The user has departed their current visit.");

        departingVisit.setDeparture$pilgrimsdk_library_release(newLocation.getTime());
        // The provider name is recorded only if the visit has none yet, so the first provider to
        // set it is kept.
        if (departingVisit.getStateProvider$pilgrimsdk_library_release() == null) {
            departingVisit.setStateProvider$pilgrimsdk_library_release(providerName);
        }

        // If a user leaves their home or work, don't send stop.
        boolean stillAtVenue = departingVisit.getType().isHomeOrWork()
                && (placeMatcherResponse == null ? null : placeMatcherResponse.getType()) == departingVisit.getType();

        if (stillAtVenue) {
            logItem.addNote("Still at your home or work venue");
        }

        BasePilgrimResponse venueDepartResponse;
        boolean sendTrigger;
        if (!stillAtVenue) {
            try {
                ApiCall<PilgrimVisitResponse> venueDepartCall = requests.reportVisit(
                        newLocation, departingVisit, null,
                        true, settings.isEnabled("collectCarrierId"), providerName);
                // The server's answer overwrites the local stillAtVenue, so the server can keep a
                // visit open that the device thought had ended.
                stillAtVenue = handleVisitResponse(context, departingVisit, venueDepartCall, logItem, newLocation);
                venueDepartResponse = venueDepartCall.getResult();
                sendTrigger = true;
            } catch (Exception e) {
                logger.logMessage(LogLevel.ERROR, "Something went wrong during visit departure.");
                RequestsExtensionsKt.logHttpError(logItem, e);
                // An unauthorized consumer gets its trail state wiped and no departure
                // notification; any other error still lets the notification go out with a null
                // reply.
                if (e instanceof IllegalAccessException) {
                    logger.logMessage(LogLevel.DEBUG, "Your consumer is not authorized to use the Pilgrim SDK");
                    clearTrailState();
                    sendTrigger = false;
                } else {
                    sendTrigger = true;
                }
                errorReporter.reportException(e);

                // Save something to flush out in the next trail
                services.getStateStore().getTable(VisitTable.class).insert(departingVisit, newLocation);
                venueDepartResponse = null;
            }
        } else {
            venueDepartResponse = null;
            sendTrigger = true;
        }

        // The notification fires only for a real departure; venueDepartResponse is null when the
        // call failed.
        if (sendTrigger && !stillAtVenue) {
            visitsNotificationService.onVisit(context, departingVisit, newLocation, logItem, venueDepartResponse);
        }

        // This is reached either from the local home/work match, with no server call made, or from
        // the server's verdict.
        if (stillAtVenue) {
            logger.logMessage(LogLevel.DEBUG, "Still at the previous location");
            logItem.addNote("Server thinks you are still at the same visit. Re-establishing stop region.");

            prefs.setLastVisitId(-1L);

            // Create a new stop region
            NextPing ping = PingUtils.createNextPing(settings, newLocation);
            settings.setNextPing(ping);
            settings.setStopRegion(ping.getStopRegion());

            // If we're still at the venue, save the current visit
            Visit.Companion.saveCurrentVisit$pilgrimsdk_library_release(context, departingVisit);

            // Returning false tells the caller that the user has not left; the departing visit is
            // saved as current with its departure time already set.
            return false;
        }

        // Reaching this line means a real departure: the saved visit is cleared and true reports
        // that the user left.
        Visit.Companion.clearVisit$pilgrimsdk_library_release(context);

        // Clear the stop radius since we just left
        settings.setStopRegion(null);

        return true;
    }

    /**
     * Searches for the place the user stopped at. On a FailureException it builds a fallback visit
     * with a fresh stop region. Any other error is noted and reported, then null is returned and
     * nothing saved.
     */
    @Override
    public Visit onStop(
            FoursquareLocation newLocation,
            PilgrimLogEntry logItem,
            PilgrimEngine.EngineRestartReason needEngineRestart,
            StopDetectionAlgorithm stopDetectionAlgorithm) throws UnsupportedEncodingException {
        Visit currentVisit;
        // SearchHelper supplies the local location type and battery flag that are sent with the
        // search and used for the fallback visit.
        SearchHelper searchHelper = new SearchHelper(context, settings, newLocation);
        LocationType locationType = searchHelper.getLocationType();

        logger.logMessage(LogLevel.DEBUG, "User stopped. Getting the visit.");

        // Stored before the request, so the algorithm stays recorded even if the search fails.
        settings.setStopDetectionAlgorithm(stopDetectionAlgorithm);

        PilgrimSearch pilgrimResponse = null;

        try {
            ApiCall<PilgrimSearch> searchCall = requests.pingForSearch(
                    newLocation,
                    searchHelper.isBatteryOk(),
                    logItem,
                    locationType,
                    false,
                    stopDetectionAlgorithm);
            // Read before processSearchResponse, so the raw reply still reaches the notification
            // handler with the fallback visit if processing later throws a FailureException.
            pilgrimResponse = searchCall.getResult();
            currentVisit = processSearchResponse(
                    context,
                    searchCall,
                    newLocation,
                    logItem,
                    stopDetectionAlgorithm,
                    needEngineRestart);
        } catch (Exception error) {
            RequestsExtensionsKt.logHttpError(logItem, error);
            errorReporter.reportException(error);
            if (error instanceof FailureException) {
                logItem.addNote("Error hitting pilgrim search so creating an empty current visit with default fence for exits");
                // In the fallback visit, home or work location types are kept with HIGH
                // confidence, any other type becomes NONE with NONE confidence, and the venue and
                // visit id are null.
                currentVisit = new Visit(
                        null,
                        // Venue
                        null,
                        // LocationType
                        locationType.isHomeOrWork() ? locationType : LocationType.NONE,
                        // arrivalTime
                        newLocation.getTime(),
                        // Confidence
                        locationType.isHomeOrWork() ? Confidence.HIGH : Confidence.NONE,
                        newLocation,
                        services.getIdProvider().getId(),
                        Collections.emptyList(),
                        stopDetectionAlgorithm,
                        Collections.emptyList(),
                        null,
                        0L,
                        false);
                // A stop region built from the new location is installed, as onExit does when the
                // user stays at a visit.
                NextPing ping = PingUtils.createNextPing(settings, newLocation);
                settings.setNextPing(ping);
                settings.setStopRegion(ping.getStopRegion());
            } else {
                currentVisit = null;
            }
        }

        if (currentVisit != null) {
            // Post a notification for current venue
            boolean trigger = visitsNotificationService.onVisit(
                    context,
                    currentVisit,
                    newLocation,
                    logItem,
                    pilgrimResponse);
            // The handler's return value records whether the arrival trigger fired, and it is
            // saved with the visit.
            currentVisit.setSentArrivalTrigger$pilgrimsdk_library_release(trigger);
            // Save the new current visit
            Visit.Companion.saveCurrentVisit$pilgrimsdk_library_release(context, currentVisit);
        }

        // Null only after an error other than FailureException; in that case nothing was notified
        // or saved.
        return currentVisit;
    }
}
