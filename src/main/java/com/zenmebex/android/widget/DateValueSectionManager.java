/*
 * Labels list sections by the date held in the section column, formatted with the given pattern in
 * the gathering's time zone.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.util.Date;

public class DateValueSectionManager extends ValueSectionManager {

    Gathering gathering;
    String format;

    public DateValueSectionManager(String sectionColumnName, Gathering gathering, String format) {
        super(sectionColumnName);
        this.gathering = gathering;
        this.format = format;
    }

    @Override
    protected String getSectionLabel(Cursor cursor) {
        CursorHelper cursorHelper = new CursorHelper(cursor);
        // A date that cannot be parsed is logged and gives a null label instead of an exception.
        try {
            Date date = cursorHelper.getDate(sectionColumnName);
            return new ServerDateTimeFormatter(gathering.getTimeZone()).format(date, format);
        } catch (ParseException e) {
            Log.printStackTrace(e);
            return null;
        }
    }

}
