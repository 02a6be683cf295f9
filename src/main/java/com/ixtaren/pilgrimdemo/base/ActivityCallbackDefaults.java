/*
 * Holds one shared BaseActivityCallbacks that overrides nothing, so each of its hooks only
 * null-checks the activity.
 */
package com.ixtaren.pilgrimdemo.base;

public final class ActivityCallbackDefaults {
	public static final BaseActivityCallbacks NO_OP = new BaseActivityCallbacks() {};
}
