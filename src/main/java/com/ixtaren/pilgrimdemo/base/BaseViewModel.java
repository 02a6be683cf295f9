/*
 * A base view model that owns an RxJava CompositeSubscription. The composite collects
 * subscriptions and is cleared when the view model is cleared, which unsubscribes everything it
 * holds.
 */
package com.ixtaren.pilgrimdemo.base;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

abstract public class BaseViewModel extends ViewModel {
	private CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	protected void onCleared() {
		super.onCleared();
		// clear unsubscribes every held subscription but leaves the composite usable for later
		// adds, unlike unsubscribe.
		subscriptions.clear();
	}

	/**
	 * Adds to whatever container is passed, not necessarily this one, and returns that container
	 * for chaining. onCleared clears only the composite in the subscriptions field.
	 */
	protected final CompositeSubscription addTo(CompositeSubscription container, Subscription subscription) {
		Intrinsics.checkNotNullParameter(container, "<this>");
		Intrinsics.checkNotNullParameter(subscription, "subscription");
		container.add(subscription);
		return container;
	}

	public final CompositeSubscription getSubscriptions() {
		return this.subscriptions;
	}

	/**
	 * onCleared clears only the current composite, so subscriptions still held by a replaced one
	 * are not unsubscribed by this class.
	 */
	public final void setSubscriptions(CompositeSubscription subscriptions) {
		Intrinsics.checkNotNullParameter(subscriptions, "<set-?>");
		this.subscriptions = subscriptions;
	}
}
