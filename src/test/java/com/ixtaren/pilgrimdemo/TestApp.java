/*
 * Before App.onCreate runs, sets App's static fields database and session to null by reflection,
 * so the application Robolectric makes for each test builds its own; a missing field fails at once
 * with IllegalStateException.
 */
package com.ixtaren.pilgrimdemo;

import java.lang.reflect.Field;

/**
 * The app as each test gets it (robolectric.properties): a new Application per test, so the process-wide
 * caches of App (its database and settings) start empty instead of holding an earlier test's.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"database", "session"}) {
                Field field = App.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
