/*
 * Converts between the server's date strings and the yyyy-MM-dd text the screens show, and formats
 * countdowns. Parsing tries each pattern in turn and returns null rather than throwing.
 */
package com.lordavia.commonui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("2024-05-06", "2024-05-06 10:20:30" or ISO with a "T") and as
 * the screens show them ("2024-05-06").
 */
public class DateFormatter {
    /**
     * Longest first: "2024-05-06 10:20:30" fails the first pattern at the 'T' and matches the
     * second, while a bare date fails both before it reaches the third.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /**
     * null when the text is no date.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                // parse reads from the start and ignores trailing text, so
                // "2024-05-06T10:20:30.000Z" matches the first pattern with the fraction and zone
                // dropped, and the time is read in the device's default zone.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The server's date as shown; null when it is no date.
     */
    public static String formatDate(String text) {
        Date date = parseDate(text);
        return date == null ? null : formatDate(date);
    }

    /**
     * A countdown: "HH:mm:ss", with the days before it when there are any.
     */
    public static String formatDuration(long millis) {
        // Negative input is clamped to zero; 90061000 ms gives 90061 s, which is 1 day, hour 25 %
        // 24 = 1, minute 1 and second 1, so the result is "1d 01:01:01".
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }
}
