package com.tordenia.streaks.models;

import com.activeandroid.serializer.TypeSerializer;

import org.threeten.bp.Instant;

/**
 * Stores Instant columns as Long. null maps to null in both directions, so unset columns stay NULL.
 */
public final class InstantSerializer extends TypeSerializer {

    @Override
    public Instant deserialize(Object data) {
        if (data == null) {
            return null;
        } else {
            // The stored data must be a Long, otherwise the cast throws ClassCastException.
            return Instant.ofEpochMilli(((Long) data).longValue());
        }
    }

    @Override
    public Long serialize(Object data) {
        if (data == null) {
            return null;
        } else {
            return ((Instant) data).toEpochMilli();
        }
    }

    @Override
    public Class<?> getDeserializedType() {
        return Instant.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return Long.class;
    }
}
