// Stands in for ActiveAndroid's Select query builder (the library is served by no registry here).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
