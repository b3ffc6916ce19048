/*
 * Names one resource of one gathering and moves its data between the API server and the local
 * content provider that holds it. The static AUTHORITIES table maps each known resource id to its
 * provider authority. getContentUri and getApiUri both end in gatherings/<gathering id>/<resource
 * id>. load does a conditional GET with the gathering's ETag store, replaces the provider's rows
 * at that URI, and records the new ETag; unload deletes the local rows. The gathering's endpoint
 * must be set before load.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSpeakerProvider;
import com.zenmebex.android.data.providers.EventSurveyProvider;
import com.zenmebex.android.data.providers.EventTermProvider;
import com.zenmebex.android.data.providers.ExhibitorLinkProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.ExhibitorTermProvider;
import com.zenmebex.android.data.providers.ExhibitorVideoProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.InfoProvider;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.LinkProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.MapProvider;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.MeetingParticipantProvider;
import com.zenmebex.android.data.providers.MeetingProvider;
import com.zenmebex.android.data.providers.MeetingSurveyProvider;
import com.zenmebex.android.data.providers.MemberProfileProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.MemberTermProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.TermProvider;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

/**
 * A resource of a gathering that the server serves at gatherings/<id>/<resource id> and a content
 * provider holds at the same path under its authority.
 */
public class ResourceDependency {
    /**
     * LinkedHashMap keeps insertion order, so getKnownResourceIds and the unused-resource list
     * built from it follow this order. The two favorites ids share one authority and differ only
     * in path.
     */
    static final Map<String, String> AUTHORITIES = new LinkedHashMap<>();

    static {
        AUTHORITIES.put("attendees", AttendeeProvider.AUTHORITY);
        AUTHORITIES.put("categories", CategoryProvider.AUTHORITY);
        AUTHORITIES.put("events", EventProvider.AUTHORITY);
        AUTHORITIES.put("events_speakers", EventSpeakerProvider.AUTHORITY);
        AUTHORITIES.put("events_surveys", EventSurveyProvider.AUTHORITY);
        AUTHORITIES.put("events_terms", EventTermProvider.AUTHORITY);
        AUTHORITIES.put("exhibitors", ExhibitorProvider.AUTHORITY);
        AUTHORITIES.put("exhibitors_links", ExhibitorLinkProvider.AUTHORITY);
        AUTHORITIES.put("exhibitors_terms", ExhibitorTermProvider.AUTHORITY);
        AUTHORITIES.put("exhibitor_videos", ExhibitorVideoProvider.AUTHORITY);
        AUTHORITIES.put("favorites/events", FavoriteResourceProvider.AUTHORITY);
        AUTHORITIES.put("favorites/exhibitors", FavoriteResourceProvider.AUTHORITY);
        AUTHORITIES.put("infos", InfoProvider.AUTHORITY);
        AUTHORITIES.put("leads", LeadProvider.AUTHORITY);
        AUTHORITIES.put("likes", LikeProvider.AUTHORITY);
        AUTHORITIES.put("links", LinkProvider.AUTHORITY);
        AUTHORITIES.put("locations", LocationProvider.AUTHORITY);
        AUTHORITIES.put("maps", MapProvider.AUTHORITY);
        AUTHORITIES.put("media_objects", MediaObjectProvider.AUTHORITY);
        AUTHORITIES.put("meetings", MeetingProvider.AUTHORITY);
        AUTHORITIES.put("meetings_participants", MeetingParticipantProvider.AUTHORITY);
        AUTHORITIES.put("meetings_surveys", MeetingSurveyProvider.AUTHORITY);
        AUTHORITIES.put("member_profile", MemberProfileProvider.AUTHORITY);
        AUTHORITIES.put("members", MemberProvider.AUTHORITY);
        AUTHORITIES.put("members_terms", MemberTermProvider.AUTHORITY);
        AUTHORITIES.put("speakers", SpeakerProvider.AUTHORITY);
        AUTHORITIES.put("surveys", SurveyProvider.AUTHORITY);
        AUTHORITIES.put("terms", TermProvider.AUTHORITY);
    }

