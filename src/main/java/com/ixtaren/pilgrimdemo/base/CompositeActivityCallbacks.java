/*
 * Sends each activity lifecycle call to a fixed array of BaseActivityCallbacks, so several
 * separate behaviours can sit where one callbacks object is expected. Every override first rejects
 * a null activity. It then calls the same hook with the same arguments on each delegate, in the
 * order they were given to the constructor.
 */
package com.ixtaren.pilgrimdemo.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CompositeActivityCallbacks extends BaseActivityCallbacks {
	/**
	 * Kept as passed, without a copy, so an array handed in directly stays shared with the caller.
	 */
	private final BaseActivityCallbacks[] callbacks;

	/**
	 * An empty array is allowed and makes every hook do nothing beyond the null check. A null
	 * element makes a hook throw NullPointerException when it is reached, after the earlier
	 * delegates have already run.
	 */
	public CompositeActivityCallbacks(BaseActivityCallbacks... delegates) {
		Intrinsics.checkNotNullParameter(delegates, "delegates");
		this.callbacks = delegates;
	}

	@Override
	public void onCreate(AppCompatActivity activity, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		// Delegates run in array order. If one throws, the later ones are skipped for that event.
		for (BaseActivityCallbacks it : callbacks) {
			it.onCreate(activity, savedInstanceState);
		}
	}

	@Override
	public void onStart(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		for (BaseActivityCallbacks it : callbacks) {
			it.onStart(activity);
		}
	}

	@Override
	public void onResume(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		for (BaseActivityCallbacks it : callbacks) {
			it.onResume(activity);
		}
	}

	@Override
	public void onPostCreate(AppCompatActivity activity, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		for (BaseActivityCallbacks it : callbacks) {
			it.onPostCreate(activity, savedInstanceState);
		}
	}

	@Override
	public void onPause(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		// Teardown hooks also run in forward order, not reversed, so the first delegate is the
		// first both to start and to stop.
		for (BaseActivityCallbacks it : callbacks) {
			it.onPause(activity);
		}
	}

	@Override
	public void onSaveState(AppCompatActivity activity, Bundle bundle) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		for (BaseActivityCallbacks it : callbacks) {
			it.onSaveState(activity, bundle);
		}
	}

	@Override
	public void onStop(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		for (BaseActivityCallbacks it : callbacks) {
			it.onStop(activity);
		}
	}

	@Override
	public void onDestroy(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		for (BaseActivityCallbacks it : callbacks) {
			it.onDestroy(activity);
		}
	}
}
