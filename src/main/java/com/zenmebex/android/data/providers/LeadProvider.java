/*
 * Serves a gathering's leads table through three URI forms: the collection, one lead by numeric
 * id, and one lead by its code at leads/code/<code>. Query and update recognise the code form
 * themselves and turn it into a lead_code condition, while the id form goes to queryItem and the
 * base class. Every delete passes its selection through addDirtyAtCondition before the base class
 * runs it.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.util.ArrayUtils;

public class LeadProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.LeadProvider";

    public static final int LEAD_CODE = 3;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/leads", 1);
        addURI(AUTHORITY, "gatherings/#/leads/#", 2);
        // The "*" matches any single path segment, so a code must not contain an unencoded "/".
        addURI(AUTHORITY, "gatherings/#/leads/code/*", LEAD_CODE);
    }};
    
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/leads");
    }

    public static Uri getContentUri(long gatheringId, long leadId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), leadId);
    }

    /**
     * Uri.encode keeps a code inside one segment; for example, the code "A/B" becomes the segment
     * "A%2FB", and getLastPathSegment decodes it back to "A/B".
     */
    public static Uri getContentUri(long gatheringId, String leadCode) {
        return getContentUri(gatheringId).buildUpon().appendPath("code").appendEncodedPath(Uri.encode(leadCode)).build();
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution query) {
        // Code lookups return at most one lead, so they go to queryItem; any other code goes to
        // the base class.
        switch (query.getUriMatch()) {
            case LEAD_CODE:
                return queryItem(query);
            default:
                return super.query(query);
        }
    }

    @Override
    Cursor queryItem(QueryExecution query) {
        prepareQuery(query);
        if (query.isUriMatch(LEAD_CODE)) {
            String code = query.getUri().getLastPathSegment();
            query.appendWhere(getPrimaryTableName() + ".lead_code = " + DatabaseUtils.sqlEscapeString(code));
        } else {
            query.appendWhere(getPrimaryTableName() + "._id = " + query.getUri().getLastPathSegment());
        }
        Cursor c = query.query(getDatabase(getGatheringId(query.getUri())));
        // Observers are registered on the exact URI that was queried, so they are told of changes
        // only when that URI is notified.
        c.setNotificationUri(getContentResolver(), query.getUri());
        return c;
    }

    @Override
    int update(int actionId, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (actionId == LEAD_CODE) {
            // The code is bound as a parameter rather than pasted into SQL. It goes after any
            // arguments the caller passed, to pair with the lead_code placeholder added below.
            selectionArgs = (selectionArgs == null) ? new String[] { uri.getLastPathSegment() } : ArrayUtils.append(selectionArgs, uri.getLastPathSegment());
            selection = addCondition(selection, "lead_code = ?");
        }

        // Once it has the lead_code condition, a code update runs as a filtered collection update
        // (code 1).
        return super.update(actionId == LEAD_CODE ? 1 : actionId, uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, addDirtyAtCondition(selection), selectionArgs);
    }

    @Override
    String getPrimaryTableName() {
        return "leads";
    }
}
