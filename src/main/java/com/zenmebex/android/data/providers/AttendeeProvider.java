/*
 * Serves each gathering's attendees table through the shared provider logic. The matcher maps
 * gatherings/<id>/attendees to collection code 1 and gatherings/<id>/attendees/<id> to item code
 * 2, and getContentUri builds the collection URI for a gathering id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.AttendeeProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/attendees", 1);
        addURI(AUTHORITY, "gatherings/#/attendees/#", 2);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "attendees";
    }
}
