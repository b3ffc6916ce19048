/*
 * getSectionHeader looks up the index of the section column, which the subclass hooks then read,
 * and calls the hooks only when the row is not the cursor's first. Subclasses decide how a row
 * relates to the row before it and what label a section shows.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;

/**
 * Labels the sections of a cursor's rows, which are grouped on the sectionColumnName column.
 */
public abstract class SectionManager {
    /**
     * getSectionPosition's answer for a row that starts a new section; 2 continues one.
     */
    protected static final int SECTION_START = 1;

    protected String sectionColumnName;
    /**
     * Set on every getSectionHeader call, so the hooks are valid only during or after that call
     * for the same cursor.
     */
    protected int groupNameColumnIndex;

    protected abstract String getSectionLabel(Cursor cursor);

    protected abstract int getSectionPosition(Cursor cursor);

    /**
     * The label of the section that the cursor's current row starts, or null when the row
     * continues the previous row's section. The first row always starts one.
     */
    public String getSectionHeader(Cursor cursor) {
        groupNameColumnIndex = cursor.getColumnIndexOrThrow(sectionColumnName);
        if (cursor.isFirst() || getSectionPosition(cursor) == SECTION_START) {
            return getSectionLabel(cursor);
        }
        return null;
    }
}
