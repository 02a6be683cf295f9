/*
 * Holds the current onboarding step as LiveData, which OnboardActivity observes; it starts at
 * VALUE_PROP. Fragments report the step they have just finished to advanceStep, which emits the
 * next step in a fixed order. showLocationError branches aside to the error step, and
 * enableAllSettings writes notification toggles to UserSettings.
 */
package com.ixtaren.pilgrimdemo.onboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixtaren.pilgrimdemo.base.BaseViewModel;
import com.ixtaren.pilgrimdemo.util.UserSettings;

public final class OnboardViewModel extends BaseViewModel {

    private final UserSettings userSettings;
    private final MutableLiveData<OnboardStep> step;

    public OnboardViewModel(UserSettings userSettings) {
        this.userSettings = userSettings;
        step = new MutableLiveData<>();
        step.setValue(OnboardStep.VALUE_PROP);
    }

    /**
     * Takes the finished step, not the target step. For example, advanceStep(NOTIFICATIONS) emits
     * BATTERY_OPTIMIZATION. FINISH and LOCATION_ERROR emit null, which onStepChanged ignores.
     * setValue has to run on the main thread.
     */
    public final void advanceStep(OnboardStep currentStep) {
        OnboardStep nextStep;
        switch (currentStep) {
            case VALUE_PROP:
                nextStep = OnboardStep.LOCATION;
                break;
            case LOCATION:
                nextStep = OnboardStep.NOTIFICATIONS;
                break;
            case NOTIFICATIONS:
                nextStep = OnboardStep.BATTERY_OPTIMIZATION;
                break;
            case BATTERY_OPTIMIZATION:
                nextStep = OnboardStep.FINISH;
                break;
            default:
                nextStep = null;
                break;
        }
        step.setValue(nextStep);
    }

    /**
     * Sets all eight toggles to true, and none is turned off.
     */
    public final void enableAllSettings() {
        userSettings.setSnapToPlaceArrivalEnabled(true);
        userSettings.setSnapToPlaceDepartureEnabled(true);
        userSettings.setUserStateChangesEnabled(true);
        userSettings.setGeofenceEnterEnabled(true);
        userSettings.setTripUpdatesEnabled(true);
        userSettings.setGeofenceDwellEnabled(true);
        userSettings.setGeofenceConfirmEnabled(true);
        userSettings.setGeofenceExitEnabled(true);
    }

    public final LiveData<OnboardStep> getStep() {
        return step;
    }

    /**
     * The error fragment leaves this step by calling advanceStep(LOCATION).
     */
    public final void showLocationError() {
        step.setValue(OnboardStep.LOCATION_ERROR);
    }

    /**
     * advanceStep's switch defines the flow order, not the order of these constants.
     */
    public enum OnboardStep {
        VALUE_PROP,
        LOCATION,
        NOTIFICATIONS,
        BATTERY_OPTIMIZATION,
        FINISH,
        LOCATION_ERROR
    }
}
