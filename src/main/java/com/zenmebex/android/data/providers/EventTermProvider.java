/*
 * Serves the events_terms rows of one gathering through the single collection URI
 * gatherings/<id>/events_terms. When data changes, it follows the base class's notification with
 * one on the gathering's event collection URI, so event lists that show terms are refreshed as
 * well.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventTermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.EventTermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/events_terms", 1);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_terms");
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
        return "events_terms";
    }
}
