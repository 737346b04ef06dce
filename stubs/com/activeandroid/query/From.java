// Stands in for ActiveAndroid's From clause (the library is served by no registry here).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rest of a Select or Delete. where and and both add a condition joined with AND; each may
 * carry values for its ? marks.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        for (Object value : values) {
            args.add(value);
        }
        return this;
    }

    public From and(String clause, Object... values) {
        return where(clause, values);
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    /**
     * A Select returns the matching rows; a Delete removes them and returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.getDatabase().execSQL(
                    "DELETE FROM " + ActiveAndroid.tableName(type) + whereSql(), args.toArray());
            return new ArrayList<>();
        }
        return query(null);
    }

    /**
     * The first matching row, or null.
     */
    public <T extends Model> T executeSingle() {
        final List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String whereSql() {
        return where.length() > 0 ? " WHERE " + where : "";
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        final String sql = "SELECT * FROM " + ActiveAndroid.tableName(type) + whereSql()
                + (orderBy != null ? " ORDER BY " + orderBy : "")
                + (limit != null ? " LIMIT " + limit : "");
        final String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        final List<T> rows = new ArrayList<>();
        final Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Model.fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
