/*
 * Builds an InfoResponse from a JSON object by reading the array at more.menu into a list of Info.
 * Its private Gson carries one extra adapter, so LocalDateTime fields inside each Info are parsed
 * from text with a fixed pattern. A root that is not an object, or a missing or mistyped "more" or
 * "menu", gives an empty list on the response rather than an exception.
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
import com.selvivex.tcappandroid.model.rest.response.info.Info;
import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class InfosDeserializer implements JsonDeserializer<InfoResponse> {
    @Override
    public InfoResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        ArrayList<Info> infosArrayList = new ArrayList<Info>();
        if(json.isJsonObject()) {
            // The adapter belongs only to this Gson instance, so the date rule affects just the
            // Info elements read in this method.
            Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
                @Override
                public LocalDateTime deserialize(JsonElement json, Type type,
                                                 JsonDeserializationContext jsonDeserializationContext)
                        throws JsonParseException {
                    // Text must match the pattern exactly, with a 24-hour clock and a single space
                    // between date and time; anything else makes parse throw
                    // DateTimeParseException out of deserialize.
                    DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    // getAsJsonPrimitive throws for objects and arrays, so date fields must arrive
                    // as JSON strings.
                    return LocalDateTime.parse(json.getAsJsonPrimitive().getAsString(), format);
                }

            }).create();
            JsonElement more = json.getAsJsonObject().get("more");
            if(more != null && more.isJsonObject()) {
                JsonElement infos = more.getAsJsonObject().get("menu");
                if(infos != null && infos.isJsonArray()) {
                    JsonArray jsonArray = infos.getAsJsonArray();
                    Type listType = new TypeToken<ArrayList<Info>>() {}.getType();
                    // Example: {"more":{"menu":[{..},{..},{..}]}} gives three Info objects; if
                    // "menu" is an object rather than an array, the list stays empty.
                    infosArrayList = gson.fromJson(jsonArray, listType);
                }
            }
        }

        InfoResponse response = new InfoResponse();
        response.setInfoList(infosArrayList);

        return response;
    }
}
