/*
 * Lifecycle hooks that a fragment can hand its events to. Each default only rejects a null
 * fragment, so subclasses override just the ones they need. The bundle arguments are never checked
 * and may be null.
 */
package com.ixtaren.pilgrimdemo.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentLifecycleCallbacks {
	/**
	 * The activity is required as well. The base fragments supply it through requireActivity or
	 * requireNonNull(getActivity()).
	 */
	public void onActivityCreated(Fragment fragment, Bundle bundle, Activity activity) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onCreate(Fragment fragment, Bundle bundle) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
	}

	public void onDestroy(Fragment fragment) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
	}

	public void onPause(Fragment fragment) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
	}

	public void onResume(Fragment fragment) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
	}

	public void onStart(Fragment fragment) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
	}

	public void onStop(Fragment fragment) {
		Intrinsics.checkNotNullParameter(fragment, "fragment");
	}
}
