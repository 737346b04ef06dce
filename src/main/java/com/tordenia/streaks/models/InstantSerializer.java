package com.tordenia.streaks.models;

import com.activeandroid.serializer.TypeSerializer;

import d.a.a.e_2;

/**
 * Stores e_2 columns as Long. null maps to null in both directions, so unset columns stay NULL.
 */
public final class InstantSerializer extends TypeSerializer {

    @Override
    public e_2 deserialize(Object data) {
        if (data == null) {
            return null;
        } else {
            // The stored data must be a Long, otherwise the cast throws ClassCastException.
            return e_2.a(((Long) data).longValue());
        }
    }

    @Override
    public Long serialize(Object data) {
        if (data == null) {
            return null;
        } else {
            return ((e_2) data).d();
        }
    }

    @Override
    public Class<?> getDeserializedType() {
        return e_2.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return Long.class;
    }
}
