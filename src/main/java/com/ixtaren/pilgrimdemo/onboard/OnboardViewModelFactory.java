/*
 * Dagger factory that builds an OnboardViewModel from the injected UserSettings provider. Each get
 * call creates a new view model and asks the provider again.
 */
package com.ixtaren.pilgrimdemo.onboard;

import com.ixtaren.pilgrimdemo.util.UserSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardViewModelFactory implements Factory<OnboardViewModel> {

    private final Provider<UserSettings> userSettingsProvider;

    public OnboardViewModelFactory(Provider<UserSettings> userSettingsProvider) {
        this.userSettingsProvider = userSettingsProvider;
    }

    public static OnboardViewModelFactory create(Provider<UserSettings> userSettingsProvider){
        return new OnboardViewModelFactory(userSettingsProvider);
    }

    @Override
    public OnboardViewModel get(){
        return new OnboardViewModel(userSettingsProvider.get());
    }
}
