/*
 * Turns ContentProvider calls into SQL on one table, chosen by the subclass, in a per-gathering
 * SQLCipher database. Each public entry matches the URI with the subclass's UriMatcher, passes the
 * match code to a package-level overload that checks it and runs the statement, and notifies
 * observers only when rows changed. The gathering id in the URI picks the database file, which
 * getDatabase opens once and keeps in the shared DATABASES map. Subclasses supply the matcher and
 * table name, and may override prepareQuery, notifyChange or getItemIdColumn to widen queries or
 * notify more URIs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.zenmebex.android.R;
import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.util.ArrayUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Serves one table of a gathering's database. URIs have the form
 * content://AUTHORITY/gatherings/<gathering id>/<table>[/<id>]; match code 1 is the collection and
 * 2 one item, whose id is the last path segment.
 */
public abstract class AbstractProvider extends ContentProvider {
    /**
     * One database per gathering, shared by all providers, keyed by its file's path.
     */
    static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();

    abstract UriMatcher getUriMatcher();

    abstract String getPrimaryTableName();

    String getItemIdColumn() {
        return BaseColumns._ID;
    }

    @Override
    public boolean onCreate() {
        // SQLCipher's native libraries must be loaded before getDatabase opens any file.
        SQLiteDatabase.loadLibs(getContext());
        return true;
    }

    ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    /**
     * Segment 0 is "gatherings" and segment 1 the id, so the path gatherings/7/events gives 7; a
     * segment that is not a number throws NumberFormatException.
     */
    long getGatheringId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    /**
     * Opens the gathering's database, creating its tables from res/raw/schema.sql when it is new.
     */
    SQLiteDatabase getDatabase(long gatheringId) {
        // The file name comes from the id, so gathering 7 opens gathering_7.db in the app's
        // database directory, and that file's full path is the cache key.
        File file = getContext().getDatabasePath("gathering_" + gatheringId + ".db");
        // The lock covers lookup, open and schema creation, so two threads asking for the same new
        // gathering cannot both run the schema.
        synchronized (DATABASES) {
            SQLiteDatabase db = DATABASES.get(file.getPath());
            if (db == null) {
                // Checked before opening, because openOrCreateDatabase creates the file and it
                // would exist afterwards.
                boolean isNew = !file.exists();
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), "", null);
                if (isNew) {
                    try (InputStream schema = getContext().getResources().openRawResource(R.raw.schema)) {
                        // The \A delimiter makes next() return the whole resource as one token,
                        // which is split at every semicolon. Blank pieces, such as the text after
                        // the last semicolon, are skipped. No single statement in the schema may
                        // therefore contain a semicolon.
                        for (String statement : new Scanner(schema, "UTF-8").useDelimiter("\\A").next().split(";")) {
                            if (!statement.trim().isEmpty()) {
                                db.execSQL(statement);
                            }
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Cached only after the schema has run, so later calls from any provider reuse
                // this connection; nothing here removes or closes it.
                DATABASES.put(file.getPath(), db);
            }
            return db;
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(new QueryExecution(uri, getUriMatcher().match(uri), projection, selection, selectionArgs, sortOrder));
    }

    Cursor query(QueryExecution query) {
        // Any code other than NO_MATCH and 1 is treated as an item query, so a third code from a
        // subclass's matcher still ends in queryItem unless this is overridden.
        switch (query.getUriMatch()) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unsupported URI for query: " + query.getUri());
            case 1:
                return queryCollection(query);
            default:
                return queryItem(query);
        }
    }

    void prepareQuery(QueryExecution query) {
        query.appendFrom(getPrimaryTableName());
    }

    Cursor queryCollection(QueryExecution query) {
        prepareQuery(query);
        return execute(query);
    }

    Cursor queryItem(QueryExecution query) {
        prepareQuery(query);
        // The column is qualified with the table name so that it stays unambiguous when a
        // subclass's prepareQuery adds joined tables. The id is bound from the URI's last segment,
        // for example 42 for .../events/42.
        query.appendWhere(getPrimaryTableName() + "." + getItemIdColumn() + " = ?", query.getUri().getLastPathSegment());
        return execute(query);
    }

    /**
     * Runs the query on the gathering's database; the cursor is notified of changes to its URI.
     */
    Cursor execute(QueryExecution query) {
        Cursor c = query.query(getDatabase(getGatheringId(query.getUri())));
        // Registering the requested URI lets a later change notified on it, or on a URI below it,
        // tell the cursor to reload.
        c.setNotificationUri(getContentResolver(), query.getUri());
        return c;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int uriMatch = getUriMatcher().match(uri);
        long rowId = insert(uriMatch, uri, values);
        // SQLiteDatabase.insert answers -1 on failure, so only a real row id leads to a
        // notification and a returned item URI; otherwise the caller gets null.
        if (rowId > 0) {
            return notifyInserted(uriMatch, uri, rowId);
        }
        return null;
    }

    long insert(int actionId, Uri uri, ContentValues values) {
        checkActionId(actionId, uri);
        return getDatabase(getGatheringId(uri)).insert(getPrimaryTableName(), null, values);
    }

    long replace(int actionId, Uri uri, ContentValues values) {
        checkActionId(actionId, uri);
        return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);
    }

