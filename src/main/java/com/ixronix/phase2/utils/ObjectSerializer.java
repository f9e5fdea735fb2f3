/*
 * Writes an object with Java serialization into a byte buffer and returns those bytes as Base64
 * text with no line breaks. deserialize decodes that text and reads the object back, so a string
 * from serialize gives back an equal object graph.
 */
package com.ixronix.phase2.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into Base64 strings for SharedPreferences, and back.
 */
public class ObjectSerializer {

    private static final String TAG = ObjectSerializer.class.getSimpleName();

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the stream's buffered block data, so toByteArray has to come after it to
        // hold the whole object.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null gives null, so a missing preference reads back as no object.
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        if (str == null) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
