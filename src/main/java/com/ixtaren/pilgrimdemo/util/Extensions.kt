/*
 * Standalone helpers: copying a photo, joining its parts into a string, a repeating coroutine
 * loop, bridges that return RxJava 1 Subscription handles for RxJava 2 sources, and epoch-millis
 * to local date conversion. They share no state.
 */
package com.ixtaren.pilgrimdemo.util

import com.ixtaren.api.types.Photo

import hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Subscription

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

import rx.Subscription

/** Copies a photo */
fun copyPhoto(photo: Photo?): Photo? {
    if (photo == null) {
        return null
    } else {
        val newPhoto = Photo()
        newPhoto.createdAt = photo.createdAt
        newPhoto.prefix = photo.prefix
        newPhoto.suffix = photo.suffix
        newPhoto.url = photo.url
        newPhoto.width = photo.width
        newPhoto.height = photo.height
        newPhoto.name = photo.name
        newPhoto.sizes = photo.sizes
        return newPhoto
    }
}

/** Joins the photo's prefix, size and suffix */
fun photoToString(photo: Photo?): String? {
    if (photo == null) {
        return null
    } else {
        val prefix = photo.prefix
        val sizes = photo.sizes
        val suffix = photo.suffix
        // A null sizes puts the text "null" between prefix and suffix, and an empty sizes list
        // makes last() throw; with sizes ending in 300 the result is prefix + "300" + suffix.
        return prefix + sizes?.last() + suffix
    }
}

/**
 * Runs the action, then waits repeatMillis, for as long as the coroutine is active.
 */
fun CoroutineScope.launchPeriodicAsync(repeatMillis: Long, action: () -> Unit) = async {
    // The action runs first with no initial wait; cancelling the returned Deferred stops the loop
    // at the next isActive check or during delay, and the Deferred never completes otherwise.
    while (isActive) {
        action()
        delay(repeatMillis)
    }
}

/* Convenience subscribe methods that return RxJava 1 subscriptions for RxJava 2 sources */

fun <T : Any> Flowable<T>.subscribeV1(onNext: (t: T) -> Unit,
                                onError: (error: Throwable) -> Unit,
                                onComplete: () -> Unit = {}): Subscription {
    // The Disposable from the RxJava 2 subscribe is wrapped, so unsubscribing the returned
    // Subscription disposes the upstream.
    return toV1Subscription(this.subscribe({ onNext(it) },
                                   { onError(it) },
                                   { onComplete() })
    )
}

fun <T : Any> Observable<T>.subscribeObservableV1(onNext: (t: T) -> Unit,
                                                       onError: (error: Throwable) -> Unit,
                                                       onComplete: () -> Unit = {}): Subscription {
    return toV1Subscription(this.subscribe({ onNext(it) },
                                   { onError(it) },
                                   { onComplete() })
    )
}

fun <T> Single<T>.subscribeSingleV1(onSuccess: (t: T) -> Unit, onError: (error: Throwable) -> Unit): Subscription {
    return toV1Subscription(this.subscribe({ onSuccess(it) }, { onError(it) }))
}

fun Long.epochMillisToLocalDate(): LocalDate {
    // Uses the device zone at call time: 0L gives 1970-01-01 in UTC but 1969-12-31 in any zone
    // west of UTC.
    return Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()
}
