/*
 * Mutable diagnostic record of one location event that renders itself as multi-line text. The
 * constructor stamps the creation time and zeroes the readings. setLocationInfo fills in the
 * coordinates and turns on the location block of toString. setMotionStatus copies speed and motion
 * data and reads the polling interval and stop thresholds from the ConfigUpdater at the moment it
 * is called. addNote accumulates free-text notes, which toString prints after the location block.
 */
package app.logging;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.StopDetect;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
import com.ixtaren.pilgrim.PilgrimLogEntry;

import java.text.DateFormat;
import java.text.DecimalFormat;

public final class LogEntry
implements PilgrimLogEntry {
    private double accuracy;
    private int batteryLevel;
    /**
     * Epoch milliseconds captured at construction, printed as the Time line.
     */
    private final long creationTime;
    /**
     * Becomes true only through setLocationInfo. It decides whether toString prints anything
     * besides notes.
     */
    private boolean hasLocation;
    private double highSpeedThres;
    private double lat;
    private long locationTime;
    private double lng;
    private double lowSpeedThres;
    private String motion;
    private String notes;
    private long pollingInterval;
    /**
     * Read only by setMotionStatus.
     */
    private final ConfigUpdater settings;
    private double speed;
    private final boolean speedCounted;
    private String stopAlgo;
    private String trigger;

    public LogEntry(ConfigUpdater configUpdater) {
        this.settings = configUpdater;
        this.creationTime = System.currentTimeMillis();
        this.accuracy = 0.0;
        this.lat = 0.0;
        this.lng = 0.0;
        this.batteryLevel = 0;
        this.speed = 0.0;
        this.lowSpeedThres = 0.0;
        this.highSpeedThres = 0.0;
        // Both calls set their field to null whatever argument is passed.
        this.clearTrigger(null);
        this.clearMotion(null);
        this.hasLocation = false;
        this.speedCounted = true;
    }

    public void addNote(String note) {
        String current = this.notes;
        // A null or empty notes string counts as having no notes.
        boolean empty = current == null || current.length() == 0;
        if (!empty) {
            // Later notes are joined with a newline and a space; for example, A then B gives "A\n
            // B".
            this.notes = this.notes + "\n " + note;
        } else {
            this.notes = note;
        }
    }

    public void clearMotion(String motion) {
        this.motion = null;
    }

    public void clearTrigger(String trigger) {
        this.trigger = null;
    }

    /**
     * Builds a new location object on each call from the stored coordinates and time. The stored
     * accuracy is not copied into it.
     */
    public FoursquareLocation getLocation() {
        return new FoursquareLocation(this.lat, this.lng).time(this.locationTime);
    }

    public String getMotion() {
        return this.motion;
    }

    public String getTrigger() {
        return this.trigger;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public void setDidPingServer(boolean didPingServer) {
    }

    public void setLocationInfo(FoursquareLocation foursquareLocation) {
        // Copies every reading and then sets hasLocation, which enables the location block of
        // toString.
        this.accuracy = foursquareLocation.getAccuracy();
        this.lat = foursquareLocation.getLat();
        this.lng = foursquareLocation.getLng();
        this.locationTime = foursquareLocation.getTime();
        this.hasLocation = true;
    }

    public void setMotionStatus(String trigger, double speed, String motion, String stopAlgo) {
        // These values are read when this method runs, so later configuration changes do not reach
        // this entry.
        this.pollingInterval = this.settings.getPollingIntervalSeconds();
        StopDetect stopDetect = this.settings.getStopDetect();
        double highThres = 0.0;
        // When no stop-detect settings exist, both speed thresholds stay 0.0.
        double lowThres = stopDetect != null ? stopDetect.getLowThres() : 0.0;
        this.lowSpeedThres = lowThres;
        stopDetect = this.settings.getStopDetect();
        if (stopDetect != null) {
            highThres = stopDetect.getHighThres();
        }
        this.highSpeedThres = highThres;
        this.trigger = trigger;
        this.speed = speed;
        this.motion = motion;
        this.stopAlgo = stopAlgo;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.hasLocation) {
            // Prints up to six fraction digits and drops trailing zeros. For example, 40.7127753
            // prints as 40.712775 and 5.0 prints as 5.
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            stringBuilder.append("Time: ");
            stringBuilder.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(this.creationTime));
            stringBuilder.append("\n");
            // Skipped when the location carried no positive time, such as the default of zero.
            if (this.locationTime > 0L) {
                stringBuilder.append("Location Time: ");
                stringBuilder.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(this.locationTime));
                stringBuilder.append("\n");
            }
            stringBuilder.append("Accuracy: ");
            stringBuilder.append(decimalFormat.format(this.accuracy));
            stringBuilder.append(" meters\n");
            stringBuilder.append("Battery Level: ");
            stringBuilder.append(this.batteryLevel);
            stringBuilder.append("%\n");
            stringBuilder.append("Location: (");
            stringBuilder.append(decimalFormat.format(this.lat));
            stringBuilder.append(", ");
            stringBuilder.append(decimalFormat.format(this.lng));
            stringBuilder.append(")\n");
            stringBuilder.append("Speed: ");
            stringBuilder.append(decimalFormat.format(this.speed));
            stringBuilder.append("\n");
            stringBuilder.append("LowSpeedThres: ");
            stringBuilder.append(decimalFormat.format(this.lowSpeedThres));
            stringBuilder.append("\n");
            stringBuilder.append("HighSpeedThres: ");
            stringBuilder.append(decimalFormat.format(this.highSpeedThres));
            stringBuilder.append("\n");
            stringBuilder.append("Polling interval in seconds: ");
            stringBuilder.append(this.pollingInterval);
            stringBuilder.append("\n");
            stringBuilder.append("Motion state: ");
            stringBuilder.append(this.motion);
            stringBuilder.append("\n");
            stringBuilder.append("Trigger: ");
            stringBuilder.append(this.trigger);
            stringBuilder.append("\n");
            stringBuilder.append("Stop algo: ");
            stringBuilder.append(this.stopAlgo);
            stringBuilder.append("\n");
            if (!this.speedCounted) {
                stringBuilder.append("Ignored this location in the speed calculations.");
            }
        }
        String currentNotes = this.notes;
        boolean empty = currentNotes == null || currentNotes.length() == 0;
        if (!empty) {
            // The Notes header appears only after a location block. Without a location the notes
            // are the whole output, and an entry with neither yields the empty string.
            if (this.hasLocation) {
                stringBuilder.append("Notes:\n");
            }
            stringBuilder.append(this.notes);
        }
        return stringBuilder.toString();
    }
}
