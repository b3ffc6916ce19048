/*
 * Serves a gathering's exhibitors_terms link rows through the single collection URI
 * gatherings/<id>/exhibitors_terms. After the base class's notification, it also notifies the
 * gathering's exhibitor collection URI, so exhibitor lists that show category terms reload when
 * those links change.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorTermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.ExhibitorTermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/exhibitors_terms", 1);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors_terms");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
    
    @Override
    void notifyChange(int actionId, Uri uri) {
        super.notifyChange(actionId, uri);
        getContentResolver().notifyChange(ExhibitorProvider.getContentUri(getGatheringId(uri)), null);
    }
    
    @Override
    String getPrimaryTableName() {
        return "exhibitors_terms";
    }
}
