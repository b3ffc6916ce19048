/*
 * Content provider for the meetings_participants link table of a gathering, addressed as a
 * collection (code 1) or as one row (code 2). MeetingProvider reads the same table when it lists a
 * meeting's participants.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class MeetingParticipantProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MeetingParticipantProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_participants", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_participants/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/meetings_participants");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "meetings_participants";
  }
}
