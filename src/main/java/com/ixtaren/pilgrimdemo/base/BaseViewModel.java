package com.ixtaren.pilgrimdemo.base;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;
import rx.j_2;
import rx.q.b_2;

abstract public class BaseViewModel extends ViewModel {
	private b_2 subscriptions = new b_2();

	@Override
	protected void onCleared() {
		super.onCleared();
		subscriptions.b();
	}

	/**
	 * Returns the container it was given so calls can be chained. Both arguments must be non-null.
	 */
	protected final b_2 addTo(b_2 $this$addTo, j_2 subscription) {
		Intrinsics.checkNotNullParameter($this$addTo, "<this>");
		Intrinsics.checkNotNullParameter(subscription, "subscription");
		$this$addTo.a(subscription);
		return $this$addTo;
	}

	public final b_2 getSubscriptions() {
		return this.subscriptions;
	}

	/**
	 * Replaces the whole container. onCleared acts only on the one held at that time.
	 */
	public final void setSubscriptions(b_2 subscriptions) {
		Intrinsics.checkNotNullParameter(subscriptions, "<set-?>");
		this.subscriptions = subscriptions;
	}
}
