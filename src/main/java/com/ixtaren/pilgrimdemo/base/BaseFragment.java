/*
 * A base fragment that hands each lifecycle event to a FragmentLifecycleCallbacks delegate and
 * builds view models through an injected ViewModelFactory. The modelFactory field is public and
 * set from outside, for example by BaseFragmentInjector. Reading it through getModelFactory before
 * it is set throws. The delegate is called after super in onCreate, onActivityCreated, onStart and
 * onResume, and before super in onPause, onStop and onDestroy. It therefore runs once the
 * framework's setup is done and before its teardown begins.
 */
package com.ixtaren.pilgrimdemo.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

abstract public class BaseFragment extends Fragment implements ViewModelHost
{
	public ViewModelFactory modelFactory;
	private FragmentLifecycleCallbacks lifecycleDelegate;

	/**
	 * The delegate must not be null. The no-argument constructor passes the shared no-op
	 * FragmentDefaults.DEFAULT_DELEGATE.
	 */
	public BaseFragment(FragmentLifecycleCallbacks delegate) {
		Intrinsics.checkNotNullParameter(delegate, "delegate");
		this.lifecycleDelegate = delegate;
	}

	public BaseFragment() {
		this(FragmentDefaults.DEFAULT_DELEGATE);
	}

	// Uses the default no-op delegate when bit 0 of the mask is set.
	public BaseFragment(FragmentLifecycleCallbacks delegate, int mask, DefaultConstructorMarker marker) {
		this((mask & 1) != 0 ? FragmentDefaults.DEFAULT_DELEGATE : delegate);
	}

	/**
	 * Throws Kotlin's UninitializedPropertyAccessException if nothing has set modelFactory yet,
	 * rather than returning null.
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
	 * View models are scoped to the host activity, not to the fragment, so fragments of one
	 * activity that ask for the same class and key share one instance. A non-null key lets one
	 * activity hold several instances of the same class. requireActivity throws
	 * IllegalStateException when the fragment is detached.
	 */
	public final <T extends ViewModel> T getViewModel(Class<T> clazz, String key) {
		Intrinsics.checkNotNullParameter(clazz, "clazz");
		if (key != null) {
			return ViewModelProviders.of(requireActivity(), getModelFactory()).get(key, clazz);
		} else {
			return ViewModelProviders.of(requireActivity(), getModelFactory()).get(clazz);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The delegate also receives the host activity, which requireActivity guarantees is
		// non-null.
		lifecycleDelegate.onActivityCreated(this, savedInstanceState, requireActivity());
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
}
