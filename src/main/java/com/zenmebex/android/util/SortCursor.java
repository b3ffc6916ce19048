/*
 * The merged order is built once, in the constructor, as two parallel arrays that give, for each
 * merged row, the index of its source cursor and the row position within that source. A move then
 * only repositions that source and makes it current, so reads need a lookup and no comparisons.
 * Building walks every source to its end, and close closes them all.
 */
package com.zenmebex.android.util;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * Merges cursors that are each sorted on one column into a single cursor sorted on it. Every
 * getter, column lookups included, is answered by the cursor that holds the current row, so the
 * merged cursors may have different columns. On equal values the earlier cursor comes first.
 */
public class SortCursor extends AbstractCursor {
	final Cursor[] cursors;
	/**
	 * rowCursors[n] and rowPositions[n] together locate merged row n; each array has getCount()
	 * entries.
	 */
	final int[] rowCursors;
	final int[] rowPositions;
	/**
	 * Starts as the first source so that column names can be read before any move; it is null when
	 * there are no sources.
	 */
	Cursor cursor;

	public SortCursor(Cursor[] cursors, String sortColumnName) {
		this.cursors = cursors;
		int count = 0;
		for (Cursor c : cursors) {
			count += c.getCount();
			c.moveToFirst();
		}
		rowCursors = new int[count];
		rowPositions = new int[count];
		for (int row = 0; row < count; row++) {
			int smallest = -1;
			for (int i = 0; i < cursors.length; i++) {
				// Each pass picks the source whose current row sorts lowest. Only a strictly
				// smaller value replaces the pick, which keeps ties in source order. For example,
				// sources [1,3] and [2,3] give rows from sources 0, 1, 0, 1.
				if (!cursors[i].isAfterLast() && (smallest < 0 || compare(cursors[i], cursors[smallest], sortColumnName) < 0)) {
					smallest = i;
				}
			}
			rowCursors[row] = smallest;
			rowPositions[row] = cursors[smallest].getPosition();
			// Advancing the chosen source makes the next pass compare its following row. The loop
			// runs once per remaining row, so at least one source is still unfinished on every
			// pass.
			cursors[smallest].moveToNext();
		}
		cursor = cursors.length > 0 ? cursors[0] : null;
	}

	/**
	 * Nulls come first, numbers compare by value and anything else as text.
	 */
	static int compare(Cursor a, Cursor b, String columnName) {
		int columnA = a.getColumnIndexOrThrow(columnName);
		int columnB = b.getColumnIndexOrThrow(columnName);
		if (a.isNull(columnA) || b.isNull(columnB)) {
			// Boolean.compare orders false before true, so a null value sorts first and two nulls
			// compare equal.
			return Boolean.compare(!a.isNull(columnA), !b.isNull(columnB));
		}
		if (isNumber(a.getType(columnA)) && isNumber(b.getType(columnB))) {
			// Integers and floats both compare as doubles, so 2 equals 2.0. When only one side is
			// a number, both sides compare as strings, so "10" sorts before "9".
			return Double.compare(a.getDouble(columnA), b.getDouble(columnB));
		}
		return a.getString(columnA).compareTo(b.getString(columnB));
	}

	static boolean isNumber(int type) {
		return type == FIELD_TYPE_INTEGER || type == FIELD_TYPE_FLOAT;
	}

	@Override
	public boolean onMove(int oldPosition, int newPosition) {
		// AbstractCursor bounds-checks the position before calling this; the two arrays give the
		// source and its row, and the move's result becomes this cursor's result.
		cursor = cursors[rowCursors[newPosition]];
		return cursor.moveToPosition(rowPositions[newPosition]);
	}

	@Override
	public int getCount() {
		return rowCursors.length;
	}

	@Override
	public String[] getColumnNames() {
		// Before any move this reports the first source's columns, which need not be the columns
		// of later rows' sources.
		return cursor == null ? new String[0] : cursor.getColumnNames();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor == null ? -1 : cursor.getColumnIndex(columnName);
	}

	@Override
	public String getString(int column) {
		return cursor.getString(column);
	}

	@Override
	public short getShort(int column) {
		return cursor.getShort(column);
	}

	@Override
	public int getInt(int column) {
		return cursor.getInt(column);
	}

	@Override
	public long getLong(int column) {
		return cursor.getLong(column);
	}

	@Override
	public float getFloat(int column) {
		return cursor.getFloat(column);
	}

	@Override
	public double getDouble(int column) {
		return cursor.getDouble(column);
	}

	@Override
	public byte[] getBlob(int column) {
		return cursor.getBlob(column);
	}

	@Override
	public int getType(int column) {
		return cursor.getType(column);
	}

	@Override
	public boolean isNull(int column) {
		return cursor.isNull(column);
	}

	@Override
	public void close() {
		// Closing the merged cursor also closes every source, so the caller closes only this
		// cursor.
		super.close();
		for (Cursor c : cursors) {
			c.close();
		}
	}

}
