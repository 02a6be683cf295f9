/*
 * Returns a copy of the visit details state with the error flag raised.
 */
package com.ixtaren.pilgrimdemo.main.timeline.details

object ErrorFlagUpdate : Function1<VisitDetailsViewModel.State, VisitDetailsViewModel.State> {
    override fun invoke(state: VisitDetailsViewModel.State): VisitDetailsViewModel.State {
        return state.withErrorOccurred(true)
    }
}
