/*
 * Activity lifecycle hooks that subclasses override as needed. Each default body only rejects a
 * null activity, through Kotlin's Intrinsics check, which throws, and does nothing else.
 */
package com.ixtaren.pilgrimdemo.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseActivityCallbacks {
	/**
	 * savedInstanceState is not checked, so a null bundle, as on a first launch, is accepted.
	 */
	public void onCreate(AppCompatActivity activity, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onStart(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onResume(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onPostCreate(AppCompatActivity activity, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onPause(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	/**
	 * The bundle passes through unchecked, just like the saved-state bundles in onCreate and
	 * onPostCreate.
	 */
	public void onSaveState(AppCompatActivity activity, Bundle bundle) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onStop(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}

	public void onDestroy(AppCompatActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
	}
}
