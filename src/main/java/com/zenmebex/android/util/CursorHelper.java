/*
 * Wraps one cursor and converts a named column of its current row to Java types; the caller
 * positions the cursor first.
 */
package com.zenmebex.android.util;

import android.database.Cursor;

import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;

import java.text.ParseException;
import java.util.Date;

/**
 * Reads typed values from a cursor's columns by name.
 */
public class CursorHelper {
	final Cursor cursor;

	public CursorHelper(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * The column's server date-time string as a Date, or null when the column is null.
	 */
	public Date getDate(String columnName) throws ParseException {
		// getColumnIndexOrThrow raises IllegalArgumentException for an unknown column, and text
		// the formatter cannot read surfaces as ParseException.
		String value = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		return value == null ? null : ServerDateTimeFormatter.parse(value);
	}

}
