/*
 * Serves a gathering's terms table. It maps the collection path to code 1 and an item path to code
 * 2, and getContentUri returns the collection URI for a given gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.TermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/terms", 1);
        addURI(AUTHORITY, "gatherings/#/terms/#", 2);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/terms");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "terms";
    }
}
