/*
 * Gives access to a gathering's categories table. It registers the collection path as code 1 and a
 * numeric item path as code 2, and getContentUri builds the collection URI that clients query or
 * insert into.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class CategoryProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.CategoryProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/categories", 1);
        addURI(AUTHORITY, "gatherings/#/categories/#", 2);
    }};

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/categories");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "categories";
    }
}
