// Stands in for ActiveAndroid's TypeSerializer (the library is served by no registry here).
package com.activeandroid.serializer;

/**
 * Converts a field type the database cannot hold (getDeserializedType) to one it can
 * (getSerializedType: String, Long, Integer, Double or Boolean) and back.
 */
public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
