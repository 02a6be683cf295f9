/*
 * Backs a map of geofences and one day's visits through an immutable State, which changes only
 * when State-to-State update functions are handed to updateState. loadGeofences and loadVisits
 * fetch on the io scheduler, and their callbacks fill two lookup maps (map positions to geofences,
 * geofence-plus-venue keys to visits) and push the lists into State. The view must pass its drawn
 * shapes through setCircles and setPolygons before a tap reaches selectCircle or selectPolygon.
 * Those methods resolve the shape to a geofence and any visit and store the result as the
 * selection. selectDate reloads visits and clears the selection.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.ixtaren.api.types.geofence.area.CircularBoundary;
import com.ixtaren.api.types.geofence.area.PolygonBoundary;
import com.ixtaren.pilgrimdemo.base.ViewEvent;
import com.ixtaren.pilgrimdemo.base.ViewState;
import com.ixtaren.pilgrimdemo.base.ViewStateContainer;
import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.ixtaren.pilgrimdemo.util.ExtensionsKt;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public final class GeofenceMapPresenter
        extends ViewStateContainer.StateViewModel<GeofenceMapPresenter.State, GeofenceMapPresenter.Action> {

    private final AppDatabase database;
    private final ZoneId zoneId;
    private final PilgrimSdkWrapper pilgrimWrapper;

    /**
     * Initial state handed out by createInitialState, with empty lists, today's date, no redraw
     * flag and no selection. Later states are new copies, so this field keeps the initial value.
     */
    private final State state = new State();
    /**
     * Date given to the date dialog, kept apart from State's currentSelectedDate. Only selectDate
     * changes it, and this field and the State default each call LocalDate.now() on their own.
     */
    private LocalDate selectedDate = LocalDate.now();

    // Circle centres and polygon vertices, each mapped to the geofence it belongs to.
    private final HashMap<LatLng, Geofence> allGeofences = new HashMap<>();

    // Visits of the loaded day, keyed by geofence ID + "-" + venue ID.
    private HashMap<String, GeofenceVisit> visitsByKey = new HashMap<>();

    /**
     * Shapes supplied by the view, and the only ones selectCircle and selectPolygon search. Both
     * lists start empty, so a tap before setCircles or setPolygons throws.
     */
    private List<Circle> circles = Collections.emptyList();
    private List<Polygon> polygons = Collections.emptyList();

    /**
     * Only stores dependencies; nothing loads until loadGeofences, selectDate or loadVisits is
     * called.
     */
    public GeofenceMapPresenter(AppDatabase database, ZoneId zoneId, PilgrimSdkWrapper pilgrimWrapper) {
        this.database = database;
        this.zoneId = zoneId;
        this.pilgrimWrapper = pilgrimWrapper;
    }

    /**
     * Runs inside Observable.fromCallable subscribed on the io scheduler, so the cache read
     * happens when loadGeofences subscribes and off the caller's thread.
     */
    private List<Geofence> fetchGeofences() {
        return pilgrimWrapper.getCachedGeofences();
    }

    /**
     * Indexes each geofence under the map positions drawn for it: a circle under its centre, a
     * polygon under every vertex. Positions are converted from the SDK LatLng to the Maps LatLng
     * so lookups by map coordinates match. allGeofences is not cleared first, so keys from earlier
     * loads remain, and a key shared by two geofences keeps the later one. For example, two
     * circles both centred at (10.0, 20.0) leave only the second reachable through selectCircle.
     */
    private void indexGeofences(List<Geofence> geofences) {
        for (Geofence geofence : geofences) {
            Boundary boundary = geofence.getBoundary();
            // A geofence with no boundary, or with a boundary of another kind, gets no key and
            // cannot be selected on the map, yet it still reaches State below.
            if (boundary == null) continue;
            if (boundary instanceof CircularBoundary) {
                CircularBoundary circularBoundary = (CircularBoundary) boundary;
                LatLng center = new LatLng(circularBoundary.getCenter().getLatitude(),
                        circularBoundary.getCenter().getLongitude());
                allGeofences.put(center, geofence);
            } else if (boundary instanceof PolygonBoundary) {
                for (com.ixtaren.api.types.LatLng point : ((PolygonBoundary) boundary).getPoints()) {

                    LatLng vertex = new LatLng(point.getLatitude(), point.getLongitude());
                    // A vertex shared by two polygons maps to the geofence that came later in the
                    // list.
                    allGeofences.put(vertex, geofence);
                }
            }
        }
        // The full list, including unindexed geofences, goes into State, and withGeofences also
        // sets shouldRedrawCircles.
        updateState(new GeofencesLoadedUpdate(geofences));
    }

    /**
     * Replaces the map rather than merging into it, so only the most recently loaded day's visits
     * can be matched to a tapped shape.
     */
    private void indexVisits(List<GeofenceVisit> visits) {
        visitsByKey = new HashMap<>();
        for (GeofenceVisit visit : visits) {
            // The key format matches the lookups in selectCircle and selectPolygon; for example,
            // geofence id g1 with venue v9 gives g1-v9. Two visits with the same pair keep the
            // later one in the list.
            visitsByKey.put(visit.getGeofenceId() + "-" + visit.getVenueId(), visit);
        }
        updateState(new VisitsLoadedUpdate(visits));
    }

    /**
     * Overrides the base class hook and returns the initial instance held in state.
     */
    @Override
    public State createInitialState() {
        return state;
    }

    /**
     * Keeps three things in step: the presenter's own date, the visits for that day and the State
     * date. The visit query only starts here, so until indexVisits runs, visitsByKey still holds
     * the previous day's visits and a tap may be paired with them.
     */
    public void selectDate(LocalDate newSelectedDate) {
        this.selectedDate = newSelectedDate;
        // The pair from dayBoundsMillis becomes the two bounds of the visit query in loadVisits.
        loadVisits(TimeRangesKt.dayBoundsMillis(newSelectedDate, zoneId));
        updateState(new DateSelectedUpdate(newSelectedDate));
    }

    public void setCircles(List<Circle> circles) {
        this.circles = circles;
    }

    public void setPolygons(List<Polygon> polygons) {
        this.polygons = polygons;
    }

    /**
     * Finds the drawn circle whose centre equals the given point exactly, since LatLng compares
     * latitude and longitude values. The argument must therefore equal the centre of one of the
     * circles passed to setCircles.
     */
    public void selectCircle(LatLng center) {
        Circle circle = null;
        for (Circle candidate : circles) {
            if (center.equals(candidate.getCenter())) {
                circle = candidate;
                break;
            }
        }

        // A centre that is not among the known circles throws. A known circle with no indexed
        // geofence is instead ignored below, and State is left unchanged.
        if (circle == null) {
            throw new IllegalStateException();
        }

        Geofence geofence = allGeofences.get(center);
        if (geofence == null) return;
        // A null visit is allowed, and CircleSelectionUpdate then builds a geofence-only
        // selection.
        GeofenceVisit visit = visitsByKey.get(geofence.getId() + "-" + geofence.getVenueId());

        updateState(new CircleSelectionUpdate(visit, circle, geofence));
    }

    /**
     * Looks the polygon up by its map id and throws if it is not among those passed to
     * setPolygons.
     */
    public void selectPolygon(String polygonId) {
        Polygon foundPolygon = null;
        for (Polygon candidate : polygons) {
            if (polygonId.equals(candidate.getId())) {
                foundPolygon = candidate;
                break;
            }
        }
        if (foundPolygon == null) {
            throw new IllegalStateException();
        }

        // Collects every indexed vertex that lies on the tapped polygon, comparing coordinates
        // exactly. A vertex shared with another polygon may point at that polygon's geofence.
        // Because allGeofences is a HashMap, the order of the collected entries follows its
        // iteration order.
        Map<LatLng, Geofence> points = new LinkedHashMap<>();
        for (Map.Entry<LatLng, Geofence> entry : allGeofences.entrySet()) {
            if (foundPolygon.getPoints().contains(entry.getKey())) {
                points.put(entry.getKey(), entry.getValue());
            }
        }

        // Takes the first collected geofence; if no vertex matched, the tap is ignored and State
        // is unchanged.
        Iterator<Geofence> iterator = points.values().iterator();
        Geofence geofence = iterator.hasNext() ? iterator.next() : null;
        if (geofence == null) return;

        // As in selectCircle, a missing visit yields a geofence-only selection.
        GeofenceVisit visit = visitsByKey.get(geofence.getId() + "-" + geofence.getVenueId());
        updateState(new PolygonSelectionUpdate(visit, foundPolygon, geofence));
    }

    /**
     * Sends the presenter's selectedDate, not State's currentSelectedDate.
     */
    public void showDateDialog() {
        sendEvent(new Action.ShowDateDialog(selectedDate));
    }

    /**
     * Runs the DAO query for visits between the pair's first and second values on the io scheduler
     * and adds the subscription to the existing ones. Results go to indexVisits, errors are only
     * logged by VisitLoadErrorLogger, and completion does nothing. A failed load therefore leaves
     * the previous visits in visitsByKey and State.
     */
    public void loadVisits(Pair<Long, Long> day) {
        setSubscriptions(addTo(getSubscriptions(),
                ExtensionsKt.subscribeV1(database.getGeofenceVisitDao().getGeofenceVisitsBetween(day.getFirst(), day.getSecond())
                        .subscribeOn(Schedulers.io()), visits -> {
                            indexVisits(visits);
                            return Unit.INSTANCE;
                        }, VisitLoadErrorLogger.INSTANCE, () -> Unit.INSTANCE)));
    }

    /**
     * Follows the same pattern as loadVisits, but for the geofence cache: success goes to
     * indexGeofences, and errors are only logged. Each call adds another subscription. Because
     * indexGeofences never clears allGeofences, a repeat load adds to the earlier index.
     */
    public void loadGeofences() {
        setSubscriptions(addTo(getSubscriptions(),
                ExtensionsKt.subscribeObservableV1(Observable.fromCallable(this::fetchGeofences).subscribeOn(Schedulers.io()), geofences -> {
                    indexGeofences(geofences);
                    return Unit.INSTANCE;
                }, GeofenceLoadErrorLogger.INSTANCE, () -> Unit.INSTANCE)));
    }

    /**
     * Linear scan over allGeofences values, where a polygon geofence appears once per vertex.
     * Returns the first geofence with a matching id in HashMap order, or null if none matches.
     * Geofences without a circle or polygon boundary were never indexed, so they are never found.
     * A null id throws NullPointerException.
     */
    public Geofence findGeofence(String geofenceId) {
        for (Geofence geofence : allGeofences.values()) {
            if (geofenceId.equals(geofence.getId())) {
                return geofence;
            }
        }
        return null;
    }

    /**
     * Set of view events; the private constructor means only nested subclasses can extend it.
     */
    public abstract static class Action implements ViewEvent {

        private Action() {

        }

        /**
         * Event carrying the date for the date dialog. Equality and hash depend only on that date,
         * and a null date makes both throw.
         */
        public static final class ShowDateDialog extends Action {
            private final LocalDate currentDate;

            public ShowDateDialog(LocalDate currentDate) {
                this.currentDate = currentDate;
            }

            public LocalDate getCurrentDate() {
                return currentDate;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof ShowDateDialog)) {
                    return false;
                }
                return currentDate.equals(((ShowDateDialog) other).currentDate);
            }

            @Override
            public int hashCode() {
                return currentDate.hashCode();
            }

            @Override
            public String toString() {
                return "ShowDateDialog(currentDate=" + currentDate + ")";
            }
        }
    }

    /**
     * Immutable snapshot: every with method returns a new State via copy and leaves this one
     * unchanged. shouldRedrawCircles starts false, only withGeofences sets it true, and none of
     * the shown methods turn it off again.
     */
    public static final class State implements ViewState {

        private final List<Geofence> geofences;
        private final List<GeofenceVisit> geofenceVisits;
        private final LocalDate currentSelectedDate;
        private final boolean shouldRedrawCircles;
        private final Selection selectedGeofence;

        /**
         * Empty start: no geofences or visits, today's date, no redraw and no selection.
         */
        public State() {
            this(Collections.emptyList(), LocalDate.now(), Collections.emptyList(), false, null);
        }

        public State(List<Geofence> geofences, LocalDate currentSelectedDate,
                List<GeofenceVisit> geofenceVisits,
                boolean shouldRedrawCircles, Selection selectedGeofence) {
            this.geofences = geofences;
            this.currentSelectedDate = currentSelectedDate;
            this.geofenceVisits = geofenceVisits;
            this.shouldRedrawCircles = shouldRedrawCircles;
            this.selectedGeofence = selectedGeofence;
        }

        public LocalDate getCurrentSelectedDate() {
            return currentSelectedDate;
        }

        public List<GeofenceVisit> getGeofenceVisits() {
            return geofenceVisits;
        }

        public List<Geofence> getGeofences() {
            return geofences;
        }

        public Selection getSelectedGeofence() {
            return selectedGeofence;
        }

        public boolean getShouldRedrawCircles() {
            return shouldRedrawCircles;
        }

        public State withGeofences(List<Geofence> geofences) {
            // Sets shouldRedrawCircles on every geofence delivery, even when the list equals the
            // old one.
            return copy(geofences, currentSelectedDate, geofenceVisits, true, selectedGeofence);
        }

        /**
         * Keeps the current selection, so a selection made earlier still holds the visit or
         * geofence it was built with.
         */
        public State withGeofenceVisits(List<GeofenceVisit> geofenceVisits) {
            return copy(geofences, currentSelectedDate, geofenceVisits, shouldRedrawCircles, selectedGeofence);
        }

        // Changing the day also clears the current selection.
        public State withSelectedDate(LocalDate selectedDate) {
            return copy(geofences, selectedDate, geofenceVisits, shouldRedrawCircles, null);
        }

        public State withSelectedGeofence(Selection selection) {
            return copy(geofences, currentSelectedDate, geofenceVisits, shouldRedrawCircles, selection);
        }

        public State copy(List<Geofence> geofences, LocalDate currentSelectedDate,
                List<GeofenceVisit> geofenceVisits, boolean shouldRedrawCircles, Selection selectedGeofence) {
            return new State(geofences, currentSelectedDate, geofenceVisits, shouldRedrawCircles, selectedGeofence);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof State)) {
                return false;
            }
            State that = (State) other;
            // Null-safe comparison of all five fields, so states built from equal values compare
            // equal.
            return Objects.equals(geofences, that.geofences)
                    && Objects.equals(currentSelectedDate, that.currentSelectedDate)
                    && Objects.equals(geofenceVisits, that.geofenceVisits)
                    && shouldRedrawCircles == that.shouldRedrawCircles
                    && Objects.equals(selectedGeofence, that.selectedGeofence);
        }

        @Override
        public int hashCode() {
            // Requires geofences, currentSelectedDate and geofenceVisits to be non-null. The
            // fields are folded in order as (((g*31+d)*31+v)*31+flag)*31+selection, with a null
            // selection counting as 0.
            int result = geofences.hashCode();
            result = result * 31 + currentSelectedDate.hashCode();
            result = result * 31 + geofenceVisits.hashCode();
            result = result * 31 + (shouldRedrawCircles ? 1 : 0);
            return result * 31 + (selectedGeofence == null ? 0 : selectedGeofence.hashCode());
        }

        @Override
        public String toString() {
            return "State(geofences=" + geofences + ", currentSelectedDate=" + currentSelectedDate
                    + ", geofenceVisits=" + geofenceVisits + ", shouldRedrawCircles=" + shouldRedrawCircles
                    + ", selectedGeofence=" + selectedGeofence + ")";
        }
    }

    /**
     * Four selection kinds, split by shape (circle or polygon) and by whether a visit was found
     * for the geofence. The update classes pass visited as true for the visit kinds and false for
     * the geofence kinds. Their equals and hashCode call methods on every field, so no field may
     * be null. Their toString labels differ from the class names, which matters when searching
     * logs.
     */
    public interface Selection {

        /**
         * Polygon tapped while a visit exists for its geofence among the loaded visits.
         */
        public static final class PolygonVisitSelection implements Selection {

            private final GeofenceVisit geofenceVisit;
            private final LocalDate currentDate;
            private final boolean visited;
            private final Polygon newPolygon;

            public PolygonVisitSelection(
                    GeofenceVisit geofenceVisit,
                    LocalDate currentDate, boolean visited, Polygon newPolygon) {
                this.geofenceVisit = geofenceVisit;
                this.currentDate = currentDate;
                this.visited = visited;
                this.newPolygon = newPolygon;
            }

            public LocalDate getCurrentDate() {
                return currentDate;
            }

            public GeofenceVisit getGeofenceVisit() {
                return geofenceVisit;
            }

            public Polygon getNewPolygon() {
                return newPolygon;
            }

            public boolean isVisited() {
                return visited;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof PolygonVisitSelection)) {
                    return false;
                }
                PolygonVisitSelection that = (PolygonVisitSelection) other;
                return geofenceVisit.equals(that.geofenceVisit)
                        && getCurrentDate().equals(that.getCurrentDate())
                        && isVisited() == that.isVisited()
                        && newPolygon.equals(that.newPolygon);
            }

            @Override
            public int hashCode() {
                // Uses the same 31-based fold as State: ((visit*31+date)*31+flag)*31+polygon.
                int result = geofenceVisit.hashCode() * 31 + getCurrentDate().hashCode();
                return (result * 31 + (isVisited() ? 1 : 0)) * 31 + newPolygon.hashCode();
            }

            @Override
            public String toString() {
                return "GeofenceVistPolygonData(geofenceVisit=" + geofenceVisit + ", currentDate=" + getCurrentDate()
                        + ", visited=" + isVisited() + ", newPolygon=" + newPolygon + ")";
            }
        }

        /**
         * Polygon tapped with no matching visit, so it holds the geofence itself.
         */
        public static final class PolygonGeofenceSelection implements Selection {

            private final Geofence geofence;
            private final LocalDate currentDate;
            private final boolean visited;
            private final Polygon newPolygon;

            public PolygonGeofenceSelection(
                    Geofence geofence,
                    LocalDate currentDate, boolean visited, Polygon newPolygon) {
                this.geofence = geofence;
                this.currentDate = currentDate;
                this.visited = visited;
                this.newPolygon = newPolygon;
            }

            public LocalDate getCurrentDate() {
                return currentDate;
            }

            public Geofence getGeofence() {
                return geofence;
            }

            public Polygon getNewPolygon() {
                return newPolygon;
            }

            public boolean isVisited() {
                return visited;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof PolygonGeofenceSelection)) {
                    return false;
                }
                PolygonGeofenceSelection that = (PolygonGeofenceSelection) other;
                return geofence.equals(that.geofence)
                        && getCurrentDate().equals(that.getCurrentDate())
                        && isVisited() == that.isVisited()
                        && newPolygon.equals(that.newPolygon);
            }

            @Override
            public int hashCode() {
                int result = geofence.hashCode() * 31 + getCurrentDate().hashCode();
                return (result * 31 + (isVisited() ? 1 : 0)) * 31 + newPolygon.hashCode();
            }

            @Override
            public String toString() {
                return "GeofenceVistPolygonV2Data(geofence=" + geofence + ", currentDate=" + getCurrentDate()
                        + ", visited=" + isVisited() + ", newPolygon=" + newPolygon + ")";
            }
        }

        /**
         * Circle counterpart of PolygonVisitSelection.
         */
        public static final class CircleVisitSelection implements Selection {

            private final GeofenceVisit geofenceVisit;
            private final LocalDate currentDate;
            private final boolean visited;
            private final Circle newCircle;

            public CircleVisitSelection(GeofenceVisit geofenceVisit,
                    LocalDate currentDate, boolean visited, Circle newCircle) {
                this.geofenceVisit = geofenceVisit;
                this.currentDate = currentDate;
                this.visited = visited;
                this.newCircle = newCircle;
            }

            public LocalDate getCurrentDate() {
                return currentDate;
            }

            public GeofenceVisit getGeofenceVisit() {
                return geofenceVisit;
            }

            public Circle getNewCircle() {
                return newCircle;
            }

            public boolean isVisited() {
                return visited;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof CircleVisitSelection)) {
                    return false;
                }
                CircleVisitSelection that = (CircleVisitSelection) other;
                return geofenceVisit.equals(that.geofenceVisit)
                        && getCurrentDate().equals(that.getCurrentDate())
                        && isVisited() == that.isVisited()
                        && newCircle.equals(that.newCircle);
            }

            @Override
            public int hashCode() {
                int result = geofenceVisit.hashCode() * 31 + getCurrentDate().hashCode();
                return (result * 31 + (isVisited() ? 1 : 0)) * 31 + newCircle.hashCode();
            }

            @Override
            public String toString() {
                return "GeofenceVisitData(geofenceVisit=" + geofenceVisit + ", currentDate=" + getCurrentDate()
                        + ", visited=" + isVisited() + ", newCircle=" + newCircle + ")";
            }
        }

        /**
         * Circle counterpart of PolygonGeofenceSelection.
         */
        public static final class CircleGeofenceSelection implements Selection {

            private final Geofence geofence;
            private final LocalDate currentDate;
            private final boolean visited;
            private final Circle newCircle;

            public CircleGeofenceSelection(Geofence geofence,
                    LocalDate currentDate, boolean visited, Circle newCircle) {
                this.geofence = geofence;
                this.currentDate = currentDate;
                this.visited = visited;
                this.newCircle = newCircle;
            }

            public LocalDate getCurrentDate() {
                return currentDate;
            }

            public Geofence getGeofence() {
                return geofence;
            }

            public Circle getNewCircle() {
                return newCircle;
            }

            public boolean isVisited() {
                return visited;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof CircleGeofenceSelection)) {
                    return false;
                }
                CircleGeofenceSelection that = (CircleGeofenceSelection) other;
                return geofence.equals(that.geofence)
                        && getCurrentDate().equals(that.getCurrentDate())
                        && isVisited() == that.isVisited()
                        && newCircle.equals(that.newCircle);
            }

            @Override
            public int hashCode() {
                int result = geofence.hashCode() * 31 + getCurrentDate().hashCode();
                return (result * 31 + (isVisited() ? 1 : 0)) * 31 + newCircle.hashCode();
            }

            @Override
            public String toString() {
                return "GeofenceV2Data(geofence=" + geofence + ", currentDate=" + getCurrentDate() + ", visited="
                        + isVisited() + ", newCircle=" + newCircle + ")";
            }
        }
    }
}
