// Stands in for ActiveAndroid's Update query builder (the library is served by no registry here).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * new Update(type).set("col = ?", value).where(condition).execute()
 */
public final class Update {
    private final Class<? extends Model> type;

    public Update(Class<? extends Model> table) {
        type = table;
    }

    public Set set(String set, Object... values) {
        return new Set(set, values);
    }

    public final class Set {
        private final String set;
        private final List<Object> args = new ArrayList<>();
        private String where;

        Set(String set, Object[] values) {
            this.set = set;
            for (Object value : values) {
                args.add(value);
            }
        }

        /**
         * A second call replaces the clause yet keeps the earlier where values, unlike
         * ActiveAndroid, which clears them first.
         */
        public Set where(String clause, Object... values) {
            where = clause;
            for (Object value : values) {
                args.add(value);
            }
            return this;
        }

        public void execute() {
            ActiveAndroid.getDatabase().execSQL("UPDATE " + ActiveAndroid.tableName(type) + " SET " + set
                    + (where != null ? " WHERE " + where : ""), args.toArray());
        }
    }
}
