/*
 * Registers only the collection path, as code 1, so an item path such as .../scheduled_events/5
 * gives NO_MATCH and query rejects it with IllegalArgumentException. Queries run on the
 * scheduled_events name as the primary table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Reads the scheduled_events view: the favorite events that are not removed, and the meetings.
 * Providers of the tables behind it notify its URI when they change.
 */
public class ScheduledEventProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.ScheduledEventProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/scheduled_events", 1);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/scheduled_events");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "scheduled_events";
    }
}
