/*
 * Content provider for the links table of one gathering. Its matcher accepts a gathering's whole
 * links collection (code 1) or a single link row (code 2), and getContentUri builds the collection
 * address.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class LinkProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.LinkProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/links", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/links/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/links");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  String getPrimaryTableName() {
    return "links";
  }
}
