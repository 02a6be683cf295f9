/*
 * Carries the changed UserState components to the handler's user-state callback. The list is kept
 * by reference, and each entry's of method reads that component's value from a UserState.
 */
package com.ixtaren.pilgrim;

import java.util.List;

/**
 * Handed to {@link PilgrimNotificationHandler#handleUserStateChange}: the components of the user
 * state that changed.
 */
public class PilgrimSdkUserStateNotification {
    private final List<UserState.Component> changedComponents;

    public PilgrimSdkUserStateNotification(List<UserState.Component> changedComponents) {
        this.changedComponents = changedComponents;
    }

    public List<UserState.Component> getChangedComponents() {
        return changedComponents;
    }
}
