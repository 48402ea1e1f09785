/*
 * Gson deserializer that lets a floor appear in JSON either as a full object or as a bare id
 * primitive. A full object is parsed and remembered in a per-thread map keyed by id. A later id
 * primitive is looked up in that map, so on the same thread the object must be read before any id
 * that refers to it.
 */
package com.selvivex.tcappandroid.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FloorDeserializer implements JsonDeserializer<FloorData.Floor> {

    // Floors already parsed as full objects, keyed by id, so later id references resolve to them
    private final ThreadLocal<Map<String, FloorData.Floor>> cache = new ThreadLocal<Map<String, FloorData.Floor>>() {
        @Override
        protected Map<String, FloorData.Floor> initialValue() {
            return new HashMap<String, FloorData.Floor>();
        }
    };

    @Override
    public FloorData.Floor deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
        FloorData.Floor floor;

        if (json == null) {
            floor = null;
        } else if(json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            // An id that has not yet been seen as a full object on this thread yields null.
            floor = cache.get().get(primitive.getAsString());
        } else if(json.isJsonObject()) {
            // A new Gson instance has no custom adapters, so the object is read with default field
            // mapping and does not pass back through this deserializer.
            floor = new Gson().fromJson(json, FloorData.Floor.class);
            // A later object with the same id replaces the earlier cached entry.
            cache.get().put(floor.id, floor);
        } else {
            throw new JsonParseException("Unexpected JSON type: " + json.getClass().getSimpleName());
        }

        return floor;

    }
}
