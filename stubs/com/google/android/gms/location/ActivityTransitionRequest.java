package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' ActivityTransitionRequest, which cannot run here: the
 * transitions an app asks ActivityRecognitionClient to be told of.
 */
public class ActivityTransitionRequest {
    private final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = Collections.unmodifiableList(new ArrayList<>(transitions));
    }

    /** Whether this request asks for the transition of the event. */
    boolean matches(ActivityTransitionEvent event) {
        for (ActivityTransition transition : transitions) {
            if (transition.getActivityType() == event.getActivityType()
                    && transition.getTransitionType() == event.getTransitionType()) {
                return true;
            }
        }
        return false;
    }
}
