package com.ixtaren.pilgrimdemo.main.settings;

import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import dagger.internal.d_2;

import g.a.a;

public final class SettingsViewModelFactory implements d_2<SettingsViewModel> {
	private final a<UserSettings> userSettingsProvider;
	private final a<PilgrimSdkWrapper> pilgrimWrapperProvider;

	public SettingsViewModelFactory(a<UserSettings> userSettingsProvider, a<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		this.userSettingsProvider = userSettingsProvider;
		this.pilgrimWrapperProvider = pilgrimWrapperProvider;
	}

	public static SettingsViewModelFactory create(a<UserSettings> userSettingsProvider, a<PilgrimSdkWrapper> pilgrimWrapperProvider) {
		return new SettingsViewModelFactory(userSettingsProvider, pilgrimWrapperProvider);
	}

	/**
	 * Every call builds a new SettingsViewModel from freshly read dependencies.
	 */
	@Override
	public SettingsViewModel get() {
		return new SettingsViewModel(userSettingsProvider.get(), pilgrimWrapperProvider.get());
	}
}
