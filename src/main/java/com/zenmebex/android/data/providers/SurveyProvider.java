/*
 * Provides a gathering's surveys table. The collection path is code 1 and an item path with a
 * numeric id is code 2; getContentUri builds the collection URI from the gathering id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class SurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.SurveyProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/surveys", 1);
        addURI(AUTHORITY, "gatherings/#/surveys/#", 2);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/surveys");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "surveys";
    }
}