    public static Set<String> getKnownResourceIds() {
        // Returns the map's live key view rather than a copy, so callers must copy it before
        // removing anything.
        return AUTHORITIES.keySet();
    }

    final Gathering gathering;
    final String resourceId;

    public ResourceDependency(Gathering gathering, String resourceId) {
        this.gathering = gathering;
        this.resourceId = resourceId;
    }

    public Gathering getGathering() {
        return gathering;
    }

    public String getResourceId() {
        return resourceId;
    }

    public Uri getContentUri() {
        // An id missing from AUTHORITIES makes string concatenation put "null" in the authority
        // position.
        return Uri.parse("content://" + AUTHORITIES.get(resourceId) + "/gatherings/" + gathering.getId() + "/" + resourceId);
    }

    public URI getApiUri() {
        // Kept relative so Endpoint resolves it against its base URL. For example, gathering 7 and
        // "likes" give gatherings/7/likes.
        return URI.create("gatherings/" + gathering.getId() + "/" + resourceId);
    }

    /**
     * Fetches the resource unless its stored ETag still matches, then replaces the provider's rows
     * with the JSON array's objects, leaving out fields that the table has no column for, and
     * stores the new ETag.
     */
    public void load(Resources resources, ContentResolver contentResolver) {
        // The store belongs to the gathering and is carried across configuration reloads, so a
        // reloaded gathering still sends its earlier ETags.
        Map<String, String> eTagStore = gathering.getETagStore();
        // A resource never loaded has no ETag, which sends an unconditional GET.
        try (Response response = gathering.getEndpoint().get(getApiUri(), eTagStore.get(resourceId))) {
            // 304 means the local rows are already current, so nothing is touched.
            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return;
            }
            if (!response.isSuccessful()) {
                Log.i("com.CJB.gd.events.ResourceDependency", "Loading " + resourceId + " failed: " + response.code());
                return;
            }
            // The body must be a JSON array of objects. Anything else throws an unchecked
            // exception, which the IOException catch below does not handle.
            JsonArray rows = JsonParser.parseReader(response.body().charStream()).getAsJsonArray();
            Set<String> columns;
            // Column names come from an all-rows query on the same URI, so the field filter
            // follows the table's schema.
            try (Cursor cursor = contentResolver.query(getContentUri(), null, null, null, null)) {
                columns = new HashSet<>(Arrays.asList(cursor.getColumnNames()));
            }
            // Every row is converted before the delete, so a conversion error leaves the old rows
            // in place.
            ContentValues[] values = new ContentValues[rows.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = toContentValues(rows.get(i).getAsJsonObject(), columns);
            }
            // Delete then insert is a full replace, so rows the server no longer returns disappear
            // locally.
            contentResolver.delete(getContentUri(), null, null);
            contentResolver.bulkInsert(getContentUri(), values);
            // The ETag is stored only after the insert. If the server sends none, the previous
            // ETag stays and keeps being sent.
            String eTag = response.header("ETag");
            if (eTag != null) {
                eTagStore.put(resourceId, eTag);
            }
        } catch (IOException e) {
            // On a network error both the rows and the stored ETag stay unchanged.
            Log.printStackTrace(e);
        }
    }

    public void unload(ContentResolver contentResolver) {
        // Deletes every local row under this gathering and resource.
        contentResolver.delete(getContentUri(), null, null);
    }

    /**
     * Booleans become 1 or 0, other values their text, which the column's type converts.
     */
    static ContentValues toContentValues(JsonObject row, Set<String> columns) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            JsonElement value = field.getValue();
            // Fields without a matching column are dropped. For example, {"id":1,"extra":"x"} with
            // columns {id} yields only id=1.
            if (!columns.contains(field.getKey())) {
                continue;
            } else if (value.isJsonNull()) {
                values.putNull(field.getKey());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                values.put(field.getKey(), value.getAsBoolean());
            } else if (value.isJsonPrimitive()) {
                // getAsString gives numbers as their text, so 12.5 is stored as "12.5" and
                // converted by the column's type.
                values.put(field.getKey(), value.getAsString());
            } else {
                // Nested objects and arrays are stored as their JSON text.
                values.put(field.getKey(), value.toString());
            }
        }
        return values;
    }
}
