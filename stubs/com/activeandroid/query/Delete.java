// Stands in for ActiveAndroid's Delete query builder (the library is served by no registry here).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
