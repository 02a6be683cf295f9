package com.ixtaren.pilgrimdemo.base;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

/**
 * One pending flag is shared by all observers. The first wrapped observer to see it clears it, and
 * the rest skip that value.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T>
{
	private final AtomicBoolean pending = new AtomicBoolean(false);

	// Delivers the value only once per set, then clears the pending flag.
	private static final void notifyIfPending(SingleLiveEvent this$0, Observer observer, Object t) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		Intrinsics.checkNotNullParameter(observer, "$observer");
		if (this$0.pending.compareAndSet(true, false)) {
			observer.onChanged(t);
		}
	}

	@Override
	public void observe(LifecycleOwner owner, Observer<? super T> observer) {
		Intrinsics.checkNotNullParameter(owner, "owner");
		Intrinsics.checkNotNullParameter(observer, "observer");
		// This only warns; registration still goes ahead.
		if (hasActiveObservers()) {
			Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
		}
		super.observe(owner, t -> notifyIfPending(this, observer, t));
	}

	@Override
	public void setValue(T t) {
		// The flag is set before super.setValue, so an observer call triggered by it sees pending as
		// true.
		this.pending.set(true);
		super.setValue(t);
	}

	@Override
	public void postValue(T t) {
		this.pending.set(true);
		super.postValue(t);
	}
}
