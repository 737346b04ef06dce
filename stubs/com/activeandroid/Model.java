// Stands in for ActiveAndroid's Model base class (the library is served by no registry here).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;

/**
 * A row of the table named by the subclass's @Table. A field that holds another Model is stored
 * as that model's id and loaded back from it.
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Always runs a fresh query and returns a new instance, unlike ActiveAndroid, which first
     * returns the object its entity cache holds for that id.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(ActiveAndroid.idName(type) + " = ?", id).executeSingle();
    }

    /**
     * Inserts the row the first time, updates it afterwards. Returns the id.
     */
    public final Long save() {
        final ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                putValue(values, field.getAnnotation(Column.class).name(), field.getType(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        final String table = ActiveAndroid.tableName(getClass());
        // Unlike ActiveAndroid, which notifies the content resolver at the model's content URI
        // after saving, this stub sends no change notification.
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values,
                    ActiveAndroid.idName(getClass()) + " = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        // Deletes without the change notification and cache removal that ActiveAndroid performs.
        ActiveAndroid.getDatabase().delete(ActiveAndroid.tableName(getClass()),
                ActiveAndroid.idName(getClass()) + " = ?", new String[]{String.valueOf(mId)});
    }

    private static void putValue(ContentValues values, String column, Class<?> type, Object value) {
        final TypeSerializer serializer = ActiveAndroid.getSerializer(type);
        if (serializer != null) {
            value = serializer.serialize(value);
        }
        if (value instanceof Model) {
            value = ((Model) value).getId();
        }
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else {
            // Enum fields end here and throw, whereas ActiveAndroid stores an enum by its name.
            throw new IllegalArgumentException("No column type for " + value.getClass());
        }
    }

    @SuppressWarnings("unchecked")
    final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(ActiveAndroid.idName(getClass())));
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                final int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                final Class<?> stored = ActiveAndroid.storedType(field.getType());
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (Model.class.isAssignableFrom(stored)) {
                    value = load((Class<? extends Model>) stored, cursor.getLong(index));
                } else if (stored == String.class) {
                    value = cursor.getString(index);
                } else if (stored == Long.class || stored == long.class) {
                    value = cursor.getLong(index);
                } else if (stored == Integer.class || stored == int.class) {
                    value = cursor.getInt(index);
                } else if (stored == Boolean.class || stored == boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (stored == Double.class || stored == double.class) {
                    value = cursor.getDouble(index);
                } else if (stored == Float.class || stored == float.class) {
                    value = cursor.getFloat(index);
                } else {
                    throw new IllegalArgumentException("No column type for " + stored);
                }
                final TypeSerializer serializer = ActiveAndroid.getSerializer(field.getType());
                if (serializer != null) {
                    value = serializer.deserialize(value);
                }
                // A NULL in a primitive column leaves the field at its default.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds one model of the given type from the cursor's current row.
     */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            final java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T model = constructor.newInstance();
            model.loadFromCursor(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
