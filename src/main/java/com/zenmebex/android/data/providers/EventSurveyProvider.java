/*
 * Serves a gathering's events_surveys table. The matcher maps the collection URI to code 1 and a
 * single row, chosen by a numeric id, to code 2. Each change is also announced on the same
 * gathering's event collection URI, after the base class's notification.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public final class EventSurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.EventSurveyProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/events_surveys", 1);
        // Only the collection form has a builder here; an item URI is the collection URI with the
        // row id appended by the caller.
        addURI(AUTHORITY, "gatherings/#/events_surveys/#", 2);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_surveys");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int actionId, Uri uri) {
        super.notifyChange(actionId, uri);
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }
    
    @Override
    String getPrimaryTableName() {
        return "events_surveys";
    }
}
