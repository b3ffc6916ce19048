/*
 * Content provider for a gathering's meetings that also answers two nested reads: the surveys
 * linked to one meeting and the participants of one meeting. query dispatches on the matched code,
 * and plain meeting URIs go to the inherited query. The survey path joins surveys through
 * meetings_surveys. The participant path runs one query per participant kind and merges the four
 * cursors into a SortCursor ordered by position. Any change to meetings also notifies scheduled
 * events of the same gathering, and Columns supplies projection expressions, several of them
 * subqueries against locations.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.util.SortCursor;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MeetingProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * Codes 3 and 4 extend the generic 1 (collection) and 2 (single row), so query can tell the
   * nested paths apart.
   */
  public static final int MEETING_PARTICIPANTS = 3;
  public static final int MEETING_SURVEYS = 4;

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#", 2);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/surveys", MEETING_SURVEYS);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/participants", MEETING_PARTICIPANTS);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/meetings");
  }

  public static Uri getContentUri(long gatheringId, long meetingId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), meetingId);
  }

  public static Uri getSurveysUri(long gatheringId, long meetingId) {
    // For example, this builds .../gatherings/5/meetings/9/surveys, which the matcher maps to
    // MEETING_SURVEYS.
    return getContentUri(gatheringId, meetingId).buildUpon().appendPath("surveys").build();
  }

  public static Uri getParticipantsContentUri(long gatheringId, long meetingId) {
    return getContentUri(gatheringId, meetingId).buildUpon().appendPath("participants").build();
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  Cursor query(QueryExecution execution) {
    if (execution.getUriMatch() == MEETING_SURVEYS) {
      return queryMeetingSurveys(execution);
    } else if (execution.getUriMatch() == MEETING_PARTICIPANTS) {
      return queryMeetingParticipants(execution);
    } else {
      return super.query(execution);
    }
  }

  Cursor queryMeetingSurveys(QueryExecution execution) {
    // The path segments are gatherings, id, meetings, id, surveys, so index 3 is the meeting id.
    // The # in the matched pattern accepts only digits.
    String meetingID = execution.getUri().getPathSegments().get(3);

    execution.appendFrom("surveys");
    execution.appendFrom("INNER JOIN meetings_surveys ms ON surveys._id = ms.survey_id");
    execution.appendWhere("ms.meeting_id = " + meetingID);
    // Surveys come back in the order stored in the link table's position column.
    execution.setSortOrder("ms.position");

    SQLiteDatabase db = getDatabase(getGatheringId(execution.getUri()));

    Cursor cursor = execution.query(db);
    // The cursor watches the nested surveys URI it was asked for.
    cursor.setNotificationUri(getContentResolver(), execution.getUri());
    return cursor;
  }

  // Merges the participants of all kinds into one cursor ordered by position.
  Cursor queryMeetingParticipants(QueryExecution execution) {
    Uri uri = execution.getUri();
    // Index 3 is the meeting id, as in queryMeetingSurveys.
    String meetingId = uri.getPathSegments().get(3);

    Cursor[] cursors = {
            queryAttendeeParticipants(uri, meetingId),
            queryExhibitorParticipants(uri, meetingId),
            querySpeakerParticipants(uri, meetingId),
            queryMemberParticipants(uri, meetingId)
    };

    // Each of the four cursors is already ordered by position, and SortCursor is given that column
    // to merge on.
    SortCursor sortCursor = new SortCursor(cursors, "position");
    sortCursor.setNotificationUri(getContentResolver(), uri);
    return sortCursor;
  }

  Cursor queryAttendeeParticipants(Uri uri, String meetingId) {
    // Rows are limited to attendee links of this meeting, and the meeting id is passed as a bound
    // argument.
    String where = "meetings_participants.participant_kind = 'attendee'";
    where += " AND meetings_participants.meeting_id = ?";

    QueryExecution execution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{"*"}, where, new String[]{meetingId}, "position");
    execution.appendFrom("meetings_participants");
    // With the * projection, each row carries the link columns together with the joined attendee's
    // columns.
    execution.appendJoin("attendees", "meetings_participants.participant_id = attendees._id");

    SQLiteDatabase db = getDatabase(getGatheringId(execution.getUri()));

    return execution.query(db);
  }

  private Cursor queryExhibitorParticipants(Uri uri, String meetingId) {
    // Exhibitor rows also get a location_name column from a subquery on their location_id; LIMIT 1
    // keeps it a single value.
    String locationNameColumn = "(SELECT name";
    locationNameColumn += " FROM locations WHERE locations._id = exhibitors.location_id";
    locationNameColumn += " LIMIT 1) AS location_name";

    String where = "meetings_participants.participant_kind = 'exhibitor'";
    where += " AND meetings_participants.meeting_id = ?";

    QueryExecution execution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{"*", locationNameColumn}, where, new String[]{meetingId}, "position");
    execution.appendFrom("meetings_participants");
    execution.appendJoin("exhibitors", "meetings_participants.participant_id = exhibitors._id");

    SQLiteDatabase db = getDatabase(getGatheringId(execution.getUri()));

    return execution.query(db);
  }

  /**
   * Same shape as the attendee query, for speaker links joined to speakers.
   */
  private Cursor querySpeakerParticipants(Uri uri, String meetingId) {
    String where = "meetings_participants.participant_kind = 'speaker'";
    where += " AND meetings_participants.meeting_id = ?";

    QueryExecution execution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{"*"}, where, new String[]{meetingId}, "position");
    execution.appendFrom("meetings_participants");
    execution.appendJoin("speakers", "meetings_participants.participant_id = speakers._id");

    SQLiteDatabase db = getDatabase(getGatheringId(execution.getUri()));

    return execution.query(db);
  }

  /**
   * Same shape again, for member links joined to members.
   */
  private Cursor queryMemberParticipants(Uri uri, String meetingId) {
    String where = "meetings_participants.participant_kind = 'member'";
    where += " AND meetings_participants.meeting_id = ?";

    QueryExecution execution = new QueryExecution(uri, MEETING_PARTICIPANTS, new String[]{"*"}, where, new String[]{meetingId}, "position");
    execution.appendFrom("meetings_participants");
    execution.appendJoin("members", "meetings_participants.participant_id = members._id");

    SQLiteDatabase db = getDatabase(getGatheringId(execution.getUri()));

    return execution.query(db);
  }

  @Override
  void notifyChange(int uriMatch, Uri uri) {
    // Observers of the gathering's scheduled events are also notified whenever meetings change.
    super.notifyChange(uriMatch, uri);
    getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(getGatheringId(uri)), null);
  }

  @Override
  String getPrimaryTableName() {
    return "meetings";
  }

  public interface Columns extends BaseColumns {
    /**
     * NAME and _ID are qualified with the table name so they stay unambiguous when another table
     * with name or _id columns is joined.
     */
    String NAME = "meetings.name";
    String _ID = "meetings._id";
    String DESCRIPTION = "description";
    String DAY_TIME = "day_time";
    String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_name";
    String LOCATION_ID = "(SELECT _id FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_id";
    String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_url";
    /**
     * mappable is 1 when the meeting's location has a positive map_id or an address. It is NULL
     * otherwise, including when no location row matches.
     */
    String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = meetings.location_id AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
  }
}
