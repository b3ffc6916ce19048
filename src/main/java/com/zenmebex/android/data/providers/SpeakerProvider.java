/*
 * Exposes a gathering's speakers table through the shared provider logic. The collection path maps
 * to code 1 and a numeric item path to code 2, and getContentUri gives the collection URI for a
 * gathering id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class SpeakerProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.SpeakerProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/speakers", 1);
        addURI(AUTHORITY, "gatherings/#/speakers/#", 2);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/speakers");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "speakers";
    }
}
