/*
 * Content provider for a gathering's media_objects table in which inserts use replace semantics,
 * so a row that conflicts with an existing one takes its place. A single-row insert calls replace
 * and reports the new row through notifyInserted. A bulk insert writes every value with an
 * InsertHelper inside one database transaction.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class MediaObjectProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MediaObjectProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/media_objects");
  }

  public static Uri getContentUri(long gatheringId, long mediaObjectId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), mediaObjectId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values) {
    int uriMatch = getUriMatcher().match(uri);
    long rowId = replace(uriMatch, uri, values);
    // A row id of zero or less counts as failure, and the method returns null without notifying
    // anyone.
    if (rowId > 0) {
      return notifyInserted(uriMatch, uri, rowId);
    }
    return null;
  }

  @Override
  int bulkInsert(int uriMatch, Uri uri, ContentValues[] values) {
    SQLiteDatabase db;
    long gatheringId;
    DatabaseUtils.InsertHelper inserter;
    int numValues;
    // Only the collection URI (code 1) accepts bulk inserts; a single-row URI or an unmatched one
    // throws.
    switch (uriMatch) {
      case 1:
        gatheringId = getGatheringId(uri);
        db = getDatabase(gatheringId);
        inserter = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());
        // If a replace throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back every row. The finally block ends the transaction and closes the helper in both
        // cases. The returned count is the array length.
        db.beginTransaction();
        try {
          for (ContentValues contentValues : values) {
            inserter.replace(contentValues);
          }
          numValues = values.length;
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
          inserter.close();
        }

        return numValues;
      default:
        throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
    }

  }

  @Override
  String getPrimaryTableName() {
    return "media_objects";
  }

}
