/*
 * Serves a gathering's events table. Every successful write notifies the event URI through the
 * base class and then the same gathering's scheduled events collection URI, so cursors open on
 * either list reload. The collection path is code 1 and the item path code 2.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.EventProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/events", 1);
        addURI(AUTHORITY, "gatherings/#/events/#", 2);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int actionId, Uri uri) {
        super.notifyChange(actionId, uri);
        // The scheduled events view reads the events table.
        getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }
}
