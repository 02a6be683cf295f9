package com.ixtaren.pilgrimdemo.base;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import kotlin.jvm.internal.Intrinsics;

public final class LiveDataObserversKt {
	/**
	 * Observes a [LiveData], but only when it's not `null`.
	 * Useful for, e.g., observing a [LiveData<Boolean>] and only handling the [Observer] when the
	 * state is truthy with: `liveData.observeNonNull(viewLifecycleOwner) { shouldShow -> if (shouldShow) showView() }`
	 */
	public static final <T> void observeNonNull(LiveData<T> liveData, LifecycleOwner owner, ValueObserver<T> observer) {
		Intrinsics.checkNotNullParameter(liveData, "<this>");
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(observer, "observer");
		// The observer is wrapped, so removeObserver with the original reference will not find it.
		liveData.observe(owner, state -> notifyIfNotNull(observer, state));
	}

	/**
	 * Null values are dropped, so the last non-null value stays in effect.
	 */
	private static final void notifyIfNotNull(ValueObserver observer, Object state) {
		Intrinsics.checkNotNullParameter(observer, "$observer");
		if (state != null) {
			observer.onChanged(state);
		}
	}
}
