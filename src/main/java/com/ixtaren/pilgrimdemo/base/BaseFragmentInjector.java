/*
 * Sets a BaseFragment's modelFactory field, which getModelFactory and getViewModel later read.
 */
package com.ixtaren.pilgrimdemo.base;

public final class BaseFragmentInjector {
	public static void setModelFactory(BaseFragment fragment, ViewModelFactory modelFactory) {
		fragment.modelFactory = modelFactory;
	}
}
