/*
 * Groups cursor rows by the first character of the group-name column, ignoring case when deciding
 * where a section starts.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Locale;

public class FirstCharSectionManager extends SectionManager {

    public FirstCharSectionManager(String sectionColumnName) {
        this.sectionColumnName = sectionColumnName;
    }

    @Override
    protected String getSectionLabel(Cursor cursor) {
        // The label is the first character upper-cased in the default locale; an empty or null
        // name gives no label.
        String sectionKey = cursor.getString(groupNameColumnIndex);
        if (!TextUtils.isEmpty(sectionKey)) {
            return sectionKey.substring(0, 1).toUpperCase(Locale.getDefault());
        } else {
            return null;
        }
    }

    @Override
    protected int getSectionPosition(Cursor cursor) {
        // An empty name on either row counts as a space, so consecutive empty names share a
        // section.
        char currentChar = ' ';
        String sectionKey = cursor.getString(groupNameColumnIndex);
        if (!TextUtils.isEmpty(sectionKey)) {
            currentChar = sectionKey.toLowerCase(Locale.getDefault()).charAt(0);
        }
        // Step back to read the previous row, then step forward again so the caller's cursor
        // position is unchanged. For example, "apple" after "Avocado" both give 'a' and stay in
        // one section.
        cursor.move(-1);
        char previousChar = ' ';
        sectionKey = cursor.getString(groupNameColumnIndex);
        if (!TextUtils.isEmpty(sectionKey)) {
            previousChar = sectionKey.toLowerCase(Locale.getDefault()).charAt(0);
        }
        cursor.move(1);
        // 2 when the row continues the previous row's section, 1 when it starts a new one
        return (currentChar == previousChar) ? 2 : SECTION_START;
    }
}
