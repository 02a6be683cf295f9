/*
 * Writes the given Dagger activity injector into the App's dispatchingAndroidInjector field,
 * replacing any earlier value.
 */
package com.ixtaren.pilgrimdemo;

import android.app.Activity;

import dagger.android.DispatchingAndroidInjector;

public final class AppActivityInjector {
	public static void setActivityInjector(App app, DispatchingAndroidInjector<Activity> injector) {
		app.dispatchingAndroidInjector = injector;
	}
}
