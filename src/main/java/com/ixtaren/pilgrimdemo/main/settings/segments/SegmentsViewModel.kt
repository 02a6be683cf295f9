package com.ixtaren.pilgrimdemo.main.settings.segments

import android.os.Handler
import android.os.Looper
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrimdemo.base.ViewEvent
import com.ixtaren.pilgrimdemo.base.ViewState
import com.ixtaren.pilgrimdemo.base.ViewStateContainer
import com.ixtaren.pilgrimdemo.database.AppDatabase
import com.ixtaren.pilgrimdemo.model.Segment
import com.ixtaren.pilgrimdemo.util.subscribeV1
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * Publishes the segments stored with the visits, from creation on and kept up to date while the
 * database changes.
 */
class SegmentsViewModel(private val database: AppDatabase) :
    ViewStateContainer.StateViewModel<SegmentsViewModel.State, ViewEvent>() {

    init {
        loadSegments()
    }

    override fun createInitialState(): State = State()

    private fun loadSegments() {
        // Room emits on its own thread; State is published on the main thread.
        val mainThread = Schedulers.from(Executor { Handler(Looper.getMainLooper()).post(it) })
        subscriptions = addTo(subscriptions, database.segmentDao.getAllSegments()
            .observeOn(mainThread)
            .subscribeV1({ segments -> updateState { it.copy(segments = segments) } }, { FsLog.e(it.message, it) }))
    }

    data class State(val segments: List<Segment> = emptyList()) : ViewState
}
