/*
 * Converts objects to and from JSON through one shared Gson instance. That instance writes null
 * fields explicitly, serializes maps with complex keys as arrays of key-value pairs, and routes
 * every String value through an adapter that turns JSON null into an empty string on read. toJson
 * and both fromJson overloads use the same configuration, so a JSON null read into a String always
 * comes back as "".
 */
package com.tortebex.easylink.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
            .serializeNulls()
            .registerTypeAdapterFactory(new NullToEmptyStringAdapterFactory())
            .create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The unchecked cast means a type mismatch surfaces as ClassCastException where the result is
     * assigned, not inside this method.
     */
    public static <T> T fromJson(String json, Type classOfT) {
        return (T) gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(JsonElement json, Type classOfT) {
        return (T) gson.fromJson(json, classOfT);
    }

    /**
     * Returns the adapter for String only and null for every other type, which makes Gson fall
     * back to its other factories for those types.
     */
    static class NullToEmptyStringAdapterFactory<T> implements TypeAdapterFactory {
        public NullToEmptyStringAdapterFactory() {

        }

        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new NullToEmptyStringAdapter();
        }
    }

    static class NullToEmptyStringAdapter extends TypeAdapter<String> {
        public NullToEmptyStringAdapter() {

        }

        /**
         * Consumes a JSON null and returns an empty string; nextString also accepts a numeric
         * token and returns its text, so 42 reads as "42".
         */
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        /**
         * Writes null as JSON null rather than an empty string, so a write-then-read round trip
         * turns a null String field into "".
         */
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
