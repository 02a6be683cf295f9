/*
 * Dagger factory that builds a SettingsViewModel from two providers. create only wraps the
 * providers. Neither provider is queried until get runs, and each get asks both for a value.
 */
package com.ixtaren.pilgrimdemo.main.settings;

import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModelFactory implements Factory<SettingsViewModel> {
	private final Provider<UserSettings> userSettingsProvider;
	private final Provider<PilgrimSdkWrapper> pilgrimWrapperProvider;

	public SettingsViewModelFactory(Provider<UserSettings> userSettingsProvider, Provider<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		this.userSettingsProvider = userSettingsProvider;
		this.pilgrimWrapperProvider = pilgrimWrapperProvider;
	}

	public static SettingsViewModelFactory create(Provider<UserSettings> userSettingsProvider, Provider<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		return new SettingsViewModelFactory(userSettingsProvider, pilgrimWrapperProvider);
	}

	@Override
	public SettingsViewModel get() {
		// Each call builds a fresh view model; this factory caches no instance.
		return new SettingsViewModel(userSettingsProvider.get(), pilgrimWrapperProvider.get());
	}
}
