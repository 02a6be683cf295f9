/*
 * One shared Gson that all of the SDK's toJson and fromJson calls go through, so everything
 * serializes the same way. Its only customization is BoundaryAdapter, which writes and reads a
 * "type" member so that Boundary fields in geofences and journeys come back as the right subclass.
 */
package com.ixtaren.internal.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.ixtaren.api.types.geofence.area.CircularBoundary;
import com.ixtaren.api.types.geofence.area.PolygonBoundary;

import java.lang.reflect.Type;

/**
 * The SDK's one Gson, set up for the SDK's types. A null JSON string reads as null.
 */
public final class Fson {
    /**
     * Gson instances are thread-safe, so one static instance serves all threads. The adapter is
     * registered for Boundary exactly, so it applies to fields declared as Boundary, not to a
     * CircularBoundary passed straight to toJson.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Boundary.class, new BoundaryAdapter())
            .create();

    private Fson() {
    }

    public static Gson get() {
        return GSON;
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static String toJson(Object value, TypeToken<?> typeToken) {
        return GSON.toJson(value, typeToken.getType());
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The TypeToken form keeps generic arguments, such as a List of FoursquareLocation, that a
     * Class cannot carry.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    /**
     * Boundary is abstract: its JSON carries "type" = "circle" or "polygon" to pick the subclass.
     */
    private static final class BoundaryAdapter implements JsonSerializer<Boundary>, JsonDeserializer<Boundary> {
        private static final String TYPE = "type";
        private static final String CIRCLE = "circle";
        private static final String POLYGON = "polygon";

        @Override
        public JsonElement serialize(Boundary src, Type typeOfSrc, JsonSerializationContext context) {
            // Serializing by the runtime subclass uses Gson's default field writing and never
            // calls back into this adapter, which is bound to Boundary alone.
            JsonObject json = context.serialize(src, src.getClass()).getAsJsonObject();
            // Any boundary that is not circular is tagged "polygon".
            json.addProperty(TYPE, src instanceof CircularBoundary ? CIRCLE : POLYGON);
            return json;
        }

        @Override
        public Boundary deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonElement type = json.getAsJsonObject().get(TYPE);
            // A missing or JSON-null "type" gives a null name, which matches neither branch and
            // ends in the exception below; a value such as "square" fails the same way.
            String name = type == null || type.isJsonNull() ? null : type.getAsString();
            if (CIRCLE.equals(name)) {
                return context.deserialize(json, CircularBoundary.class);
            }
            if (POLYGON.equals(name)) {
                return context.deserialize(json, PolygonBoundary.class);
            }
            throw new JsonParseException("Unknown boundary type: " + name);
        }
    }
}
