/*
 * Uploads locally changed rows of four resources to the server. For each resource, upload reads
 * the rows whose dirty_at is set from its content provider and turns each row into a JSON object
 * of its other columns. It posts the array to the resource's API path and, after a successful
 * response, clears dirty_at on each sent row by _id. An IOException on one resource is logged and
 * the remaining resources still upload.
 */
package com.zenmebex.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Posts a gathering's locally changed favorites, likes and leads (rows whose dirty_at is set) to
 * the server, and clears their dirty_at once the server has taken them.
 */
public class GatheringUploader {
	static final String LOG_TAG = "com.CJB.gd.events.GatheringUploader";
	static final String[] RESOURCE_IDS = { "favorites/events", "favorites/exhibitors", "likes", "leads" };

	final Resources resources;
	final ContentResolver contentResolver;
	final Gathering gathering;

	public GatheringUploader(Resources resources, ContentResolver contentResolver, Gathering gathering) {
		this.resources = resources;
		this.contentResolver = contentResolver;
		this.gathering = gathering;
	}

	public void upload() {
		for (String resourceId : RESOURCE_IDS) {
			try {
				upload(new ResourceDependency(gathering, resourceId));
			} catch (IOException e) {
				Log.printStackTrace(e);
			}
		}
	}

	void upload(ResourceDependency resource) throws IOException {
		Uri uri = resource.getContentUri();
		JsonArray rows = new JsonArray();
		List<String> ids = new ArrayList<>();
		try (Cursor cursor = contentResolver.query(uri, null, "dirty_at IS NOT NULL", null, null)) {
			while (cursor.moveToNext()) {
				JsonObject row = new JsonObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String column = cursor.getColumnName(i);
					// dirty_at is local bookkeeping and is never sent.
					if (column.equals("dirty_at")) {
						continue;
					}
					// Types are read per cell, so integers and floats go out as JSON numbers,
					// nulls as JSON null, and everything else as strings.
					switch (cursor.getType(i)) {
						case Cursor.FIELD_TYPE_NULL:
							row.add(column, JsonNull.INSTANCE);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							row.addProperty(column, cursor.getLong(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row.addProperty(column, cursor.getDouble(i));
							break;
						default:
							row.addProperty(column, cursor.getString(i));
					}
				}
				rows.add(row);
				// Throws if the table has no _id column. Ids are collected alongside the rows so
				// that exactly the sent rows are cleared afterwards.
				ids.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			}
		}
		// Nothing dirty means no request is made.
		if (ids.isEmpty()) {
			return;
		}

		try (Response response = gathering.getEndpoint().post(resource.getApiUri(), rows.toString())) {
			// On a failed response dirty_at stays set, so these rows are sent again on the next
			// upload.
			if (!response.isSuccessful()) {
				Log.i(LOG_TAG, "Uploading " + resource.getResourceId() + " failed: " + response.code());
				return;
			}
		}
		ContentValues uploaded = new ContentValues();
		uploaded.putNull("dirty_at");
		// One update per id, each matching a single row by _id.
		for (String id : ids) {
			contentResolver.update(uri, uploaded, "_id = ?", new String[] { id });
		}
	}

}
