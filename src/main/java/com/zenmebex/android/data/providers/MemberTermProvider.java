/*
 * Content provider for the members_terms link table of a gathering, matched only as a whole
 * collection (code 1).
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class MemberTermProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MemberTermProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members_terms", 1);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members_terms");
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  void notifyChange(int uriMatch, Uri uri) {
    // A change to term links also notifies the gathering's members URI, so member cursors that
    // show category terms can reload.
    super.notifyChange(uriMatch, uri);
    getContentResolver().notifyChange(MemberProvider.getContentUri(getGatheringId(uri)), null);
  }

  @Override
  String getPrimaryTableName() {
    return "members_terms";
  }
}
