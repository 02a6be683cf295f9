/*
 * Holds a view's current state. The nested StateViewModel turns state changes and one-off events
 * into LiveData streams. updateState computes the next state from the current one with a caller's
 * function, stores it in a lazily built container and posts it to viewStates. sendEvent posts
 * events to a SingleLiveEvent, which delivers each event only once. viewStates has no value until
 * the first updateState, so this code never posts the initial state by itself.
 */
package com.ixtaren.pilgrimdemo.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewStateContainer<V extends ViewState> {
	private V state;

	public final V getState() {
		return this.state;
	}

	public ViewStateContainer(V initialViewState) {
		Intrinsics.checkNotNullParameter(initialViewState, "initialViewState");
		this.state = initialViewState;
	}

	// Replaces the container's current state.
	public static final void setState(ViewStateContainer container, ViewState state) {
		container.state = state;
	}

	public abstract static class StateViewModel<V extends ViewState, E extends ViewEvent> extends BaseViewModel {
		private final Lazy stateLazy;
		private final LiveData<V> viewStates;
		private final LiveData<E> events;

		public StateViewModel() {
			// Lazy, so the subclass's createInitialState runs on first use rather than inside this
			// constructor, when subclass fields are not yet initialised.
			this.stateLazy = LazyKt.lazy(() -> new ViewStateContainer<>(createInitialState()));
			this.viewStates = new MutableLiveData();
			this.events = new SingleLiveEvent();
		}

		public abstract V createInitialState();


		private final ViewStateContainer<V> getStateContainer() {
			return (ViewStateContainer) stateLazy.getValue();
		}

		/**
		 * postValue works from any thread, and the event reaches observers later on the main
		 * thread. If several events are posted before that happens, only the last is delivered.
		 */
		public final void sendEvent(E event) {
			Intrinsics.checkNotNullParameter(event, "event");
			((MutableLiveData) events).postValue(event);
		}

		public final LiveData<E> getEvents() {
			return this.events;
		}

		public final LiveData<V> getViewStates() {
			return this.viewStates;
		}

		/**
		 * The block gets the current state, and its result is stored at once. With state S0 and a
		 * block mapping S0 to S1, a second updateState right afterwards receives S1 even if
		 * observers have not yet seen the posted S1.
		 */
		public final void updateState(Function1<? super V, ? extends V> block) {
			Intrinsics.checkNotNullParameter(block, "block");
			setState(getStateContainer(), block.invoke(getStateContainer().getState()));
			((MutableLiveData) viewStates).postValue(getStateContainer().getState());
		}
	}
}
