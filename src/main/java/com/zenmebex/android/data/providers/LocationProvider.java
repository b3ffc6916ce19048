/*
 * Content provider for a gathering's locations, with URIs for the whole collection or for one
 * location; for example, getContentUri(3, 12) ends in /gatherings/3/locations/12. Any change sends
 * its own notice and also notifies the event and exhibitor URIs of the same gathering. Columns
 * names the location columns that callers can project.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class LocationProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.LocationProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/locations");
  }

  public static Uri getContentUri(long gatheringId, long locationId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), locationId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  void notifyChange(int uriMatch, Uri uri) {
    super.notifyChange(uriMatch, uri);
    // The gathering id is read from the changed URI, so observers of that gathering's events and
    // exhibitors are told of the change as well.
    getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    getContentResolver().notifyChange(ExhibitorProvider.getContentUri(getGatheringId(uri)), null);
  }

  @Override
  String getPrimaryTableName() {
    return "locations";
  }

  public static interface Columns extends BaseColumns {
    String NAME = "name";
    String MAP_ID = "map_id";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String URL = "url";
    String ADDRESS = "address";
  }
}
