/*
 * Accumulates the parts of a SELECT for a content provider and runs it on a SQLCipher database. A
 * provider creates it from the caller's arguments and uses getUriMatch, isUriMatch and
 * isProjecting to decide what to add. It builds the FROM clause with appendFrom and the join
 * helpers, adds conditions with appendWhere, then calls query. The FROM clause must be filled
 * before query, since the SQL always contains FROM.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One SELECT built up by a provider: the caller's projection, selection and sort order, plus the
 * FROM clause, conditions and grouping that the provider adds.
 */
public class QueryExecution {
    final Uri uri;
    final int uriMatch;
    final String[] projection;
    final String selection;
    /**
     * The caller's arguments come first, then each appendWhere's arguments in call order. This
     * matches the order of the ? placeholders in the final WHERE clause.
     */
    final List<String> selectionArgs = new ArrayList<>();
    final List<String> conditions = new ArrayList<>();
    final StringBuilder from = new StringBuilder();
    String groupBy;
    String sortOrder;

    public QueryExecution(Uri uri, int uriMatch, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.uriMatch = uriMatch;
        this.projection = projection;
        this.selection = selection;
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        this.sortOrder = sortOrder;
    }

    public Uri getUri() {
        return uri;
    }

    public int getUriMatch() {
        return uriMatch;
    }

    public boolean isUriMatch(int... uriMatches) {
        for (int match : uriMatches) {
            if (match == uriMatch) {
                return true;
            }
        }
        return false;
    }

    public boolean isProjecting(String column) {
        // Exact string match, so an expression such as COUNT(*) must be asked for exactly as
        // written. A null projection, meaning all columns, answers false.
        return projection != null && Arrays.asList(projection).contains(column);
    }

    /**
     * Adds to the FROM clause after what is there, separated by a space.
     */
    public QueryExecution appendFrom(String fromClause) {
        // The separating space lets a table and its joins be added in separate calls. For example,
        // appendFrom("events e") then appendJoin("x", "c") gives "events e JOIN x ON c".
        if (from.length() > 0) {
            from.append(' ');
        }
        from.append(fromClause);
        return this;
    }

    public QueryExecution appendJoin(String table, String on) {
        return appendFrom("JOIN " + table + " ON " + on);
    }

    public QueryExecution appendLeftOuterJoin(String table, String alias, String on) {
        return appendFrom("LEFT OUTER JOIN " + table + " " + alias + " ON " + on);
    }

    /**
     * ANDs a condition with the selection; its arguments follow the selection's.
     */
    public QueryExecution appendWhere(String condition, String... conditionArgs) {
        // query wraps each condition in parentheses, so an OR inside one cannot escape the
        // surrounding AND.
        conditions.add(condition);
        selectionArgs.addAll(Arrays.asList(conditionArgs));
        return this;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Cursor query(SQLiteDatabase db) {
        // A null projection selects *. Columns are joined unquoted, so expressions pass through
        // unchanged.
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : TextUtils.join(", ", projection))
                .append(" FROM ").append(from);
        // Example: selection "a = ?" with args {1}, plus appendWhere("b = ?", "2"), gives WHERE (a
        // = ?) AND (b = ?) with args {1, 2}.
        List<String> where = new ArrayList<>();
        if (!TextUtils.isEmpty(selection)) {
            where.add("(" + selection + ")");
        }
        for (String condition : conditions) {
            where.add("(" + condition + ")");
        }
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(TextUtils.join(" AND ", where));
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        // An empty sort order counts as none, as an empty selection does; groupBy is skipped only
        // when null.
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), selectionArgs.toArray(new String[0]));
    }
}
