/*
 * The preference-screen version of BaseFragment. It forwards lifecycle events to a
 * FragmentLifecycleCallbacks delegate and gets activity-scoped view models from an injected
 * ViewModelFactory. As in BaseFragment, the delegate runs after super when the fragment starts up
 * and before super when it tears down. There is no no-argument constructor, so a delegate or the
 * mask constructor is always used. The activity is fetched with requireNonNull(getActivity()), so
 * a detached fragment throws NullPointerException rather than IllegalStateException.
 */
package com.ixtaren.pilgrimdemo.base;

import static java.util.Objects.requireNonNull;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceFragmentCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

abstract public class BasePreferenceFragment extends PreferenceFragmentCompat implements ViewModelHost
{
	public ViewModelFactory modelFactory;
	private FragmentLifecycleCallbacks lifecycleDelegate;

	/**
	 * The delegate must not be null; Intrinsics throws on null.
	 */
	public BasePreferenceFragment(FragmentLifecycleCallbacks delegate) {
		Intrinsics.checkNotNullParameter(delegate, "delegate");
		this.lifecycleDelegate = delegate;
	}

	// Uses the default no-op delegate when bit 0 of the mask is set.
	public BasePreferenceFragment(FragmentLifecycleCallbacks delegate, int mask, DefaultConstructorMarker marker) {
		// A mask of 1 or 3 selects the default whatever delegate is passed. A mask of 0 or 2 keeps
		// the given delegate, which the other constructor then null-checks.
		this((mask & 1) != 0 ? FragmentDefaults.DEFAULT_DELEGATE : delegate);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// requireNonNull throws NullPointerException when the fragment has no activity.
		lifecycleDelegate.onActivityCreated(this, savedInstanceState, requireNonNull(getActivity()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleDelegate.onCreate(this, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		lifecycleDelegate.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		lifecycleDelegate.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleDelegate.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleDelegate.onStart(this);
	}

	@Override
	public void onStop() {
		lifecycleDelegate.onStop(this);
		super.onStop();
	}

	/**
	 * Throws UninitializedPropertyAccessException until PreferenceFragmentInjector or other code
	 * sets modelFactory.
	 */
	public final ViewModelFactory getModelFactory() {
		ViewModelFactory factory = this.modelFactory;
		if (factory != null) {
			return factory;
		}
		Intrinsics.throwUninitializedPropertyAccessException("modelFactory");
		return null;
	}

	/**
	 * Scoped to the activity, so a given class and key resolve to the same instance that other
	 * fragments of that activity get.
	 */
	public final <T extends ViewModel> T getViewModel(Class<T> clazz, String key) {
		Intrinsics.checkNotNullParameter(clazz, "clazz");
		if (key != null) {
			return ViewModelProviders.of(requireNonNull(getActivity()), getModelFactory()).get(key, clazz);
		} else {
			return ViewModelProviders.of(requireNonNull(getActivity()), getModelFactory()).get(clazz);
		}
	}
}
