/*
 * Serves a gathering's likes table as a collection (code 1) or as a single row by id (code 2).
 * Inserts are accepted only on the collection URI and are done as SQLite replaces. Each delete has
 * its selection passed through addDirtyAtCondition before the base class runs it.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

public class LikeProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.LikeProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/likes", 1);
        addURI(AUTHORITY, "gatherings/#/likes/#", 2);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/likes");
    }
    
    public static Uri getContentUri(long gatheringId, long eventId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), eventId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }
    
    /**
     * SQLiteDatabase.replace performs INSERT OR REPLACE, so a row that breaks a unique constraint
     * replaces the existing one instead of failing. The call returns the new row id, or -1 on
     * error. An item URI throws IllegalArgumentException.
     */
    @Override
    long insert(int actionId, Uri uri, ContentValues values) {
        if (actionId == 1) {
            return getDatabase(getGatheringId(uri))
                    .replace(getPrimaryTableName(), null, values);
        } else {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, addDirtyAtCondition(selection), selectionArgs);
    }

    @Override
    String getPrimaryTableName() {
        return "likes";
    }
}