    Uri notifyInserted(int actionId, Uri uri, long rowId) {
        notifyChange(actionId, uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int uriMatch = getUriMatcher().match(uri);
        int count = bulkInsert(uriMatch, uri, values);
        if (count > 0) {
            notifyChange(uriMatch, uri);
        }
        return count;
    }

    /**
     * Inserts all rows in one transaction and answers how many went in.
     */
    int bulkInsert(int actionId, Uri uri, ContentValues[] values) {
        checkActionId(actionId, uri);
        SQLiteDatabase db = getDatabase(getGatheringId(uri));
        int count = 0;
        // One transaction gives one commit for the batch. If an insert throws, endTransaction runs
        // without setTransactionSuccessful and the whole batch is rolled back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row that fails with -1 is not counted but does not stop the batch.
                if (db.insert(getPrimaryTableName(), null, value) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriMatch = getUriMatcher().match(uri);
        int count = update(uriMatch, uri, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uriMatch, uri);
        }
        return count;
    }

    int update(int actionId, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkActionId(actionId, uri);
        // For an item URI the id condition is ANDed onto the caller's selection and the id is
        // appended as the last argument. For example, "title = ?" with {"A"} on .../events/42 runs
        // (title = ?) AND _id = ? with {"A", "42"}.
        if (actionId == 2) {
            selection = addItemCondition(selection);
            selectionArgs = ArrayUtils.append(selectionArgs, uri.getLastPathSegment());
        }
        return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int uriMatch = getUriMatcher().match(uri);
        int count = delete(uriMatch, uri, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uriMatch, uri);
        }
        return count;
    }

    int delete(int actionId, Uri uri, String selection, String[] selectionArgs) {
        checkActionId(actionId, uri);
        if (actionId == 2) {
            selection = addItemCondition(selection);
            selectionArgs = ArrayUtils.append(selectionArgs, uri.getLastPathSegment());
        }
        return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), selection, selectionArgs);
    }

    void notifyChange(int actionId, Uri uri) {
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Keeps rows that were changed locally and not yet uploaded out of the selection.
     */
    String addDirtyAtCondition(String selection) {
        return addCondition(selection, "dirty_at IS NULL");
    }

    String addItemCondition(String selection) {
        return addCondition(selection, getItemIdColumn() + " = ?");
    }

    static String addCondition(String selection, String condition) {
        // The caller's selection is parenthesised so that an OR inside it cannot escape the added
        // AND: "a = 1 OR b = 2" plus "_id = ?" gives (a = 1 OR b = 2) AND _id = ?.
        return selection == null ? condition : "(" + selection + ") AND " + condition;
    }

    void checkActionId(int actionId, Uri uri) {
        // Every write checks the code here before getDatabase is called, so an unknown URI fails
        // without creating a gathering's database file.
        if (actionId != 1 && actionId != 2) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
