/*
 * Builds a DancesResponse from a JSON object by reading the array at dance_collection.dance into a
 * list of Dance. The inner Gson gets one extra adapter, so LocalDateTime fields inside each Dance
 * are parsed from text with a fixed pattern. If the root is not an object, or either nested level
 * is absent or of the wrong JSON type, the response receives an empty list instead of failing.
 */
package com.selvivex.tcappandroid.network.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class DancesDeserializer implements JsonDeserializer<DancesResponse> {
    @Override
    public DancesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        ArrayList<Dance> dancesArrayList = new ArrayList<Dance>();
        if(json.isJsonObject()) {
            // The adapter is registered only on this private Gson, so the date rule applies just
            // to Dance elements read here.
            Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
                @Override
                public LocalDateTime deserialize(JsonElement json, Type type,
                                                 JsonDeserializationContext jsonDeserializationContext)
                        throws JsonParseException {
                    // The pattern needs four-digit year, two-digit month, day, hour (24-hour),
                    // minute and second, with one space between date and time; text of any other
                    // shape makes LocalDateTime.parse throw DateTimeParseException, which leaves
                    // deserialize unhandled.
                    DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    // getAsJsonPrimitive throws when the value is an object or array, so a date
                    // field must be a JSON string.
                    return LocalDateTime.parse(json.getAsJsonPrimitive().getAsString(), format);
                }

            }).create();
            JsonElement dancesElement = json.getAsJsonObject().get("dance_collection");
            if(dancesElement != null && dancesElement.isJsonObject()) {
                JsonElement danceElement = dancesElement.getAsJsonObject().get("dance");
                if(danceElement != null && danceElement.isJsonArray()) {
                    JsonArray jsonArray = danceElement.getAsJsonArray();
                    Type listType = new TypeToken<ArrayList<Dance>>() {}.getType();
                    // Example: {"dance_collection":{"dance":[{..}]}} gives a one-element list; an
                    // empty "dance" array gives an empty list, the same result as a missing key.
                    dancesArrayList = gson.fromJson(jsonArray, listType);
                }
            }
        }

        DancesResponse response = new DancesResponse();
        response.setDancesList(dancesArrayList);

        return response;
    }
}
