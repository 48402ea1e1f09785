/*
 * Builds a PoisResponse from a JSON object by reading the array at points_of_interest.poi into a
 * list of PointOfInterest using a default Gson with no custom adapters. A root that is not an
 * object, or a missing or mistyped level, gives the response an empty list instead of an
 * exception.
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
import com.selvivex.tcappandroid.model.rest.response.pois.PointOfInterest;
import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PoisDeserializer implements JsonDeserializer<PoisResponse> {

    @Override
    public PoisResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
       ArrayList<PointOfInterest> arrayList = new ArrayList<>();
        if(json.isJsonObject()) {
            Gson gson = new GsonBuilder().create();

            JsonElement pois = json.getAsJsonObject().get("points_of_interest");
            if(pois != null && pois.isJsonObject()) {
                JsonElement poisInner = pois.getAsJsonObject().get("poi");
                if(poisInner != null && poisInner.isJsonArray()) {
                    JsonArray jsonArray = poisInner.getAsJsonArray();
                    Type listType = new TypeToken<ArrayList<PointOfInterest>>() {}.getType();
                    // Example: {"points_of_interest":{"poi":[{..},{..}]}} gives two entries; a
                    // single object under "poi" fails the array check and leaves the list empty.
                    arrayList = gson.fromJson(jsonArray, listType);
                }
            }
        }

        PoisResponse response = new PoisResponse();
        response.setPois(arrayList);

        return response;
    }
}
