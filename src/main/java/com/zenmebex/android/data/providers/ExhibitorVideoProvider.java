/*
 * Serves a gathering's exhibitor_videos table through the single collection URI
 * gatherings/<id>/exhibitor_videos. Its notifyChange override only calls the base class, so no
 * other provider's URI is notified when videos change.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorVideoProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.ExhibitorVideoProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/exhibitor_videos", 1);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitor_videos");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
    
    @Override
    void notifyChange(int actionId, Uri uri) {
        super.notifyChange(actionId, uri);
    }
    
    @Override
    String getPrimaryTableName() {
        return "exhibitor_videos";
    }
}
