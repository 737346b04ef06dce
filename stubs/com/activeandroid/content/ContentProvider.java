// Stands in for ActiveAndroid's ContentProvider; only its static createUri helper is used, and no
// provider is declared in the manifest.
package com.activeandroid.content;

import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class ContentProvider {

    private ContentProvider() {
    }

    /**
     * content://<application package>/<table>[/<id>]
     */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        final StringBuilder uri = new StringBuilder("content://")
                .append(ActiveAndroid.getContext().getPackageName())
                .append('/')
                .append(ActiveAndroid.tableName(type));
        if (id != null) {
            uri.append('/').append(id);
        }
        return Uri.parse(uri.toString());
    }
}
