/*
 * Content provider for the local_calendar_events table, scoped by a gathering id in the path. The
 * matcher maps the collection path to code 1 and a path with a trailing row id to code 2; for
 * example, getContentUri(7) yields .../gatherings/7/local_calendar_events.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class LocalCalendarEventProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.LocalCalendarEventProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/local_calendar_events", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/local_calendar_events/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/local_calendar_events");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "local_calendar_events";
  }
}
