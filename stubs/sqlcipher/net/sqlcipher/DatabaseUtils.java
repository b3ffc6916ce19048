/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils: only InsertHelper, handed on
 * to android.database.DatabaseUtils.InsertHelper over the wrapped Android database.
 */
package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Only replace and close are offered, and each is passed straight to the Android helper.
 */
public class DatabaseUtils {

    public static class InsertHelper {
        final android.database.DatabaseUtils.InsertHelper helper;

        public InsertHelper(SQLiteDatabase db, String tableName) {
            helper = new android.database.DatabaseUtils.InsertHelper(db.getAndroidDatabase(), tableName);
        }

        public long replace(ContentValues values) {
            return helper.replace(values);
        }

        public void close() {
            helper.close();
        }
    }
}
