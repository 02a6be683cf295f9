/*
 * Provides the shared FragmentLifecycleCallbacks that overrides nothing. The base fragments use it
 * when no delegate is given.
 */
package com.ixtaren.pilgrimdemo.base;

public final class FragmentDefaults {
	public static final FragmentLifecycleCallbacks DEFAULT_DELEGATE = new FragmentLifecycleCallbacks() {
		// no-op
	};
}
