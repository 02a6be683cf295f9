package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' activity recognition client, which cannot run here (no Play
 * services and no motion sensors on this host). It keeps the registered PendingIntents, process-wide
 * as Play services does; deliverTransitions (not part of the Play services API) is how a test, or
 * the device, reports transitions: each registered PendingIntent of that app is sent with an
 * ActivityTransitionResult extra holding the events its request asked for.
 */
public class ActivityRecognitionClient {
    private static final Map<PendingIntent, Registration> registrations = new LinkedHashMap<>();

    private final Context context;

    public ActivityRecognitionClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        synchronized (registrations) {
            registrations.put(pendingIntent, new Registration(context, request));
        }
        // The task always succeeds at once, with no permission check. On a device, the Play
        // services request needs the activity recognition permission and can fail without it.
        return Tasks.forResult(null);
    }

    /**
     * Stand-in hook: sends each PendingIntent registered by the app of context with the given
     * events its request asks for. A cancelled PendingIntent is dropped. Returns how many intents
     * were sent.
     */
    public static int deliverTransitions(Context context, ActivityTransitionEvent... events) {
        Context app = context.getApplicationContext();
        Map<PendingIntent, Registration> current;
        synchronized (registrations) {
            current = new LinkedHashMap<>(registrations);
        }
        int sent = 0;
        for (Map.Entry<PendingIntent, Registration> entry : current.entrySet()) {
            if (entry.getValue().context != app) {
                continue;
            }
            List<ActivityTransitionEvent> matching = new ArrayList<>();
            for (ActivityTransitionEvent event : events) {
                if (entry.getValue().request.matches(event)) {
                    matching.add(event);
                }
            }
            if (matching.isEmpty()) {
                continue;
            }
            Intent fillIn = new Intent().putExtra(ActivityTransitionResult.EXTRA_ACTIVITY_TRANSITION_RESULT,
                    new ActivityTransitionResult(matching));
            try {
                entry.getKey().send(app, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                synchronized (registrations) {
                    registrations.remove(entry.getKey());
                }
            }
        }
        return sent;
    }

    private static final class Registration {
        final Context context;
        final ActivityTransitionRequest request;

        Registration(Context context, ActivityTransitionRequest request) {
            this.context = context;
            this.request = request;
        }
    }
}
