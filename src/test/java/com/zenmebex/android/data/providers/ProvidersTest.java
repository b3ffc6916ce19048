/*
 * Exercises the content providers through the application's ContentResolver, covering CRUD, change
 * notification, computed and joined columns, favorites, leads, replace-on-conflict inserts and map
 * image prefetching. Small helpers build values, insert rows and flatten query results into
 * strings such as "5,c;6,d;", so each test can compare a whole result with one assertion. Every
 * provider is addressed under gathering 1 unless a test says otherwise. Robolectric gives each
 * test a fresh application, so tables start empty.
 */
package com.zenmebex.android.data.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenmebex.android.data.providers.ExhibitorProvider.ExhibitorColumns;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    static ContentResolver cr() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Takes alternating key and value arguments and stores each pair with putObject. Keys must be
     * Strings, and an odd argument count runs past the array end.
     */
    public static ContentValues cv(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.putObject((String) kv[i], kv[i + 1]);
        return v;
    }

    static Uri insert(Uri uri, Object... kv) {
        return cr().insert(uri, cv(kv));
    }

    /**
     * Encodes each row as its column values joined by commas and ended by ';'. A null column
     * prints as "null" because StringBuilder.append receives a null String, and an empty result
     * yields "". A null projection returns every column in table order.
     */
    static String rows(Uri uri, String[] projection, String sort) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = cr().query(uri, projection, null, null, sort)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "," : "").append(c.getString(i));
                s.append(';');
            }
        }
        return s.toString();
    }

    static int count(Uri uri, String... projection) {
        try (Cursor c = cr().query(uri, projection, null, null, null)) {
            return c.getCount();
        }
    }

    static String[] cols(String... names) {
        return names;
    }

    /**
     * Reports whether a change run synchronously fires an observer on the watched URI or on any
     * URI below it, since notifyForDescendants is true.
     */
    static boolean notifies(Uri watched, Runnable change) {
        // A one-element array, because the anonymous observer can only write to a captured
        // effectively-final variable.
        boolean[] called = {false};
        ContentObserver o = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                called[0] = true;
            }
        };
        cr().registerContentObserver(watched, true, o);
        change.run();
        // onChange is delivered through the main-looper Handler, so the looper must be drained
        // before the flag is read and the observer is removed.
        shadowOf(Looper.getMainLooper()).idle();
        cr().unregisterContentObserver(o);
        return called[0];
    }

    @Test
    public void plainProviderCrudOnCollectionAndItem() {
        Uri infos = InfoProvider.getContentUri(1);
        // Inserting into the collection URI returns the item URI built from the supplied _id.
        assertEquals(InfoProvider.getContentUri(1, 5), insert(infos, "_id", 5, "name", "a"));
        insert(infos, "_id", 6, "name", "b");
        assertEquals("6,b;", rows(InfoProvider.getContentUri(1, 6), null, null));
        assertEquals(1, cr().update(InfoProvider.getContentUri(1, 5), cv("name", "c"), null, null));
        // A selection on the collection URI updates only the rows it matches. Here that is row 6,
        // while row 5 keeps the "c" it got from the item update.
        assertEquals(1, cr().update(infos, cv("name", "d"), "name = ?", new String[]{"b"}));
        assertEquals("5,c;6,d;", rows(infos, null, "_id"));
        assertEquals(1, cr().delete(InfoProvider.getContentUri(1, 6), null, null));
        assertEquals("5,c;", rows(infos, null, null));
        // Only row 5 is left, so deleting the whole collection reports exactly one row.
        assertEquals(1, cr().delete(infos, null, null));
        assertEquals("", rows(infos, null, null));
        // A path with an extra segment under the gathering matches no known route and is rejected
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> cr().query(Uri.parse("content://" + InfoProvider.AUTHORITY + "/gatherings/1/x"), null, null, null, null));
    }

    @Test
    public void linkTablesNotifyTheListsThatReadThem() {
        // Each insert goes into a link or child table, yet the observer watches the list that
        // joins it. Passing therefore depends on the provider also notifying those list URIs.
        assertTrue(notifies(ExhibitorProvider.getContentUri(1),
                () -> insert(ExhibitorTermProvider.getContentUri(1), "exhibitor_id", 1, "term_id", 1)));
        assertTrue(notifies(MemberProvider.getContentUri(1),
                () -> insert(MemberTermProvider.getContentUri(1), "member_id", 1, "term_id", 1)));
        assertTrue(notifies(ScheduledEventProvider.getContentUri(1),
                () -> insert(MeetingProvider.getContentUri(1), "name", "m")));
    }

    @Test
    public void exhibitorAndMemberComputedColumns() {
        insert(CategoryProvider.getContentUri(1), "_id", 1, "listable", 1, "displayable", 1);
        insert(CategoryProvider.getContentUri(1), "_id", 2, "listable", 0, "displayable", 1);
        Uri terms = TermProvider.getContentUri(1);
        insert(terms, "_id", 1, "name", "Drinks", "category_id", 1);
        insert(terms, "_id", 2, "name", "Food", "category_id", 1);
        insert(terms, "_id", 3, "name", "Wine", "category_id", 2);
        // Links are inserted in the order Food, Wine, Drinks. CATEGORY_TERMS keeps that insertion
        // order joined with " | ", and CATEGORY_LIST_TERMS drops Wine because its category has
        // listable 0.
        for (int t : new int[]{2, 3, 1}) insert(ExhibitorTermProvider.getContentUri(1), "exhibitor_id", 1, "term_id", t);
        insert(LocationProvider.getContentUri(1), "_id", 1, "name", "Hall", "map_id", 2);
        insert(LocationProvider.getContentUri(1), "_id", 2, "name", "Room");
        Uri exhibitors = ExhibitorProvider.getContentUri(1);
        insert(exhibitors, "_id", 1, "location_id", 1, "sponsor_level", 2);
        insert(exhibitors, "_id", 2, "location_id", 2);
        insert(exhibitors, "_id", 3, "sponsor_level", 1);
        insert(FavoriteResourceProvider.getExhibitorsContentUri(1), "entity_id", 1);
        // Exhibitor 2's favorite carries removed_at, so its FAVORITE reads null. The event
        // favorite for entity 3 does not count for exhibitor 3, because favorites are separated by
        // kind.
        insert(FavoriteResourceProvider.getExhibitorsContentUri(1), "entity_id", 2, "removed_at", "2020");
        insert(FavoriteResourceProvider.getEventsContentUri(1), "entity_id", 3);
        // Sorting by sponsor_level puts exhibitor 3 (level 1) first and exhibitor 1 (level 2)
        // second. Exhibitor 2 has no level, reads as 99999999 and so sorts last. MAPPABLE is 1
        // only for the location that has a map_id.
        assertEquals("3,null,null,null,null,null,1;"
                        + "1,Food | Wine | Drinks,Food | Drinks,Hall,1,1,2;"
                        + "2,null,null,Room,null,null,99999999;",
                rows(exhibitors, cols(ExhibitorColumns._ID, ExhibitorColumns.CATEGORY_TERMS,
                        ExhibitorColumns.CATEGORY_LIST_TERMS, ExhibitorColumns.LOCATION_NAME, ExhibitorColumns.MAPPABLE,
                        ExhibitorColumns.FAVORITE, ExhibitorColumns.SPONSOR_LEVEL), "sponsor_level"));
        // Exhibitor 1 has three terms, but projecting TERM_GROUP_NAME still yields one row per
        // exhibitor rather than one per term.
        assertEquals(3, count(exhibitors, ExhibitorColumns._ID, ExhibitorColumns.TERM_GROUP_NAME));

        insert(MemberProvider.getContentUri(1), "_id", 1);
        insert(MemberProvider.getContentUri(1), "_id", 2);
        insert(MemberTermProvider.getContentUri(1), "member_id", 1, "term_id", 1);
        insert(MemberTermProvider.getContentUri(1), "member_id", 1, "term_id", 2);
        assertEquals(2, count(MemberProvider.getContentUri(1),
                MemberProvider.Columns._ID, MemberProvider.Columns.TERM_GROUP_NAME));
    }

    @Test
    public void meetingSurveysAndMergedParticipants() {
        for (int i = 1; i <= 3; i++) insert(SurveyProvider.getContentUri(1), "_id", i);
        Uri ms = MeetingSurveyProvider.getContentUri(1);
        // Meeting 1 gets surveys 3, 1 and 2 at positions 2, 3 and 1. The expected order 2;3;1
        // therefore follows position, not insertion order or id, and the meeting 2 link is
        // excluded.
        insert(ms, "meeting_id", 1, "survey_id", 3, "position", 2);
        insert(ms, "meeting_id", 2, "survey_id", 2, "position", 1);
        insert(ms, "meeting_id", 1, "survey_id", 1, "position", 3);
        insert(ms, "meeting_id", 1, "survey_id", 2, "position", 1);
        assertEquals("2;3;1;", rows(MeetingProvider.getSurveysUri(1, 1), cols("surveys._id"), null));

        insert(AttendeeProvider.getContentUri(1), "_id", 1);
        insert(SpeakerProvider.getContentUri(1), "_id", 1);
        insert(MemberProvider.getContentUri(1), "_id", 1);
        insert(LocationProvider.getContentUri(1), "_id", 1, "name", "Hall");
        insert(ExhibitorProvider.getContentUri(1), "_id", 1, "location_id", 1);
        Uri mp = MeetingParticipantProvider.getContentUri(1);
        insert(mp, "meeting_id", 1, "participant_id", 1, "participant_kind", "attendee", "position", 4);
        insert(mp, "meeting_id", 1, "participant_id", 1, "participant_kind", "exhibitor", "position", 3);
        insert(mp, "meeting_id", 1, "participant_id", 1, "participant_kind", "member", "position", 2);
        insert(mp, "meeting_id", 1, "participant_id", 1, "participant_kind", "speaker", "position", 1);
        insert(mp, "meeting_id", 2, "participant_id", 1, "participant_kind", "attendee", "position", 0);
        StringBuilder s = new StringBuilder();
        // The participants of meeting 1 come back ordered by position: speaker 1, member 2,
        // exhibitor 3, attendee 4. The meeting 2 attendee is left out.
        try (Cursor c = cr().query(MeetingProvider.getParticipantsContentUri(1, 1), null, null, null, null)) {
            while (c.moveToNext()) {
                s.append(c.getString(c.getColumnIndex("participant_kind")));
                // The column index is looked up again for each row. The expected text shows that
                // only the exhibitor row has a location_name column, which is joined from its
                // location.
                int loc = c.getColumnIndex("location_name");
                s.append(loc < 0 ? "" : " " + c.getString(loc)).append(';');
            }
        }
        assertEquals("speaker;member;exhibitor Hall;attendee;", s.toString());
    }

    @Test
    public void favoritesKeptApartByKindWithoutDuplicatesAndDirtyRowsSurviveDelete() {
        Uri events = FavoriteResourceProvider.getEventsContentUri(1);
        Uri exhibitors = FavoriteResourceProvider.getExhibitorsContentUri(1);
        assertNotNull(insert(events, "entity_id", 7));
        assertNotNull(insert(exhibitors, "entity_id", 7));
        // A second favorite with the same kind and entity_id inserts nothing, so the resolver
        // returns null. The same entity_id under the other kind was accepted above.
        assertNull(insert(events, "entity_id", 7));
        // Entity 7 is already stored, so only entity 8 counts toward the returned total of 1.
        assertEquals(1, cr().bulkInsert(events, new ContentValues[]{cv("entity_id", 7), cv("entity_id", 8, "dirty_at", "x")}));
        String[] p = cols("entity_id", "kind");
        assertEquals("7,event;8,event;", rows(events, p, "entity_id"));
        assertEquals("7,exhibitor;", rows(exhibitors, p, null));
        assertEquals("7,event;", rows(FavoriteResourceProvider.getEventsContentUri(1, 7), p, null));
        // Deleting all event favorites removes only the clean row 7. Row 8 has dirty_at set and
        // survives, and the exhibitor favorite is untouched.
        assertEquals(1, cr().delete(events, null, null));
        assertEquals("8,event;", rows(events, p, null));
        assertEquals("7,exhibitor;", rows(exhibitors, p, null));
        insert(events, "entity_id", 9);
        // The selection also matches entity 9, but a delete on the exhibitors URI is confined to
        // exhibitor favorites. Only exhibitor 7 goes, and event 9 stays.
        assertEquals(1, cr().delete(exhibitors, "entity_id = ? OR entity_id = ?", new String[]{"9", "7"}));
        assertEquals("8,event;9,event;", rows(events, p, "entity_id"));
    }

    @Test
    public void leadQueriedAndUpdatedByCode() {
        Uri leads = LeadProvider.getContentUri(1);
        insert(leads, "_id", 1, "lead_code", "A/B 1");
        insert(leads, "_id", 2, "lead_code", "A");
        // The lead code contains a slash and a space, so the item URI must carry the code as a
        // single encoded segment.
        Uri byCode = LeadProvider.getContentUri(1, "A/B 1");
        assertEquals("1,A/B 1,null;", rows(byCode, null, null));
        assertEquals(1, cr().update(byCode, cv("dirty_at", "x"), null, null));
        assertEquals("1,A/B 1,x;2,A,null;", rows(leads, null, "_id"));
        // The URI's code condition is combined with the caller's selection, so only lead 1 is
        // updated even though lead 2 also has a null dirty_at.
        assertEquals(1, cr().update(byCode, cv("dirty_at", "y"), "dirty_at IS NULL OR dirty_at = ?", new String[]{"x"}));
        assertEquals("1,A/B 1,y;2,A,null;", rows(leads, null, "_id"));
    }

    @Test
    public void likeAndMediaObjectReplaceRowsWithTheSameId() {
        insert(LikeProvider.getContentUri(1), "_id", 1, "dirty_at", "x");
        // A second insert with the same _id replaces the row instead of failing, so only the later
        // dirty_at remains.
        insert(LikeProvider.getContentUri(1), "_id", 1, "dirty_at", "y");
        assertEquals("1,y;", rows(LikeProvider.getContentUri(1), null, null));

        Uri media = MediaObjectProvider.getContentUri(1);
        cr().bulkInsert(media, new ContentValues[]{cv("_id", 1, "url", "a"), cv("_id", 2, "url", "b")});
        // Row 1 is overwritten and row 3 is added. Both count, giving 2.
        assertEquals(2, cr().bulkInsert(media, new ContentValues[]{cv("_id", 1, "url", "c"), cv("_id", 3, "url", "d")}));
        assertEquals("1,c;2,b;3,d;", rows(media, null, "_id"));
        // The third value has a column the table lacks, so the whole batch fails. The unchanged
        // rows afterwards show the earlier rows 4 and 2 were rolled back too.
        assertThrows(RuntimeException.class, () -> cr().bulkInsert(media,
                new ContentValues[]{cv("_id", 4, "url", "e"), cv("_id", 2, "url", "f"), cv("_id", 5, "nope", "g")}));
        assertEquals("1,c;2,b;3,d;", rows(media, null, "_id"));
    }

    @Test
    public void insertedMapImageIsPrefetched() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("png"));
            // Inserting a map row alone must trigger an HTTP fetch of its image_url. The request
            // arrives in the background and is awaited for up to five seconds.
            insert(MapProvider.getContentUri(1), "image_url", server.url("/map.png").toString());
            assertEquals("/map.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        }
    }

    @Test
    public void scheduledEventsAreLiveEventFavoritesAndMeetings() {
        for (int i = 1; i <= 3; i++) insert(EventProvider.getContentUri(1), "_id", i, "name", "e" + i);
        insert(FavoriteResourceProvider.getEventsContentUri(1), "entity_id", 1);
        insert(FavoriteResourceProvider.getEventsContentUri(1), "entity_id", 2, "removed_at", "2020");
        insert(FavoriteResourceProvider.getExhibitorsContentUri(1), "entity_id", 3);
        insert(MeetingProvider.getContentUri(1), "_id", 5, "name", "m5");
        insert(MeetingProvider.getContentUri(1), "_id", 6, "name", "m6");
        // The scheduled list holds event favorites that are not removed, shown under the event's
        // name with kind "event", plus every meeting with kind "meeting". Event 2 is excluded by
        // removed_at, and event 3 because its favorite is of the exhibitor kind.
        assertEquals("1,e1,event;5,m5,meeting;6,m6,meeting;", rows(ScheduledEventProvider.getContentUri(1), null, "_id"));
    }
}
