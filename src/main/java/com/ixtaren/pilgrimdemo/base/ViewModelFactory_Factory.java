/*
 * A Dagger factory that builds a new ViewModelFactory on each get and passes it the map from
 * view-model class to provider.
 */
package com.ixtaren.pilgrimdemo.base;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
	/**
	 * The map is fetched from this provider on every get, not at construction, so each new factory
	 * gets whatever map the provider returns at that moment.
	 */
	private final Provider<Map<Class<? extends ViewModel>,Provider<ViewModel>>> providers;

	public ViewModelFactory_Factory(Provider<Map<Class<? extends ViewModel>,Provider<ViewModel>>> providers) {
		this.providers = providers;
	}

	public static ViewModelFactory_Factory create(Provider<Map<Class<? extends ViewModel>,Provider<ViewModel>>> providers) {
		return new ViewModelFactory_Factory(providers);
	}

	@Override
	public ViewModelFactory get() {
		return new ViewModelFactory(this.providers.get());
	}
}
