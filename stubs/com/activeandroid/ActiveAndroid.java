// Stands in for the ActiveAndroid ORM (com.activeandroid), which no registry serves here: a small
// ORM on Android's SQLite with only the parts this app calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one database. The model classes and serializers are handed in, since nothing here
 * scans the APK for them. Tables are created from the @Table and @Column annotations.
 */
public final class ActiveAndroid {
    private static final String DATABASE_NAME = "streaks.db";
    private static final int DATABASE_VERSION = 1;

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, TypeSerializer> serializers = new HashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context appContext,
                                               final List<Class<? extends Model>> models,
                                               TypeSerializer... typeSerializers) {
        if (helper != null) {
            helper.close();
        }
        context = appContext.getApplicationContext();
        serializers.clear();
        for (TypeSerializer serializer : typeSerializers) {
            serializers.put(serializer.getDeserializedType(), serializer);
        }
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> model : models) {
                    db.execSQL(createTableSql(model));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static Context getContext() {
        return context;
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static TypeSerializer getSerializer(Class<?> type) {
        return serializers.get(type);
    }

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    static String idName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).id();
    }

    /**
     * The @Column fields of the class and its superclasses, made accessible.
     */
    static List<Field> columns(Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The type a field is stored as: a serializer's stored type, or the field's own.
     */
    static Class<?> storedType(Class<?> fieldType) {
        final TypeSerializer serializer = serializers.get(fieldType);
        return serializer != null ? serializer.getSerializedType() : fieldType;
    }

    private static String createTableSql(Class<? extends Model> model) {
        final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(model)).append(" (")
                .append(idName(model)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(model)) {
            final Class<?> type = storedType(field.getType());
            final String sqlType;
            if (type == String.class) {
                sqlType = "TEXT";
            } else if (type == Double.class || type == double.class
                    || type == Float.class || type == float.class) {
                sqlType = "REAL";
            } else {
                // Models (stored as their id), whole numbers and booleans.
                sqlType = "INTEGER";
            }
            sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
        }
        return sql.append(')').toString();
    }
}
