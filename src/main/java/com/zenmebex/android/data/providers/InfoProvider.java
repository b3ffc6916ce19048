/*
 * Serves a gathering's infos table as a collection (code 1) or as a single row by numeric id (code
 * 2). getContentUri builds both forms, and the item form simply appends the id. Change
 * notification is left entirely to the base class.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class InfoProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.InfoProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/infos", 1);
        addURI(AUTHORITY, "gatherings/#/infos/#", 2);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/infos");
    }
    
    public static Uri getContentUri(long gatheringId, long infoId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), infoId);
    }
    
    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
    
    @Override
    String getPrimaryTableName() {
        return "infos";
    }
}
