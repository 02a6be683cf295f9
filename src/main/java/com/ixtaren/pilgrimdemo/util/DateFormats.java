/*
 * Holds date and time formatters built once when the class initialises and shared through the
 * Companion getters, which return the same objects on every call. formatTimeOfDay instead creates
 * its own formatter on each call and does not use the shared ones.
 */
package com.ixtaren.pilgrimdemo.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public final class DateFormats {
    public static final Companion Companion = new Companion();
    private static final SimpleDateFormat dateFormat;
    private static final DateTimeFormatter shortDateFormatter;
    private static final SimpleDateFormat fullDateFormat;
    private static final SimpleDateFormat timeFormat;
    private static final SimpleDateFormat timeWithSecondsFormat;

    static {
        // US locale pins the AM/PM text; a single 'h' leaves the hour unpadded, so 15:05 prints as
        // 3:05 PM.
        timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        timeWithSecondsFormat = new SimpleDateFormat("h:mm:ss a", Locale.US);
        dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        fullDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        // No locale is passed, so day and month names follow the default locale, unlike the
        // US-pinned formats above.
        shortDateFormatter = DateTimeFormatter.ofPattern("EEE MMM dd, yyyy");
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Formats an epoch timestamp as a time of day in the system zone.
         */
        public final String formatTimeOfDay(long timeInMilliSeconds) {
            Instant instant = Instant.ofEpochMilli(timeInMilliSeconds);
            // 'hh' pads the hour, so epoch 0 with a UTC system zone gives 12:00:00 AM under an
            // English default locale.
            return LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("hh:mm:ss a"));
        }

        public final SimpleDateFormat getFullDateFormat() {
            return fullDateFormat;
        }

        public final SimpleDateFormat getDateFormat() {
            return dateFormat;
        }

        public final SimpleDateFormat getTimeFormat() {
            return timeFormat;
        }

        public final SimpleDateFormat getTimeWithSecondsFormat() {
            return timeWithSecondsFormat;
        }

        public final DateTimeFormatter getShortDateFormatter() {
            return shortDateFormatter;
        }
    }
}
