/*
 * Writes Dagger's fragment injector and the view-model factory into a BaseActivity's fields. Each
 * setter only assigns, overwriting any earlier value, and neither checks for null.
 */
package com.ixtaren.pilgrimdemo.base;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

public final class FragmentInjector {
	public static void setFragmentInjector(BaseActivity activity, DispatchingAndroidInjector<Fragment> injector) {
		activity.dispatchingAndroidInjector = injector;
	}

	public static void setModelFactory(BaseActivity activity, ViewModelFactory modelFactory) {
		activity.modelFactory = modelFactory;
	}
}
