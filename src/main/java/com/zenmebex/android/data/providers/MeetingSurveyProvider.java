/*
 * Content provider for the meetings_surveys link table, addressed per gathering as a collection
 * (code 1) or one row (code 2). MeetingProvider joins this table to list a meeting's surveys in
 * position order.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public final class MeetingSurveyProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MeetingSurveyProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_surveys", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings_surveys/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/meetings_surveys");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "meetings_surveys";
  }

}
