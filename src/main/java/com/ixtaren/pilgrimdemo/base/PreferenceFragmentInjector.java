/*
 * Assigns the view-model factory; BasePreferenceFragment.getModelFactory throws until it is set.
 */
package com.ixtaren.pilgrimdemo.base;

public final class PreferenceFragmentInjector {
	public static void setModelFactory(BasePreferenceFragment fragment, ViewModelFactory modelFactory) {
		fragment.modelFactory = modelFactory;
	}
}
