/*
 * Parses server date-times and formats dates for display in one fixed time zone. Both methods
 * build a fresh SimpleDateFormat on every call, so no formatter instance is shared between
 * threads.
 */
package com.zenmebex.android.data.mappings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's ISO 8601 date-times (with their offset, e.g. "2026-05-04T09:30:00-05:00")
 * and formats dates in one time zone.
 */
public class ServerDateTimeFormatter {
    static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    final TimeZone timeZone;

    public ServerDateTimeFormatter(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static Date parse(String serverDateTime) throws ParseException {
        // Locale.US keeps parsing independent of the device locale. XXX accepts offsets such as
        // -05:00 as well as Z, and an unparsable string throws ParseException.
        return new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(serverDateTime);
    }

    /**
     * The date in this formatter's time zone with the given SimpleDateFormat pattern; null for no
     * date.
     */
    public String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // The default locale gives month and day names in the user's language, and the time zone
        // decides which wall-clock time is shown.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
