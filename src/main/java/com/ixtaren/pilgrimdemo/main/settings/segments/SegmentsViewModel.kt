/*
 * Keeps the segments screen's state in step with the database. The initializer subscribes to
 * getAllSegments at once, and each emitted list replaces the state's segments through a copy. An
 * error is logged, and after it the stream sends no more lists.
 */
package com.ixtaren.pilgrimdemo.main.settings.segments

import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrimdemo.base.ViewEvent
import com.ixtaren.pilgrimdemo.base.ViewState
import com.ixtaren.pilgrimdemo.base.ViewStateContainer
import com.ixtaren.pilgrimdemo.database.AppDatabase
import com.ixtaren.pilgrimdemo.model.Segment
import com.ixtaren.pilgrimdemo.util.subscribeV1

/**
 * Publishes the segments stored with the visits, from creation on and kept up to date while the
 * database changes.
 */
class SegmentsViewModel(private val database: AppDatabase) :
    ViewStateContainer.StateViewModel<SegmentsViewModel.State, ViewEvent>() {

    init {
        loadSegments()
    }

    /**
     * Before the first emission the state holds no segments.
     */
    override fun createInitialState(): State = State()

    private fun loadSegments() {
        subscriptions = addTo(subscriptions, database.segmentDao.getAllSegments()
            .subscribeV1({ segments -> updateState { it.copy(segments = segments) } }, { FsLog.e(it.message, it) }))
    }

    data class State(val segments: List<Segment> = emptyList()) : ViewState
}
