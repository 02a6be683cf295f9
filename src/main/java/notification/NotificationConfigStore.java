/*
 * Holds the notification config in memory and on disk and turns its trigger entries into Trigger
 * objects that decide whether a visit should notify. The constructor loads the saved config and
 * saveConfig replaces it; both rebuild the trigger list right after setting the config, so the two
 * stay in step. shouldNotify checks exit, home and work settings before trying the triggers.
 */
package notification;

import android.content.Context;

import com.ixtaren.internal.api.types.NotificationConfig;
import com.ixtaren.internal.util.FileUtils;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.Trigger;
import com.ixtaren.pilgrim.TriggerPlaceType;
import com.ixtaren.pilgrim.Visit;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NotificationConfigStore {

    private NotificationConfig config;
    private List<? extends Trigger> triggers;
    private final String fileName;

    public NotificationConfigStore(Context context) {
        triggers = Collections.emptyList();
        fileName = "cbh.json";
        TypeToken<NotificationConfig> type = TypeToken.get(NotificationConfig.class);
        NotificationConfig config = FileUtils.read(context, fileName, 0, type, false);

        // If the read gives null, a new default config is used, so rebuildTriggers has a config to
        // read.
        updateConfig(config == null ? new NotificationConfig() : config);
    }

    private void rebuildTriggers() {
        // No configured entries gives one ALL trigger with minimum confidence MEDIUM.
        if (config.getTriggers().isEmpty()) {
            triggers = Collections.singletonList(
                    new Trigger.Builder()
                            .type(TriggerPlaceType.ALL)
                            .minConfidence(Confidence.MEDIUM)
                            .build());
        } else {
            List<Trigger> builtTriggers = new ArrayList<>();
            // Each entry adds one trigger per category, chain and venue id, all with the entry's
            // minimum confidence; two category ids and one venue id give three triggers.
            for (NotificationConfig.NotificationTrigger trigger : config.getTriggers()) {
                Trigger.Builder builder = new Trigger.Builder()
                        .minConfidence(Confidence.Companion.fromString(trigger.getMinConfidence()));
                if (trigger.getCategoryIds() != null) {
                    builder = builder.type(TriggerPlaceType.CATEGORY);
                    for (String cat : trigger.getCategoryIds()) {
                        builtTriggers.add(builder.id(cat).build());
                    }
                }
                if (trigger.getChainIds() != null) {
                    builder = builder.type(TriggerPlaceType.CHAIN);
                    for (String chain : trigger.getChainIds()) {
                        builtTriggers.add(builder.id(chain).build());
                    }
                }
                if (trigger.getVenueIds() != null) {
                    builder = builder.type(TriggerPlaceType.PLACE);
                    for (String place : trigger.getVenueIds()) {
                        builtTriggers.add(builder.id(place).build());
                    }
                }
                // An entry with none of the three id lists becomes one ALL trigger; a list that is
                // present but empty adds nothing yet blocks this fallback, so such an entry adds
                // no trigger.
                if (trigger.getCategoryIds() == null
                        && trigger.getVenueIds() == null
                        && trigger.getChainIds() == null) {
                    builtTriggers.add(builder.type(TriggerPlaceType.ALL).build());
                }
            }
            triggers = new ArrayList<>(builtTriggers);
        }
    }

    private void updateConfig(NotificationConfig config) {
        this.config = config;
        rebuildTriggers();
    }

    /**
     * Unlike the constructor path, this also writes the config back to the file the constructor
     * reads.
     */
    public final void saveConfig(Context context, NotificationConfig config) {
        this.config = config;
        rebuildTriggers();
        TypeToken<NotificationConfig> type = TypeToken.get(NotificationConfig.class);
        FileUtils.save(context, fileName, 0, this.config, type);
    }

    public final boolean shouldNotify(Visit visit) {
        return shouldNotifyForTriggers(visit, config, triggers);
    }

    /**
     * Works on the config and triggers passed in; shouldNotify passes the stored pair.
     */
    public final boolean shouldNotifyForTriggers(
            Visit visit,
            NotificationConfig config,
            List<? extends Trigger> triggers) {
        // if we are leaving and no exit notifications were set in the config we shouldn't notify
        if (!config.shouldNotifyOnExit() && visit.hasDeparted()) {
            return false;
        }
        // Home and Work visits notify whenever the config enables them.
        LocationType visitType = visit.getType();
        if (visitType.isHomeOrWork()) {
            // A HOME or WORK visit whose setting is off is not rejected here; it still goes on to
            // the trigger check.
            boolean shouldNotify = (visitType == LocationType.HOME && config.shouldNotifyAtHome())
                    || (visitType == LocationType.WORK && config.shouldNotifyAtWork());
            if (shouldNotify) {
                return true;
            }
        }

        // Otherwise notify if any trigger matches the visit.
        for (Trigger trigger : triggers) {
            // The first trigger matching the visit's venue and confidence returns true; an empty
            // list gives false.
            if (trigger.matches(visit.getVenue(), visit.getConfidence())) {
                return true;
            }
        }
        return false;
    }
}
