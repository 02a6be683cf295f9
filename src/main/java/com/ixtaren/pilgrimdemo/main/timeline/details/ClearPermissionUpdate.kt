/*
 * Returns a copy of a visit details state with its location permission flag cleared.
 */
package com.ixtaren.pilgrimdemo.main.timeline.details

object ClearPermissionUpdate :
    Function1<VisitDetailsViewModel.State, VisitDetailsViewModel.State> {
    override fun invoke(
        state: VisitDetailsViewModel.State
    ): VisitDetailsViewModel.State {
        return state.withLocationPermission(false)
    }
}
