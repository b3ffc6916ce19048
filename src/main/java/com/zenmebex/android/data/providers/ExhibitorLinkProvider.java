/*
 * Serves a gathering's exhibitors_links table. The matcher maps the collection URI to code 1 and a
 * single row, chosen by a numeric id, to code 2. It does not override notifyChange, so a change
 * triggers only the base class's notification and no exhibitor URI is notified.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.ExhibitorLinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/exhibitors_links", 1);
        addURI(AUTHORITY, "gatherings/#/exhibitors_links/#", 2);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors_links");
    }
    
    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
    
    @Override
    String getPrimaryTableName() {
        return "exhibitors_links";
    }
}
