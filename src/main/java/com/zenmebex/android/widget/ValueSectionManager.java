/*
 * Uses the section column's string value both as the header label and as the test for a new
 * section, by comparing each row with the row before it.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * The column's value labels the section; a row continues a section when its label equals the
 * previous row's.
 */
public class ValueSectionManager extends SectionManager {

    public ValueSectionManager(String sectionColumnName) {
        this.sectionColumnName = sectionColumnName;
    }

    @Override
    protected String getSectionLabel(Cursor cursor) {
        return cursor.getString(groupNameColumnIndex);
    }

    @Override
    protected int getSectionPosition(Cursor cursor) {
        String label = getSectionLabel(cursor);
        // Steps back to read the previous row's label, then forward again, leaving the cursor
        // where the caller had it. The base class never calls this on the first row, which has no
        // previous row.
        cursor.move(-1);
        String previousLabel = getSectionLabel(cursor);
        cursor.move(1);
        // TextUtils.equals treats two nulls as equal, so consecutive null values share one
        // section.
        return TextUtils.equals(label, previousLabel) ? 2 : SECTION_START;
    }
}
