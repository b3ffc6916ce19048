/*
 * Serves the events_speakers rows of one gathering through the collection URI
 * gatherings/<id>/events_speakers, which is the only pattern it matches. After the base class
 * sends its own change notification, it also notifies that gathering's event collection URI, so
 * anything observing events reloads when speaker links change.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventSpeakerProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.EventSpeakerProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/events_speakers", 1);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_speakers");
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
        return "events_speakers";
    }
}
