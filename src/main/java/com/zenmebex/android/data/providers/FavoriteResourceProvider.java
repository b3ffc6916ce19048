/*
 * Stores event and exhibitor favorites in the favorite_resources table, using one row per
 * favorited entity with a kind of 'event' or 'exhibitor'. The four URI codes encode both the kind
 * and whether the URI names a collection or an item. Each operation turns its code into the kind
 * for its filter or values, then passes the base class code 1 (collection) or 2 (item). Inserts
 * first drop any entity and kind pair that already has a row. Notifications go out to the provider
 * of the matching kind as well, and for events also to the scheduled-event provider.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

import java.util.ArrayList;
import java.util.List;

public class FavoriteResourceProvider extends AbstractProvider {
    public static String AUTHORITY = "com.CJB.gd.events.FavoriteResourceProvider";

    /**
     * Numbered from 3, apart from the base codes 1 and 2 that these are converted to before
     * calling the base class.
     */
    public static final int EVENTS_COLLECTION = 3;
    public static final int EVENTS_ITEM = 4;
    public static final int EXHIBITORS_COLLECTION = 5;
    public static final int EXHIBITORS_ITEM = 6;
    
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, "gatherings/#/favorites/events", EVENTS_COLLECTION);
        addURI(AUTHORITY, "gatherings/#/favorites/events/#", EVENTS_ITEM);
        addURI(AUTHORITY, "gatherings/#/favorites/exhibitors", EXHIBITORS_COLLECTION);
        addURI(AUTHORITY, "gatherings/#/favorites/exhibitors/#", EXHIBITORS_ITEM);
    }};

    public static Uri getEventsContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/"
                + gatheringId + "/favorites/events");
    }
    
    public static Uri getEventsContentUri(long gatheringId, long eventId) {
        return ContentUris.withAppendedId(getEventsContentUri(gatheringId), eventId);
    }
    
    public static Uri getExhibitorsContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/"
                + gatheringId + "/favorites/exhibitors");
    }
    
    public static Uri getExhibitorsContentUri(long gatheringId, long exhibitorId) {
        return ContentUris.withAppendedId(getExhibitorsContentUri(gatheringId), exhibitorId);
    }

    public interface Columns extends BaseColumns {
        String ENTITY_ID = "entity_id";
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution query) {
        // Every query is limited to one kind. Item queries go on to the base class.
        query.appendWhere("kind = '"
                + (query.isUriMatch(EVENTS_COLLECTION, EVENTS_ITEM) ? "event" : "exhibitor")
                + "'");
        // Item URIs go to the base class query, where the base code and the item id column apply.
        if (query.isUriMatch(EVENTS_COLLECTION, EXHIBITORS_COLLECTION)) {
            return queryCollection(query);
        }

        return super.query(query);
    }
    
    /**
     * Converts the code so collection codes become 1 and item codes become 2, and adds a kind
     * filter. For example, EXHIBITORS_ITEM (6) becomes code 2 with "kind = 'exhibitor'". The
     * result also passes through addDirtyAtCondition, which update does not apply.
     */
    @Override
    int delete(int actionId, Uri uri, String selection, String[] selectionArgs) {
        return super.delete(actionId == EVENTS_COLLECTION || actionId == EXHIBITORS_COLLECTION ? 1 : 2,
                uri,
                addDirtyAtCondition(
                        addCondition(selection, "kind = '"
                                + (actionId == EVENTS_COLLECTION || actionId == EVENTS_ITEM ? "event" : "exhibitor")
                                + "'")
                ),
                selectionArgs);
    }

    /**
     * Uses the same conversion to code 1 or 2 and the same kind filter as delete, without the
     * dirty-at condition.
     */
    @Override
    int update(int actionId, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(actionId == EVENTS_COLLECTION || actionId == EXHIBITORS_COLLECTION ? 1 : 2,
                uri,
                values,
                addCondition(selection, "kind = '"
                        + (actionId == EVENTS_COLLECTION || actionId == EVENTS_ITEM ? "event" : "exhibitor")
                        + "'"),
                selectionArgs);
    }

    @Override
    int bulkInsert(int actionId, Uri uri, ContentValues[] values) {
        // Only collection URIs are accepted. The kind is written into each caller's ContentValues
        // object, which changes them in place, before duplicates are removed.
        if (actionId == EVENTS_COLLECTION || actionId == EXHIBITORS_COLLECTION) {
            String kind = (actionId == EVENTS_COLLECTION ? "event" : "exhibitor");
            for (ContentValues value : values) {
                value.put("kind", kind);
            }
            values = excludeExistingResources(uri, values);
        } else {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }

        // Returns 0 without calling the base class when every value already exists, and also when
        // the input array is empty.
        if (values.length > 0) {
            return super.bulkInsert(1, uri, values);
        }

        return 0;
    }
    
    /**
     * Item URIs set no kind here, so their values must already carry one, and the insert still
     * goes to the base class as a collection insert (code 1). The method returns 0 when an entry
     * with this entity_id and kind already exists.
     */
    @Override
    long insert(int actionId, Uri uri, ContentValues values) {
        if (actionId == EVENTS_COLLECTION) {
            values.put("kind", "event");
        } else if (actionId == EXHIBITORS_COLLECTION) {
            values.put("kind", "exhibitor");
        }
        
        ContentValues[] toInsert = excludeExistingResources(uri, new ContentValues[] { values } );
        
        if (toInsert.length > 0) {
            return super.insert(1, uri, toInsert[0]);
        }
        
        return 0;
    }
    
    @Override
    void notifyChange(int actionId, Uri uri) {
        super.notifyChange(actionId, uri);
        // Favoriting an event changes how both event lists and scheduled-event lists look, so both
        // URIs of that gathering are notified.
        if (actionId == EVENTS_COLLECTION || actionId == EVENTS_ITEM) {
            long gatheringId = getGatheringId(uri);
            getContentResolver().notifyChange(EventProvider.getContentUri(gatheringId), null);
            getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(gatheringId), null);
        } else if (actionId == EXHIBITORS_COLLECTION || actionId == EXHIBITORS_ITEM) {
            getContentResolver().notifyChange(ExhibitorProvider.getContentUri(getGatheringId(uri)), null);
        }
    }

    /**
     * Reads entity_id and kind from every row in the gathering's table, skipping rows whose id is
     * 0 or less or whose kind is null. It then removes each input whose entity_id and kind both
     * match a stored row. For example, with a stored pair (12, 'event'), the inputs (12, 'event')
     * and (12, 'exhibitor') leave only the second. The cost is inputs multiplied by stored rows,
     * and duplicates within the input itself are kept.
     */
    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] values) {
        ArrayList<ContentValues> existingResources = new ArrayList<>();
        Cursor c = getDatabase(getGatheringId(uri)).query(
                getPrimaryTableName(),
                new String[] { Columns.ENTITY_ID, "kind" },
                null, null, null, null, null
        );
        while (c.moveToNext()) {
            long entityId = c.getLong(0);
            String kind = c.getString(1);
            if (entityId > 0 && kind != null) {
                ContentValues kindAndId = new ContentValues(2);
                kindAndId.put(Columns.ENTITY_ID, entityId);
                kindAndId.put("kind", kind);
                existingResources.add(kindAndId);
            }
        }
        c.close();

        // Copies only the array, so nulling out entries leaves the caller's array intact. The
        // ContentValues objects themselves are shared.
        ContentValues[] clonedValues = values.clone();
        for (int i = 0; i < values.length; ++i) {
            for (ContentValues kindAndId : existingResources) {
                long entityId = kindAndId.getAsLong(Columns.ENTITY_ID);
                String kind = kindAndId.getAsString("kind");
                // Each input must carry entity_id: getAsLong returns a Long that is unboxed for
                // the comparison, and a missing value throws NullPointerException.
                if (entityId == values[i].getAsLong(Columns.ENTITY_ID)
                        && kind.equals(values[i].getAsString("kind"))) {
                    clonedValues[i] = null;
                }
            }
        }

        List<ContentValues> toInsert = new ArrayList<>();
        for (ContentValues value : clonedValues) {
            if (value != null) {
                toInsert.add(value);
            }
        }

        return toInsert.toArray(new ContentValues[toInsert.size()]);
    }

    /**
     * Makes entity_id the item id column, so the number at the end of an item URI refers to the
     * favorited event or exhibitor, as the two-argument URI builders above produce.
     */
    @Override
    String getItemIdColumn() {
        return Columns.ENTITY_ID;
    }

    @Override
    String getPrimaryTableName() {
        return "favorite_resources";
    }
}
