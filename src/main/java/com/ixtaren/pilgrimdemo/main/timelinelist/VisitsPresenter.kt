/*
 * Builds the visit timeline for a view from stored visits, inserting date headers where
 * consecutive arrivals fall on different days, and publishes it through an immutable State via
 * updateState. updateFromPermissions sets a one-shot flag that the next loadVisits consumes to
 * show onboarding instead of querying the database, so its effect depends on being called first.
 * It also sends dialog Actions for newly found home or work locations and marks them seen in
 * UserSettings.
 */
package com.ixtaren.pilgrimdemo.main.timelinelist

import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrimdemo.base.ViewEvent
import com.ixtaren.pilgrimdemo.base.ViewStateContainer.StateViewModel
import com.ixtaren.pilgrimdemo.database.AppDatabase
import com.ixtaren.pilgrimdemo.model.PilgrimVisit
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper
import com.ixtaren.pilgrimdemo.util.UserSettings
import com.ixtaren.pilgrimdemo.util.epochMillisToLocalDate
import com.ixtaren.pilgrimdemo.util.subscribeV1
import io.reactivex.Flowable
import io.reactivex.Single

class VisitsPresenter(
    private val database: AppDatabase,
    val pilgrimWrapper: PilgrimSdkWrapper,
    private val userSettings: UserSettings
) : StateViewModel<VisitsPresenter.State, VisitsPresenter.Action>() {

    override fun createInitialState() = state

    private val state = State()

    data class State(
        val onboardingVisible: Boolean = false,
        val emptyStateVisible: Boolean = false,
        val loadingVisible: Boolean = false,
        val visits: List<TimelineAdapter.TimelineItem> = emptyList(),
        val isOptimizing: Boolean = false,
        val showLocationPermissionError: Boolean = false
    ) : com.ixtaren.pilgrimdemo.base.ViewState {

        // Clears only the flags; any visits already in the state are kept.
        fun withEmptyState() =
            copy(onboardingVisible = false, emptyStateVisible = true, loadingVisible = false)

        fun withVisits(visits: List<TimelineAdapter.TimelineItem>) =
            copy(onboardingVisible = false, emptyStateVisible = false, loadingVisible = false,
                visits = visits)

        // Other flags stay as they were until withVisits, withEmptyState or withOnboarding reset
        // them.
        fun withLoading() = copy(loadingVisible = true)

        fun withLocationPermissionError(hasError: Boolean) =
            copy(showLocationPermissionError = hasError)

        fun withOnboarding() = copy(onboardingVisible = true, emptyStateVisible = false,
            loadingVisible = false)

        fun withOptimizing(isOptimizing: Boolean) = copy(isOptimizing = isOptimizing)
    }

    sealed class Action : ViewEvent {
        object OptimizeAndOnboard : Action()
        object Onboard : Action()
        object Optimize : Action()
    }

    // Being true makes the next loadVisits call skip the database and show the onboarding state instead.
    private var skipRefresh = false

    /**
     * When both dialogs are due, one combined OptimizeAndOnboard event is sent instead of two. For
     * example, with home locations present and unseen but no work locations, only Onboard is sent
     * and only the home mark is set.
     */
    fun updateFromPermissions(skipRefresh: Boolean) {
        this.skipRefresh = skipRefresh
        val shouldShowHomeDialog = pilgrimWrapper.hasHomeLocations() &&
            !userSettings.hasSeenHomeDialog()
        val shouldShowWorkDialog = pilgrimWrapper.hasWorkLocations() &&
            !userSettings.hasSeenWorkDialog()
        if (shouldShowHomeDialog && shouldShowWorkDialog) {
            sendEvent(Action.OptimizeAndOnboard)
            userSettings.markHomeDialogSeen()
            userSettings.markWorkDialogSeen()
        } else if (shouldShowHomeDialog) {
            sendEvent(Action.Onboard)
            userSettings.markHomeDialogSeen()
        } else if (shouldShowWorkDialog) {
            sendEvent(Action.Optimize)
            userSettings.markWorkDialogSeen()
        }
    }

    fun loadVisits(hasFineLocationPermission: Boolean, needsBatteryOptimizationExemption: Boolean) {
        // The flag is reset here, so only a single load is replaced by onboarding.
        if (skipRefresh) {
            skipRefresh = false
            updateState { it.withOnboarding() }
        } else {
            // Each call adds another subscription, and every list emitted by the DAO is rebuilt
            // into timeline items before reaching the state.
            subscriptions = addTo(subscriptions, database.pilgrimVisitDao.getAllVisits()
                .doOnSubscribe {
                    updateState { it.withLoading() }
                }
                .flatMapSingle { visits ->
                    pairAdjacentVisits(visits)
                }
                .subscribeV1({ visits ->
                    if (visits.isEmpty()) {
                        updateState { it.withEmptyState() }
                    } else {
                        // computeVisitGaps puts a visit before any header it adds, so the first
                        // item of a non-empty result is a PilgrimVisit.
                        val firstVisitDate = (visits[0] as PilgrimVisit).arrival
                        val firstHeader =
                            TimelineAdapter.DateHeaderItem(firstVisitDate)
                        updateState {
                            val mutableVisits = visits.toMutableList()
                            // Pairing only adds headers between days, so the first day's header is
                            // added here at index 0.
                            mutableVisits.add(0, firstHeader)
                            it.withVisits(mutableVisits)
                        }
                        // The optimizing flag stays set while the wrapper reports neither home nor
                        // work.
                        updateState { it.withOptimizing(!pilgrimWrapper.hasHomeOrWork()) }
                    }
                    // This runs for both empty and non-empty results.
                    updateState {
                        it.withLocationPermissionError(
                                hasFineLocationPermission.not() || needsBatteryOptimizationExemption)
                    }
                }, {
                    FsLog.e(it.message, it)
                }))
        }
    }

    /**
     * buffer(2, 1) makes overlapping windows: visits A, B, C on Mon, Mon, Tue give [A,B], [B,C],
     * [C], which map to A, then B plus a Tue header, then C.
     */
    private fun pairAdjacentVisits(visits: List<PilgrimVisit>): Single<List<TimelineAdapter.TimelineItem>> {
        return Flowable.fromIterable(visits)
                .buffer(2, 1)
                .concatMapIterable(::computeVisitGaps)
                .toList()
    }

    // Emits the first visit of each adjacent pair, followed by a date header when the next visit is on another day.
    private fun computeVisitGaps(visits: List<PilgrimVisit>) =
            if (visits.size > 1) {
                val visit1Date = visits[0].arrival.epochMillisToLocalDate()
                val visit2Date = visits[1].arrival.epochMillisToLocalDate()
                if (!visit1Date.isEqual(visit2Date)) {
                    arrayOf<TimelineAdapter.TimelineItem>(visits[0],
                            TimelineAdapter.DateHeaderItem(visits[1].arrival)).asList()
                } else {
                    listOf(visits[0])
                }
            } else {
                // Only the last window has one visit, so it is passed through unchanged; an empty
                // input produces no windows and an empty list.
                visits
            }

}
