/*
 * View model that turns the stream of geofence visits from the database into the flat list
 * GeofenceVisitsAdapter shows. loadVisits subscribes to the DAO and adds the subscription to the
 * set the fragment checks before loading. Each emission goes through update, which inserts date
 * headers and applies the result through ShowItemsUpdate, or through ShowVisitsUpdate when the
 * list is empty. State holds only that list and compares by it.
 */
package com.ixtaren.pilgrimdemo.main.visits.geofence;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import com.ixtaren.pilgrimdemo.base.ViewEvent;
import com.ixtaren.pilgrimdemo.base.ViewState;
import com.ixtaren.pilgrimdemo.base.ViewStateContainer;
import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.ixtaren.pilgrimdemo.util.ExtensionsKt;

public final class GeofenceVisitsViewModel
        extends ViewStateContainer.StateViewModel<GeofenceVisitsViewModel.State, ViewEvent> {

    private final AppDatabase database;
    /**
     * Created once with an empty list and returned as the initial state.
     */
    private final State defaultState;

    public GeofenceVisitsViewModel(AppDatabase database) {
        this.database = database;
        this.defaultState = new State();
    }

    @Override
    public State createInitialState() {
        return defaultState;
    }

    public final void loadVisits() {
        // Arguments are the DAO stream, a handler for each emitted list, ErrorLogger for errors
        // and a completion handler that does nothing; the new subscription is added to the set and
        // stored back.
        setSubscriptions(addTo(getSubscriptions(),
                ExtensionsKt.subscribeV1(database.getGeofenceVisitDao().getAllGeofenceVisits(),
                        visits -> {
                            update(visits);
                            return Unit.INSTANCE;
                        },
                        ErrorLogger.INSTANCE, () -> Unit.INSTANCE)));
    }

    private void update(List<GeofenceVisit> visits) {
        // An empty result still sets state, so the adapter is emptied when all visits are gone.
        if (visits.isEmpty()) {
            updateState(new ShowVisitsUpdate(visits));
        } else {
            // A date header precedes the first visit and every visit that starts on a new day.
            List<GeofenceVisitsAdapter.ListItem> items = CollectionsKt.mutableListOf(
                    new GeofenceVisitsAdapter.DateItem(visits.get(0).getEnter()));
            // index points at the current visit, so index + 1 is the next one. Example: enters of
            // day1 10:00, day1 15:00 and day2 09:00 give [date(day1), v1, v2, date(day2), v3].
            int index = 0;
            for (GeofenceVisit geofenceVisit : visits) {
                items.add(geofenceVisit);
                // The last visit has no next visit to compare against.
                if (!Objects.equals(geofenceVisit, CollectionsKt.last(visits))) {
                    org.threeten.bp.LocalDate nextVisitDate =
                            ExtensionsKt.epochMillisToLocalDate(visits.get(index + 1).getEnter());
                    // Calendar dates are compared, not raw milliseconds, so visits hours apart on
                    // the same day share one header.
                    if (!Objects.equals(ExtensionsKt.epochMillisToLocalDate(geofenceVisit.getEnter()),
                            nextVisitDate)) {
                        // The new header takes its timestamp from the visit that follows it.
                        items.add(new GeofenceVisitsAdapter.DateItem(visits.get(index + 1).getEnter()));
                    }
                }
                index++;
            }
            updateState(new ShowItemsUpdate(items));
        }
    }

    public static final class State implements ViewState {

        private final List<GeofenceVisitsAdapter.ListItem> visits;

        @SuppressWarnings("unchecked")
        public State(List<? extends GeofenceVisitsAdapter.ListItem> visits) {
            // The cast is unchecked; State only reads the list, so a list of GeofenceVisit works
            // because each one is a ListItem.
            this.visits = (List<GeofenceVisitsAdapter.ListItem>) visits;
        }

        public State() {
            this(CollectionsKt.emptyList());
        }

        public final List<GeofenceVisitsAdapter.ListItem> getVisits() {
            return visits;
        }

        /**
         * Always returns a new State holding the given list; nothing else is carried over.
         */
        public final State copyWithVisits(List<? extends GeofenceVisitsAdapter.ListItem> visits) {
            return new State(visits);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof State)) {
                return false;
            }
            State other = (State) o;
            // Two states are equal when their lists are equal element by element.
            return Objects.equals(visits, other.visits);
        }

        @Override
        public int hashCode() {
            return visits.hashCode();
        }

        @Override
        public String toString() {
            return "State(visits=" + visits + ")";
        }
    }
}
