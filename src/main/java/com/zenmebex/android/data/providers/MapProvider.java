/*
 * Content provider for a gathering's maps. After a successful insert or bulk insert, it starts
 * downloading each row's image_url so the image is fetched before it is displayed. Inserts go
 * through the inherited insert path first, and image requests are issued only when that path
 * reports success. Each request runs asynchronously and does not change the returned row id or
 * count.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.amazonaws.util.IOUtils;
import com.zenmebex.android.widget.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MapProvider extends AbstractProvider {

  public static String AUTHORITY = "com.CJB.gd.events.MapProvider";
  public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/maps", 1);
    URI_MATCHER.addURI(AUTHORITY, "gatherings/#/maps/#", 2);
  }

  public static Uri getContentUri(long gatheringId) {
    return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/maps");
  }

  public static Uri getContentUri(long gatheringId, long mapId) {
    return ContentUris.withAppendedId(getContentUri(gatheringId), mapId);
  }

  @Override
  UriMatcher getUriMatcher() {
    return URI_MATCHER;
  }

  @Override
  long insert(int uriMatch, Uri uri, ContentValues values) {
    long rowID = super.insert(uriMatch, uri, values);
    // A row id of zero or less is treated as failure: 0 is returned and no image is requested.
    if (rowID <= 0) return 0;
    List<String> urls = new ArrayList<>(1);
    String imageURL = values.getAsString("image_url");
    if (imageURL != null) {
      urls.add(imageURL);
      fetchImages(urls);
    }
    return rowID;
  }

  @Override
  int bulkInsert(int uriMatch, Uri uri, ContentValues[] valuesArray) {
    int numInserted = super.bulkInsert(uriMatch, uri, valuesArray);
    // Fetching is skipped when nothing was inserted. Otherwise the image_url of every supplied
    // value is queued, even if only some rows were inserted.
    if (numInserted <= 0) return 0;
    List<String> urls = new ArrayList<>(numInserted);
    for (ContentValues values : valuesArray) {
      String imageURL = values.getAsString("image_url");
      // Values without an image_url are skipped, so urls may end up empty, and fetchImages then
      // requests nothing.
      if (imageURL != null) urls.add(imageURL);
    }
    fetchImages(urls);
    return numInserted;
  }

  // Pre-loads map images so they are cached before they are displayed.
  void fetchImages(List<String> urls) {
    ImageLoader imageLoader = ImageLoader.getInstance(getContext());
    for (String url : urls) {
      imageLoader.asyncRequest(url, new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // Reading the body to the end is the point; the returned bytes are thrown away. Closing
          // the response hands its connection back to the pool.
          try (Response r = response) {
            IOUtils.toByteArray(r.body().byteStream());
          }
        }

        @Override
        public void onFailure(Call call, IOException e) {

        }
      });
    }
  }

  @Override
  String getPrimaryTableName() {
    return "maps";
  }
}
